/*
 * Runs a visitor enrollment form for one exhibition: it checks that a user is logged in, validates
 * the required fields, and sends the entries to the enrollment URL through Net.get. onCreate sets
 * the layout and calls init, which injects the views before it prefills the two country-code
 * fields. The radio group listener keeps the shared sex field current, and submitData reads that
 * field together with exhibitionId when it builds the payload. submitData stores the progress
 * dialog in a field so that the response callback can dismiss it. dispatchTouchEvent hides the
 * soft keyboard when a touch lands outside the focused input.
 */
package com.dramelor.section.channel.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.CheckUtils;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.KeyBoardUtil;
import com.dramelor.common.util.MyTimeUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Visitor sign-up for an exhibition whose id comes in the "id" extra. The user must be logged in;
 * the data is sent as a GET request.
 */
public class AudienceEnrollActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.common_toolbar)
    Toolbar toolbar;

    @ViewInject(viewId = R.id.ar_name_et)
    EditText nameEdt;

    @ViewInject(viewId = R.id.ar_sex_rgp)
    RadioGroup sexRgp;

    @ViewInject(viewId = R.id.ar_male_rbtn)
    RadioButton maleRbtn;

    @ViewInject(viewId = R.id.ar_female_rbtn)
    RadioButton femaleRbtn;

    @ViewInject(viewId = R.id.ar_work_et)
    EditText companyNameEdt;

    /**
     * fillCountryCode may prefill this with a "+" prefix, and submitData joins its text into the
     * mobile value.
     */
    @ViewInject(viewId = R.id.ar_mobile_international_code_et)
    EditText mobileCountryCodeEdt;

    @ViewInject(viewId = R.id.ar_mobile_number_et)
    EditText mobileNumberEdt;

    /**
     * Prefilled the same way as the mobile code, and used as the first part of the telephone
     * value.
     */
    @ViewInject(viewId = R.id.ar_telephone_international_code_et)
    EditText telCountryCodeEdt;

    @ViewInject(viewId = R.id.ar_telephone_area_code_et)
    EditText telAreaCodeEdt;

    @ViewInject(viewId = R.id.ar_telephone_number_et)
    EditText telNumberEdt;

    @ViewInject(viewId = R.id.ar_telephone_extension_number_et)
    EditText telExtensionNumberEdt;

    @ViewInject(viewId = R.id.ar_email_et)
    EditText emailEdt;

    @ViewInject(viewId = R.id.ar_address_et)
    EditText addressEdt;

    @ViewInject(viewId = R.id.ar_leave_message_et)
    EditText leaveMessageEdt;

    @ViewInject(viewId = R.id.ar_immediately_registered_btn)
    Button registerBtn;

    /**
     * Sex is sent as "1" for male and "2" for female here; the default of 1 stands until another
     * choice is made.
     */
    private int sex = 1;

    /**
     * Read once in initViews and sent without change as exhibitionId.
     */
    private String exhibitionId;

    /**
     * Nothing in this class changes it, so every submission sends it as the "type" field.
     */
    String enrollType = "1";// 报名类型: 1 观众, 2 参展商

    /**
     * submitData replaces this on each submit, and both callback paths dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init because view injection looks up the views in it.
        setContentView(R.layout.audience_enroll_activity);

        init();
    }

    private void init() {
        // Must run before fillCountryCode, which writes into the injected EditTexts.
        initViews();
        fillCountryCode();
    }

    /**
     * 填充国际区号
     */
    private void fillCountryCode() {
        String countryCode = MyApplication.getInstance().getCountryCode();

        // "-1" means no known country code; otherwise both code fields are prefilled, e.g. "86"
        // gives "+86".
        if (StringUtils.isNotEmpty(countryCode) && !countryCode.equals("-1")) {
            mobileCountryCodeEdt.setText("+" + countryCode);
            telCountryCodeEdt.setText("+" + countryCode);
        }
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        // Injection comes first because the rest of this method uses the injected views.
        InjectUtil.injectView(this);
        // The title is set before setSupportActionBar so that the toolbar shows it.
        toolbar.setTitle(R.string.audience_registration);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Enabling the up arrow makes its taps reach onOptionsItemSelected as
            // android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // May be null when the extra is missing; it is sent unchanged.
        exhibitionId = intent.getStringExtra("id");

        registerBtn.setOnClickListener(this);
        // The listener changes sex only when the checked button changes, so the field default
        // holds until the user picks one.
        sexRgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only the two known button ids update sex; any other id leaves it as it was.
                if (i == maleRbtn.getId()) {
                    sex = 1;
                } else if (i == femaleRbtn.getId()) {
                    sex = 2;
                }
            }
        });

    }

    /**
     * 点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ar_immediately_registered_btn:
                //先判断用户是否登录,其次再验证用户输入
                if (!LocaleManager.hasUser()) {
                    // If no user is logged in, the login screen opens on top of this activity,
                    // which is not finished, so the user must tap register again afterwards.
                    ToastUtils.showMyToast(this, R.string.unlogin_tip);
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
                } else {
                    // validateInput shows its own toast on failure, so nothing more is needed
                    // here.
                    if (validateInput()) {
                        submitData();
                    }
                }


                break;
        }
    }

    private void submitData() {
        // The dialog is shown before the request is built and stays up until the callback
        // dismisses it.
        progressDialog = DialogUtils.showProgressDialog(this);

        // The phone parts are joined with dashes. For example, "+86" and "13800000000" give the
        // mobile value "+86-13800000000", and an empty extension leaves a trailing dash, as in
        // "+86-10-12345678-". LocaleManager.user is read only after hasUser returned true in
        // onClick.
        String json = NetJson.getInstance().start()
                .add("exhibitionId", exhibitionId)
                .add("memberId", LocaleManager.user.memberId)
                .add("memberAccount", LocaleManager.user.memberAccount)
                .add("signerName", "" + nameEdt.getText().toString().trim())
                .add("sex", "" + sex)
                .add("companyName", "" + companyNameEdt.getText().toString().trim())
                .add("mobile", mobileCountryCodeEdt.getText().toString().trim() + "-" + mobileNumberEdt.getText().toString().trim())
                .add("telephone", telCountryCodeEdt.getText().toString().trim() + "-" +
                        telAreaCodeEdt.getText().toString().trim() + "-" + telNumberEdt.getText().toString().trim() + "-" +
                        telExtensionNumberEdt.getText().toString().trim())
                .add("address", "" + addressEdt.getText().toString().trim())
                .add("email", "" + emailEdt.getText().toString().trim())
                .add("leaveMessage", "" + leaveMessageEdt.getText().toString().trim())
                .add("singTime", MyTimeUtils.getLongToDate(System.currentTimeMillis()))
                .add("type", enrollType)
                .add("language", LocaleManager.getLanguage())
                .end();
        NetCallback callback = new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getInt throws JSONException when "code" is missing or not numeric, which
                    // sends the flow to the catch below.
                    int code = object.getInt("code");
                    // Two levels of result: the outer int code must be 0, then ret.code "100"
                    // means enrolled and closes the screen, while "101" means already enrolled and
                    // keeps it open. Anything else, including unparsable JSON, shows the enroll
                    // failure.
                    if (code == 0) {
                        JSONObject retObject = object.getJSONObject("ret");
                        String codeStr = retObject.getString("code");
                        if (codeStr.equals("101")) {
                            ToastUtils.showMyToast(R.string.already_enrolled);
                        } else if (codeStr.equals("100")) {
                            ToastUtils.showMyToast(R.string.enroll_success);
                            // Only the "100" result closes the screen.
                            finish();
                        } else {
                            // Calling onFailure directly shows the failure toast and dismisses the
                            // dialog.
                            onFailure(new HttpException(), "");
                        }
                    } else {
                        onFailure(new HttpException(), "");
                    }
                } catch (JSONException e) {
                    onFailure(new HttpException(), "");
                    e.printStackTrace();
                }
                // Runs after every branch, including those that went through onFailure.
                DialogUtils.dismissProgressDialog(progressDialog);
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                ToastUtils.showMyToast(R.string.enroll_fail);
                DialogUtils.dismissProgressDialog(progressDialog);
            }
        };

        // The URL and the JSON payload travel together in the request object that Net.get sends.
        NetGetRequest request = new NetGetRequest(ServerUrls.exhibitionInsertEnrollUrl, json);
        // The callback above receives the result of this request.
        Net.get(request, callback);
    }

    /**
     * 验证输入
     */
    private boolean validateInput() {
        // Checks stop at the first failure. Company, extension, address and message are optional.
        // Country codes are checked last since they are usually prefilled.
        boolean flag = false;
        // Trimming first means a field that holds only spaces counts as empty.
        if (StringUtils.isEmpty(nameEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(R.string.join_person_name_ismull_error);
        } else if (StringUtils.isEmpty(mobileNumberEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(R.string.please_input_mobile_number);
        } else if (StringUtils.isEmpty(telAreaCodeEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(R.string.please_input_tel_area_code);
        } else if (StringUtils.isEmpty(telNumberEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(R.string.please_input_telephone_number);
        } else if (StringUtils.isEmpty(emailEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(R.string.hint_enter_email);
        } else if (!CheckUtils.checkEmail(emailEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(R.string.tip_wrong_mail_address);
        } else if (StringUtils.isEmpty(mobileCountryCodeEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(R.string.please_input_international_code);
        } else if (StringUtils.isEmpty(telCountryCodeEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(R.string.please_input_international_code);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 点击输入框以外的地方输入键盘隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The keyboard is hidden only on ACTION_DOWN; the event still goes on to the touched
            // view.
            View v = getCurrentFocus();
            // KeyBoardUtil decides from the focused view and the touch position whether the
            // keyboard should close.
            if (KeyBoardUtil.isShouldHideInput(v, ev)) {

                // The input method service can be null, which the next check guards against.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The focused view's window token tells the input method which window's
                    // keyboard to hide.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // The down event still takes the normal Activity dispatch path so that the touched
            // view receives it.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // onTouchEvent runs only when no view in the window consumed the event.
        return onTouchEvent(ev);
    }

}
