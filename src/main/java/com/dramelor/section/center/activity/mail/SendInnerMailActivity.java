/*
 * Composes an inner mail to a single member, whose id comes in the "tbMemberId" intent extra.
 * initViews wires the toolbar, click listeners and small hint texts, and shows a generated captcha
 * image whose code is kept in CHECK_CODE; the change link replaces both. Tapping send runs
 * submitMail, which checks title, content and captcha in that order, then buildRequestParams
 * encrypts the fields with ParamEncryptor and wraps them in a JSON body that Net.post sends. A
 * progress dialog stays up while the post is in flight, and the activity closes only when the
 * server answers with code 0.
 */
package com.dramelor.section.center.activity.mail;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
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
import com.dramelor.common.util.VerificationCodeUtil;
import com.dramelor.crypto.ParamEncryptor;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SendInnerMailActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Read once from the intent in initViews; when it is null or empty the send button does
     * nothing.
     */
    private String memberId;
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    /**
     * 标题
     */
    @ViewInject(viewId = R.id.et_message_title)
    private EditText mailTitle;
    /**
     * 内容
     */
    @ViewInject(viewId = R.id.et_message_content)
    private EditText mailContent;
    /**
     * 验证码
     */
    @ViewInject(viewId = R.id.et_captcha)
    private EditText mailCode;

    /**
     * 验证码图片
     */
    @ViewInject(viewId = R.id.tv_captcha_num)
    private ImageView codeImage;

    /**
     * 更新验证码
     */
    @ViewInject(viewId = R.id.tv_change_a)
    private TextView changeTXT;

    /**
     * 发送
     */
    @ViewInject(viewId = R.id.btn_submission)
    private Button submission;
    /**
     * 检查验证码
     */
    private String CHECK_CODE;

    /**
     * Shown for each submit and dismissed in both network callbacks.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inner_mail_box);
        // Views are injected before initViews because every step there uses them.
        InjectUtil.injectView(this);
        initViews();
    }

    private void initViews() {
        memberId = getIntent().getStringExtra("tbMemberId");
        toolbar.setTitle(getResources().getString(R.string.inner_mail));
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        submission.setOnClickListener(this);
        changeTXT.setOnClickListener(this);

        // The code is read right after the bitmap is created, and CHECK_CODE is what submitMail
        // compares the typed captcha against.
        codeImage.setImageBitmap(VerificationCodeUtil.getInstance()
                .createBitmap());
        CHECK_CODE = VerificationCodeUtil.getInstance().getCode();

        // Both inputs get their length hints in the small font set below.
        setHintWithLimit(mailTitle, R.string.title_limited_30_characters);
        setHintWithLimit(mailContent, R.string.limit_2500_word);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * 以小字号设置输入框的提示文字
     */

    public void setHintWithLimit(EditText edittext, int resID) {

        SpannableString ss = new SpannableString(getResources().getString(resID));

        // The true flag makes the 11 a dp size, so the hint scales with screen density rather than
        // being raw pixels.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);

        // The span covers the whole hint string, from 0 to its length.
        ss.setSpan(ass, 0, ss.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        // The span is set on the hint only, so text the user types keeps the EditText's normal
        // size.
        edittext.setHint(new SpannedString(ss));
        edittext.setTextScaleX(1.0f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submission:
                // Send is ignored without a member id, so no checks or toasts run in that case.
                if (null != memberId && !memberId.equals("")){
                    submitMail(memberId);
                }
                break;
            case R.id.tv_change_a:
                // Refreshes image and expected code together so the two never disagree.
                codeImage.setImageBitmap(VerificationCodeUtil.getInstance()
                        .createBitmap());
                CHECK_CODE = VerificationCodeUtil.getInstance().getCode();
                break;
        }
    }

    private void submitMail(String memberId){
        String title = mailTitle.getText().toString();
        String content = mailContent.getText().toString();
        String code = mailCode.getText().toString();
        // Checks run in order and the first one that fails shows its toast and returns, so only
        // one message appears per tap.
        if (StringUtils.isEmpty(title)) {
            ToastUtils.showMyToast(this, R.string.mail_title_notnull);
            return;
        }
        if (StringUtils.isEmpty(content)) {
            ToastUtils.showMyToast(this,
                    R.string.mail_content_notnull);
            return;
        }
        if (StringUtils.isEmpty(code)) {
            ToastUtils.showMyToast(this, R.string.hint_vertify_code);
            return;
        }
        // Compared ignoring case, so a typed "ab12" passes when the expected code is "AB12".
        if (!code.equalsIgnoreCase(CHECK_CODE)) {
            ToastUtils.showMyToast(this, R.string.verification_code_is_error);
            return;
        }
        if (memberId == null){
            return;
        }
        // The dialog is created only after all checks pass, so an invalid form never shows it.
        pd = DialogUtils.showProgressDialog(this);
        RequestParams requestParams = buildRequestParams(title, content ,memberId);
        Net.post(new NetPostRequest(ServerUrls.sendInsertUrl, requestParams), new NetCallback() {
            @Override
            public void onResult(String result) {
                DialogUtils.dismissProgressDialog(pd);
                try {
                    JSONObject jsonObject = JSONObjectInstrumentation.init(result);
                    // Success here is the number 0; any other code, or a body that fails to parse,
                    // shows the send-error toast and keeps the screen open so the user can try
                    // again.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Toast.makeText(SendInnerMailActivity.this,
                                getResources().getString(R.string.mail_box_send_success),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        ToastUtils.showMyToast(SendInnerMailActivity.this, R.string.mail_box_send_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMyToast(SendInnerMailActivity.this, R.string.mail_box_send_error);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showMyToast(SendInnerMailActivity.this, R.string.mail_box_send_error);
                DialogUtils.dismissProgressDialog(pd);
            }
        }, true, true);
    }

    /**
     * Builds the post body; if encryption or entity creation throws, the exception is printed and
     * the params are returned without a body entity.
     */
    private RequestParams buildRequestParams(String title, String content ,String memberId){
        RequestParams requestParams = new RequestParams();
        try {
            // The inner JSON carries language, sender user id, receiver id, title and content, and
            // the whole string is encrypted as one value.
            String params = ParamEncryptor.encrypt(NetJson.getInstance().start()
                    .add("dataSourceId", LocaleManager.getLanguage())
                    .add("sendUserId", LocaleManager.user.userId)
                    .add("receiveId", memberId)
                    .add("title", title)
                    .add("content", content)
                    .end());
            // The encrypted string ends up in a body shaped as {"paramPo":{"param":<encrypted>}}.
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("param", params);
            jsonObject.putOpt("paramPo", jsonObj);

            StringEntity stringEntity = new StringEntity(jsonObject instanceof JSONObject ? JSONObjectInstrumentation.toString(jsonObject) : jsonObject.toString());
            // The body is sent with the content type "text/json".
            stringEntity.setContentType("text/json");
            requestParams.setBodyEntity(stringEntity);
        }catch (Exception e){
            e.printStackTrace();
        }
        return requestParams;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, the keyboard is hidden when KeyBoardUtil says the touch falls where it
        // should close, then the event goes through the normal activity dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions go straight to the window and then to onTouchEvent, the same order the
        // base dispatch uses.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
