package com.dramelor.section.center.activity.more;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.KeyBoardUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见箱
 */
public class UserSuggestionsActivity extends BaseAppCompatActivity implements View.OnClickListener{
	@ViewInject(viewId=R.id.common_toolbar)
	Toolbar toolbar;
	
    // 意见内容
	@ViewInject(viewId=R.id.UserSuggestionsET)
    EditText suggestionEditText;
    // 联系方式
	@ViewInject(viewId=R.id.UserSuggestContactET)
    EditText contactEditText;
    // 提交按钮
	@ViewInject(viewId=R.id.UserSuggestSubmitBtn)
    Button submitButton;

    private ProgressDialog progressDialog;
    /**
     * Trimmed suggestion text, written by validateInput and read by buildRequestParams, so
     * validation has to run first.
     */
    private String suggestionContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_help_about_user_suggest_activity);
		initViews();
    }
    
	private void initViews() {
    	InjectUtil.injectView(this);
    	toolbar.setTitle(R.string.user_suggestions);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		submitButton.setOnClickListener(this);
	}

    private void submitSuggestion(){
        if (validateInput()){
            progressDialog = DialogUtils.showProgressDialog(this);
            RequestParams params = buildRequestParams();
            if (params != null){
                Net.post(new NetPostRequest(ServerUrls.helpSuggestComplainUrl, params), new NetCallback() {
                    @Override
                    public void onResult(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");
                            // Only code 0 counts as accepted; another code or a body that will not
                            // parse shows the failure toast.
                            if (code == 0){
                                ToastUtils.showMyToast(UserSuggestionsActivity.this, R.string.submitted_support);
                                DialogUtils.dismissProgressDialog(progressDialog);
                                finish();
                            } else {
                                onFailure(new HttpException(), "");
                            }
                        } catch (JSONException e) {
                            onFailure(new HttpException(), "");
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        ToastUtils.showMyToast(UserSuggestionsActivity.this, R.string.submit_fail);
                        DialogUtils.dismissProgressDialog(progressDialog);
                    }
                },true,true);
            }
        } else {
            ToastUtils.showMyToast(this, R.string.mail_box_content_isnull_error);
        }
    }

    private RequestParams buildRequestParams() {
        // The contact is optional; a blank field sends an empty string.
        String mobile = contactEditText.getText().toString().trim();

        RequestParams params = new RequestParams();

        // Fields are read from LocaleManager.user, so a logged-in user is required; MoreActivity
        // opens this screen only when hasUser() is true.
        String json = NetJson.getInstance().start()
                .add("language", LocaleManager.getLanguage())
                .add("type", "3")
                .add("memberid", LocaleManager.user.memberId)
                .add("memberaccount", LocaleManager.user.memberAccount)
                .add("name", LocaleManager.user.name)
                .add("contentdesc", suggestionContent)
                .add("mobile", mobile)
                .end();

        try {
            // The whole parameter JSON is encrypted into one string and sent as
            // {"paramPo":{"param":<encrypted>}} with content type text/json.
            String param = ParamEncryptor.encrypt(json);

            JSONObject bodyJsonParams = new JSONObject();

            JSONObject paramPo = new JSONObject();
            paramPo.put("param", param);
            bodyJsonParams.putOpt("paramPo", paramPo);

            StringEntity entity = new StringEntity(bodyJsonParams.toString());
            entity.setContentType("text/json");
            params.setBodyEntity(entity);
        } catch (Exception e) {
            // On any exception the stack trace is printed and the params are returned without a
            // body entity.
            e.printStackTrace();
        }
        return params;
    }

    private boolean validateInput(){
        suggestionContent = suggestionEditText.getText().toString().trim();
        // Trimming makes whitespace-only input empty, e.g. "   " fails and shows the empty-content
        // toast.
        return !StringUtils.isEmpty(suggestionContent);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.UserSuggestSubmitBtn://提交

				submitSuggestion();
				
				break;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so the keyboard hides at the start of a tap, before the
		// views get the event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();
			// KeyBoardUtil decides from the focused view and the touch position whether the
			// keyboard should close.
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			// The down event is still dispatched normally after the keyboard is hidden.
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

}
