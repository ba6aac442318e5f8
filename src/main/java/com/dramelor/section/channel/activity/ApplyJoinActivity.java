/*
 * Shows a form where the current user sends a join request to a seller's shop as either a company
 * or an individual, and posts it to the server as an encrypted inquiry. The launching Intent
 * supplies the product and shop identifiers, and the three radio groups keep userType, sex and
 * businessAge in step with the form. Pressing the join button runs a fixed chain: field
 * validation, then a local comparison against the captcha shown on screen, then building and
 * posting the request. The network callback dismisses the shared progress dialog and closes the
 * screen on success. Touches outside the focused input also hide the soft keyboard.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.base.MyApplication;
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
import com.dramelor.common.util.UIUtils;
import com.dramelor.common.util.VerificationCodeUtil;
import com.dramelor.crypto.ParamEncryptor;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click listener for the join button and the captcha-refresh text, and as
 * checked-change listener for all three radio groups; each callback tells its source apart by view
 * or group id.
 */
public class ApplyJoinActivity extends BaseAppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    /**
     * The annotated view fields stay null until InjectUtil.injectView in init fills them from
     * their viewId, so no method may touch them before that call.
     */
    @ViewInject(viewId = R.id.common_toolbar)
    Toolbar toolbar;
    @ViewInject(viewId = R.id.applyJoin_company_or_person_rgp)
    private RadioGroup companyOrPersonRgp;
    @ViewInject(viewId = R.id.applyJoin_company_rbtn)
    private RadioButton companyRbtn;
    @ViewInject(viewId = R.id.applyJoin_person_rbtn)
    private RadioButton personRbtn;
    @ViewInject(viewId = R.id.applyJoin_is_company_ll)
    private LinearLayout companyLl;
    @ViewInject(viewId = R.id.applyJoin_is_person_ll)
    private LinearLayout personLl;
    @ViewInject(viewId = R.id.applyJoin_company_or_person_name_tv)
    private TextView nameTv;
    @ViewInject(viewId = R.id.applyJoin_company_or_person_email_tv)
    private TextView emailTv;

    @ViewInject(viewId = R.id.applyJoin_verification_code_img)
    private ImageView verificationCodeImg;
    @ViewInject(viewId = R.id.applyJoin_change_verification_code_tv)
    private TextView changeVerificationCodeTv;
    @ViewInject(viewId = R.id.applyJoin_join_btn)
    private Button joinBtn;

    @ViewInject(viewId = R.id.applyJoin_company_adds_edt)
    private EditText companyAddsEdt;
    @ViewInject(viewId = R.id.applyJoin_company_url_edt)
    private EditText companyUrlEdt;
    @ViewInject(viewId = R.id.applyJoin_sex_rgp)
    private RadioGroup sexRgp;
    @ViewInject(viewId = R.id.applyJoin_male_rbtn)
    private RadioButton maleRbtn;
    @ViewInject(viewId = R.id.applyJoin_female_rbtn)
    private RadioButton femaleRbtn;
    @ViewInject(viewId = R.id.applyJoin_businessAge_rgp)
    private RadioGroup businessAgeRgp;
    @ViewInject(viewId = R.id.applyJoin_age1_rbtn)
    private RadioButton age1Rbtn;
    @ViewInject(viewId = R.id.applyJoin_age2_rbtn)
    private RadioButton age2Rbtn;
    @ViewInject(viewId = R.id.applyJoin_age3_rbtn)
    private RadioButton age3Rbtn;
    @ViewInject(viewId = R.id.applyJoin_age4_rbtn)
    private RadioButton age4Rbtn;
    @ViewInject(viewId = R.id.applyJoin_company_or_person_name_edt)
    private EditText nameEdt;
    @ViewInject(viewId = R.id.applyJoin_company_or_person_email_edt)
    private EditText emailEdt;
    @ViewInject(viewId = R.id.applyJoin_mobile_country_code_edt)
    private EditText mobileCountryCodeEdt;
    @ViewInject(viewId = R.id.applyJoin_mobile_number_edt)
    private EditText mobileNumberEdt;
    @ViewInject(viewId = R.id.applyJoin_tel_country_code_edt)
    private EditText telCountryCodeEdt;
    @ViewInject(viewId = R.id.applyJoin_tel_city_code_edt)
    private EditText telCityCodeEdt;
    @ViewInject(viewId = R.id.applyJoin_tel_number_edt)
    private EditText telNumberEdt;
    @ViewInject(viewId = R.id.applyJoin_leave_title_edt)
    private EditText leaveTitleEdt;
    @ViewInject(viewId = R.id.applyJoin_leave_content_edt)
    private EditText leaveContentEdt;
    @ViewInject(viewId = R.id.applyJoin_verification_code_edt)
    private EditText verificationCodeEdt;

    /**
     * Text of the captcha image currently shown; it is replaced each time a new bitmap is drawn
     * and is only checked on the device.
     */
    private String verificationCode;

    /**
     * Title, productId, sellUserId and shopId come from the launching Intent and are copied
     * unchanged into both request variants; any missing extra stays null.
     */
    private String title;
    private String productId;

    private String sellUserId;
    // 店铺ID
    private String shopId;

    // 用户类型 1 企业用户   2 个人用户
    private int userType = 1;

    // 性别 0 男  1 女
    private int sex;

    // 经营年限,取值 1~4
    private int businessAge = 1;

    /**
     * Created at the start of postJoinRequest and dismissed by each outcome branch of the network
     * callback.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_join_activity);
        Intent intent = getIntent();
        // Extra keys used here are "id", "title", "tbMemberId" and "tbStoreId"; the caller must
        // supply them under exactly these names.
        productId = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        sellUserId = intent.getStringExtra("tbMemberId");
        shopId = intent.getStringExtra("tbStoreId");

        init();
    }

    private void init() {
        // Injection has to come first because initViews and fillCountryCode dereference the
        // injected fields.
        InjectUtil.injectView(this);
        initViews();
        fillCountryCode();
    }

    /**
     * 初始化页面布局
     */
    private void initViews() {
        toolbar.setTitle(R.string.apply_join);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        joinBtn.setOnClickListener(this);
        // The code is read right after the bitmap is created, so verificationCode refers to the
        // image now on screen.
        verificationCodeImg.setImageBitmap(VerificationCodeUtil.getInstance().createBitmap());
        verificationCode = VerificationCodeUtil.getInstance().getCode();
        changeVerificationCodeTv.setOnClickListener(this);

        companyOrPersonRgp.setOnCheckedChangeListener(this);
        sexRgp.setOnCheckedChangeListener(this);
        businessAgeRgp.setOnCheckedChangeListener(this);
    }

    /**
     * 填充国际区号
     */
    private void fillCountryCode() {
        String countryCode = MyApplication.getInstance().getCountryCode();

        // An empty value or the marker "-1" leaves both prefix fields blank for the user to fill;
        // otherwise "44" becomes "+44" in both the mobile and the landline fields.
        if (StringUtils.isNotEmpty(countryCode) && !countryCode.equals("-1")) {
            mobileCountryCodeEdt.setText("+" + countryCode);
            telCountryCodeEdt.setText("+" + countryCode);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other id is ignored; the join button and the refresh text are the only views
        // registered with this listener.
        switch (v.getId()) {
            case R.id.applyJoin_change_verification_code_tv:
                verificationCodeImg.setImageBitmap(VerificationCodeUtil.getInstance().createBitmap());
                verificationCode = VerificationCodeUtil.getInstance().getCode();
                break;
            case R.id.applyJoin_join_btn:
                submitData();
                break;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen, dropping whatever was typed.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 提交申请信息,对申请信息进行封装
     */
    public void submitData() {
        // Each stage gates the next: the captcha is compared only when the form passes, and the
        // request is sent only when the captcha matches.
        if (validateInput()) {
            checkVerificationCode();
        }
    }

    /**
     * 验证验证码
     */
    private void checkVerificationCode() {
        // The typed text is trimmed and compared ignoring case, so " ab3k " matches a stored
        // "AB3K"; a mismatch only shows a toast and keeps the same image.
        if (verificationCodeEdt.getText().toString().trim().equalsIgnoreCase(verificationCode)) {
            postJoinRequest();
        } else {
            ToastUtils.showMyToast(this, R.string.verification_code_is_error);
        }
    }

    /**
     * 发送入驻请求
     */
    private void postJoinRequest() {
        // The dialog is shown before the parameters are built, so building and posting both happen
        // behind it.
        progressDialog = DialogUtils.showProgressDialog(this);
        RequestParams params = buildRequestParams();
        if (params != null) {
            NetCallback callback = new NetCallback() {
                @Override
                public void onResult(String result) {
                    // A code of "000000" shows the success toast and finishes the screen; "002006"
                    // shows the mail-address error but keeps the screen open for correction; any
                    // other code falls through to onFailure.
                    try {
                        JSONObject object = new JSONObject(result);
                        String code = object.getString("code");
                        if (code.equals("000000")) {
                            ToastUtils.showMyToast(ApplyJoinActivity.this, R.string.submit_join_success);
                            DialogUtils.dismissProgressDialog(progressDialog);
                            finish();
                        } else if (code.equals("002006")) {
                            ToastUtils.showMyToast(ApplyJoinActivity.this, R.string.tip_wrong_mail_address);
                            DialogUtils.dismissProgressDialog(progressDialog);
                        } else {
                            // Sending unknown codes through onFailure reuses its generic error
                            // toast and its dialog dismissal, with an empty message.
                            onFailure(new HttpException(), "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON, or one with no "code" key (getString throws
                        // JSONException), ends up in the same generic error path.
                        onFailure(new HttpException(), "");
                    }
                }

                @Override
                public void onFailure(HttpException exception, String message) {
                    ToastUtils.showMyToast(ApplyJoinActivity.this, R.string.load_data_error);
                    DialogUtils.dismissProgressDialog(progressDialog);
                }
            };
            // Posts to the inquiry insert endpoint; the result arrives in the callback above,
            // which runs the UI work.
            NetPostRequest netPostRequest = new NetPostRequest(ServerUrls.inquiryInsertUrl, params);
            Net.post(netPostRequest, callback, true, true);
        }
    }

    /**
     * 构建加密后的请求参数
     */
    private RequestParams buildRequestParams() {
        // Builds the plain request JSON with NetJson, encrypts the whole string with
        // ParamEncryptor, and sends it as a text/json body shaped {"paramPo":{"param":<encrypted
        // text>}}.
        RequestParams params = new RequestParams();
        try {
            String json = "";
            // The message title and content go into the nested subInquiryPo object, which both
            // user types send in the same form.
            JSONObject object = new JSONObject();
            object.put("leaveContent", "" + leaveContentEdt.getText().toString().trim());
            object.put("leaveTitle", "" + leaveTitleEdt.getText().toString().trim());
            // userType is only ever set to 1 or 2, so one branch always fills json; the shared
            // name field is sent as companyName for companies and as contactPerson for
            // individuals.
            if (userType == 1) {
                json = NetJson.getInstance().start()
                        .add("dataSourceId", LocaleManager.getLanguage())
                        .add("inquiryType", 2)
                        .add("buyUserId", LocaleManager.user.memberId)
                        .add("companyAddress", "" + companyAddsEdt.getText().toString().trim())
                        .add("companyName", "" + nameEdt.getText().toString().trim())
                        .add("companyUrl", "" + companyUrlEdt.getText().toString().trim())
                        .add("email", "" + emailEdt.getText().toString().trim())
                        .add("mobileCountryCode", "" + mobileCountryCodeEdt.getText().toString().trim())
                        .add("mobileNumber", "" + mobileNumberEdt.getText().toString().trim())
                        .add("telCountryCode", "" + telCountryCodeEdt.getText().toString().trim())
                        .add("cityCode", "" + telCityCodeEdt.getText().toString().trim())
                        .add("telNumber", "" + telNumberEdt.getText().toString().trim())
                        .add("subInquiryPo", object)
                        .add("flag", userType)
                        .add("productId", productId)
                        .add("title", title)
                        .add("sellUserId", sellUserId)
                        .add("shopId", shopId)
                        .end();
            } else if (userType == 2) {
                // The individual variant replaces the company address and URL with sex (0 or 1)
                // and businessAge (1 to 4), and sends flag 2.
                json = NetJson.getInstance().start()
                        .add("dataSourceId", LocaleManager.getLanguage())
                        .add("inquiryType", 2)
                        .add("buyUserId", LocaleManager.user.memberId)
                        .add("sex", sex)
                        .add("contactPerson", nameEdt.getText().toString().trim())
                        .add("businessAge", businessAge)
                        .add("email", emailEdt.getText().toString().trim())
                        .add("mobileCountryCode", "" + mobileCountryCodeEdt.getText().toString().trim())
                        .add("mobileNumber", "" + mobileNumberEdt.getText().toString().trim())
                        .add("telCountryCode", "" + telCountryCodeEdt.getText().toString().trim())
                        .add("cityCode", "" + telCityCodeEdt.getText().toString().trim())
                        .add("telNumber", "" + telNumberEdt.getText().toString().trim())
                        .add("subInquiryPo", object)
                        .add("flag", userType)
                        .add("productId", productId)
                        .add("title", title)
                        .add("sellUserId", sellUserId)
                        .add("shopId", shopId)
                        .end();
            }
            // Only the encrypted form of the JSON leaves the device; the outer wrapper objects are
            // plain.
            String enJson = ParamEncryptor.encrypt(json);
            JSONObject postObj = new JSONObject();
            JSONObject paramObj = new JSONObject();
            paramObj.put("param", enJson);

            postObj.putOpt("paramPo", paramObj);

            // If any step in the try block throws, params is still returned and posted, but
            // without a body entity.
            StringEntity entity = new StringEntity(postObj.toString());
            entity.setContentType("text/json");
            params.setBodyEntity(entity);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * 验证用户输入
     */
    private boolean validateInput() {
        // Checks run in order and only the first failure shows a toast: name, then company address
        // for companies, then the message title (1 to 30 characters after trim), then the content
        // (1 to 2500). A 31-character title fails at the length check even though the content is
        // never examined.
        boolean flag = false;
        if (StringUtils.isEmpty(nameEdt.getText().toString().trim())) {
            if (userType == 1) {
                ToastUtils.showMyToast(this, R.string.join_company_name_ismull_error);
            } else if (userType == 2) {
                ToastUtils.showMyToast(this, R.string.join_person_name_ismull_error);
            }
        } else if (userType == 1 && StringUtils.isEmpty(companyAddsEdt.getText().toString().trim())) {//企业用户
            ToastUtils.showMyToast(this, R.string.join_email_ismull_error);
        } else if (StringUtils.isEmpty(leaveTitleEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(this, R.string.tip_no_message_title);
        } else if (leaveTitleEdt.getText().toString().trim().length() > 30) {
            ToastUtils.showMyToast(this, R.string.title_limited_30_characters);
        } else if (StringUtils.isEmpty(leaveContentEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(this, R.string.tip_no_message_contacts);
        } else if (leaveContentEdt.getText().toString().trim().length() > 2500) {
            ToastUtils.showMyToast(this, R.string.limit_2500_word);
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Until the user touches a group, the declared defaults apply: company type, sex 0,
        // business age 1.
        switch (group.getId()) {
            case R.id.applyJoin_company_or_person_rgp:
                // Switching the type also swaps which section is visible and relabels the shared
                // name and email fields; text already typed in them is kept.
                if (checkedId == companyRbtn.getId()) {
                    userType = 1;
                    companyLl.setVisibility(View.VISIBLE);
                    personLl.setVisibility(View.GONE);
                    nameTv.setText(UIUtils.getString(R.string.company_name));
                    emailTv.setText(UIUtils.getString(R.string.company_e_mail));
                } else if (checkedId == personRbtn.getId()) {
                    userType = 2;
                    companyLl.setVisibility(View.GONE);
                    personLl.setVisibility(View.VISIBLE);
                    nameTv.setText(UIUtils.getString(R.string.name));
                    emailTv.setText(UIUtils.getString(R.string.email));
                }
                break;
            case R.id.applyJoin_sex_rgp:
                if (checkedId == maleRbtn.getId()) {
                    sex = 0;
                } else if (checkedId == femaleRbtn.getId()) {
                    sex = 1;
                }
                break;
            case R.id.applyJoin_businessAge_rgp:
                // Each of the four age buttons maps to the value 1 to 4 in order; an unmatched id
                // leaves the previous value.
                if (checkedId == age1Rbtn.getId()) {
                    businessAge = 1;
                } else if (checkedId == age2Rbtn.getId()) {
                    businessAge = 2;
                } else if (checkedId == age3Rbtn.getId()) {
                    businessAge = 3;
                } else if (checkedId == age4Rbtn.getId()) {
                    businessAge = 4;
                }
                break;
        }
    }

    /**
     * 点击输入框以外的地方输入键盘隐藏
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // On each ACTION_DOWN, KeyBoardUtil decides from the focused view and the touch
            // whether the soft keyboard should close.
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Hiding uses the focused view's window token; the flag value 0 requests no
                    // special hide behaviour.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Hiding the keyboard does not consume the press; the ACTION_DOWN is still dispatched
            // normally, so the touched view reacts as well.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
