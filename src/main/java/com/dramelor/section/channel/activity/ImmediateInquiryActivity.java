/*
 * Lets the user publish an immediate inquiry about one product to its seller. onCreate injects the
 * annotated views, reads the product, seller and shop identifiers from the launching Intent, and
 * prefills both country-code fields from the app-wide country code. submitData checks the form and
 * the Intent identifiers, then sendInquiry posts an encrypted JSON body built by
 * buildRequestParams. The progressDialog field is shared: sendInquiry shows it before the request,
 * and each outcome of the request or of a failed build dismisses it. A touch outside the focused
 * input hides the soft keyboard.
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
import android.widget.EditText;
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
import com.dramelor.crypto.ParamEncryptor;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时询价发布界面
 */
public class ImmediateInquiryActivity extends BaseAppCompatActivity {
    
    /**
     * These annotated fields stay null until InjectUtil.injectView runs in onCreate, so nothing
     * may touch them before that call.
     */
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    // 商品名称
    @ViewInject(viewId = R.id.inpuiry_product_name_tv)
    private TextView productNameTv;
    // 采购单位
    @ViewInject(viewId = R.id.inpuiry_unit_name_tv)
    private TextView unitNameTv;
    // 采购数量
    @ViewInject(viewId = R.id.inpuiry_purchase_amount_edt)
    private EditText purchaseAmountEdt;
    // 采购说明
    @ViewInject(viewId = R.id.inpuiry_purchase_content_edt)
    private EditText purchaseContentEdt;
    // 联系人
    @ViewInject(viewId = R.id.inpuiry_contact_edt)
    private EditText contactEdt;
    // 邮箱
    @ViewInject(viewId = R.id.inpuiry_personal_email_edt)
    private EditText personalEmailEdt;
    // 手机国家码
    @ViewInject(viewId = R.id.inpuiry_mobile_country_code_edt)
    private EditText mobileCountryCodeEdt;
    // 手机号
    @ViewInject(viewId = R.id.inpuiry_mobile_number_edt)
    private EditText mobileNumberEdt;
    // 电话国家码
    @ViewInject(viewId = R.id.inpuiry_tel_country_code_edt)
    private EditText telCountryCodeEdt;
    // 电话城市码
    @ViewInject(viewId = R.id.inpuiry_tel_city_code_edt)
    private EditText telCityCodeEdt;
    // 电话号码
    @ViewInject(viewId = R.id.inpuiry_tel_number_edt)
    private EditText telNumberEdt;
    
    /**
     * These are filled from Intent extras in initData and are null when an extra is absent;
     * submitData refuses to send when productId, sellUserId, shopId or title is empty, but unit
     * and unitName are never checked.
     */
    private String productId; // 产品ID
    private String title; // 标题
    private String unit; // 单位
    private String unitName; // 单位名称
    private String sellUserId; // 卖家User ID
    private String shopId; // 商户ID
    /**
     * Created in sendInquiry and dismissed in every branch of the network callback, or right away
     * if the request body could not be built.
     */
    private ProgressDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.immediate_inquiry_activity);
        // Must follow setContentView so the ids can be found, and must precede initData, which
        // uses the toolbar and the text views.
        InjectUtil.injectView(this);
        initData();
        initCountryCodes();
    }
    
    private void initData() {
        toolbar.setTitle(R.string.inquiry_issued);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 显示返回键
        }
        Intent intent = getIntent();
        productId = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        unit = intent.getStringExtra("unit");
        unitName = intent.getStringExtra("unitName");
        // The extras are read by these keys: "tbMemberId" fills sellUserId and "tbStoreId" fills
        // shopId.
        sellUserId = intent.getStringExtra("tbMemberId");
        shopId = intent.getStringExtra("tbStoreId");
        // Empty values leave the layout's own text in place instead of clearing it.
        if (StringUtils.isNotEmpty(title)) {
            productNameTv.setText(title);
        }
        if (StringUtils.isNotEmpty(unitName)) {
            unitNameTv.setText(unitName);
        }
    }
    
    /**
     * 初始化电话和手机号的国家码
     */
    private void initCountryCodes() {
        String countryCode = MyApplication.getInstance().getCountryCode();
        // "-1" counts as no country code; a code such as "86" is shown as "+86" in both the mobile
        // and the telephone field, and the user can still edit it.
        if (StringUtils.isNotEmpty(countryCode) && !countryCode.equals("-1")) {
            mobileCountryCodeEdt.setText("+" + countryCode);
            telCountryCodeEdt.setText("+" + countryCode);
        }
    }
    
    /**
     * 确认
     * @param view
     */
    public void submitData(View view) {
        // validateInputs shows its own toast for the first field that fails, so nothing more is
        // shown here when it returns false.
        if (validateInputs()) {// 检测输入数据不为空
            // Missing Intent identifiers cannot be fixed by the user, so a generic send-error
            // toast is shown instead of a field message.
            if (!StringUtils.isNotEmpty(productId) || !StringUtils.isNotEmpty(sellUserId) || !StringUtils.isNotEmpty(shopId) || !StringUtils.isNotEmpty(title)) {
                ToastUtils.showMyToast(R.string.mail_box_send_error);
            } else {
                sendInquiry();
            }
        }
    }
    
    /**
     * 发送询价信息
     */
    private void sendInquiry() {
        // The dialog is shown before the body is built, so the null branch below must dismiss it
        // too.
        progressDialog = DialogUtils.showProgressDialog(this, true, false);
        // 得到requestParams对象
        RequestParams params = buildRequestParams();
        // 进数据请求
        if (null != params) {
            Net.post(new NetPostRequest(ServerUrls.inquiryInsertAltUrl, params), new NetCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // getString throws JSONException when "code" is missing, so that case goes
                        // to the catch block with malformed JSON.
                        String code = json.getString("code");
                        // "000000" means success: toast, dismiss and close. "002006" keeps the
                        // screen open so the email can be corrected. Any other code is routed
                        // through onFailure, so it shows the same error toast and dismissal as a
                        // network failure.
                        if (code.equals("000000")) {
                            ToastUtils.showMyToast(ImmediateInquiryActivity.this, R.string.inquiry_send_success);
                            DialogUtils.dismissProgressDialog(progressDialog);
                            finish();
                        } else if (code.equals("002006")) { // 错误的Email地址
                            ToastUtils.showMyToast(ImmediateInquiryActivity.this, R.string.tip_wrong_mail_address);
                            DialogUtils.dismissProgressDialog(progressDialog);
                        } else {
                            onFailure(new HttpException(), "");
                        }
                    } catch (JSONException e) {
                        onFailure(new HttpException(), "");
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtils.showMyToast(ImmediateInquiryActivity.this, R.string.mail_box_send_error);
                    DialogUtils.dismissProgressDialog(progressDialog);
                }
            }, true, true);
        } else {
            DialogUtils.dismissProgressDialog(progressDialog);
        }
        
    }
    
    /**
     * 构建提交参数
     * @return 构建失败时为null
     */
    private RequestParams buildRequestParams() {
        // The body sent is {"paramPo":{"param":<encrypted string>}}; every form value, plus a
        // nested object that holds the purchase description, sits inside the encrypted string.
        String paramStr = "";
        RequestParams params = null;
        try {
            params = new RequestParams();
            JSONObject subPo = new JSONObject();
            subPo.put("purchaseDesc", purchaseContentEdt.getText().toString().trim());
            // The chain from start() to end() gathers the fields, and its result is passed
            // straight to ParamEncryptor.encrypt, so the server receives only the encrypted form.
            NetJson param = NetJson.getInstance();
            paramStr = ParamEncryptor.encrypt(param.start().add("dataSourceId", LocaleManager.getLanguage()) // 会话语言版本
                    .add("inquiryType", 0) // 询价类型
                    .add("buyUserId", LocaleManager.user.memberId) // 买家UserID
                    .add("contactPerson", contactEdt.getText().toString().trim() + "") // 联系人
                    .add("email", personalEmailEdt.getText().toString().trim() + "") // 询价邮箱
                    .add("mobileCountryCode", mobileCountryCodeEdt.getText().toString().trim() + "") // 手机国家码
                    .add("mobileNumber", mobileNumberEdt.getText().toString().trim() + "") // 移动号码
                    .add("telCountryCode", telCountryCodeEdt.getText().toString().trim() + "") // 电话国家码
                    .add("cityCode", telCityCodeEdt.getText().toString().trim() + "") // 电话城市码
                    .add("telNumber", telNumberEdt.getText().toString().trim() + "") // 电话号码
                    .add("buyNum", purchaseAmountEdt.getText().toString().trim() + "")// 购买数量
                    .add("productId", productId) // 产品ID
                    .add("sellUserId", sellUserId) // 卖家UserID
                    .add("shopId", shopId) // 商户ID
                    .add("subInquiryPo", subPo) // 扩张子询价实体
                    .add("title", title) // 询价标题
                    .add("unit", unit) // 单位编号
                    .end());
            JSONObject entity = new JSONObject();
            JSONObject JsonPara = new JSONObject();
            JsonPara.put("param", paramStr);
            entity.putOpt("paramPo", JsonPara);
            StringEntity stringEntity = new StringEntity(entity.toString());
            // The body is sent with the content type "text/json".
            stringEntity.setContentType("text/json");
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }
    
    /**
     * 验证输入是否为空,判断字符长度
     */
    private boolean validateInputs() {
        // The checks run in order and only the first failure shows a toast. The description is
        // measured after trimming, so 2500 characters passes and 2501 fails. Email and phone
        // fields are not required.
        boolean flag = false;
        if (StringUtils.isEmpty(purchaseAmountEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(this, R.string.inquiry_purchase_amount_error);
        } else if (StringUtils.isEmpty(purchaseContentEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(this, R.string.inquiry_purchase_content_ismull_error);
        } else if (purchaseContentEdt.getText().toString().trim().length() > 2500) {
            ToastUtils.showMyToast(this, R.string.limit_2500_word);
        } else if (StringUtils.isEmpty(contactEdt.getText().toString().trim())) {
            ToastUtils.showMyToast(this, R.string.inquiry_contact_ismull_error);
        } else {
            flag = true;
        }
        return flag;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in initData closes the screen; every other item goes to the
        // superclass.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }
    
    /**
     * 点击空白处，关闭键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        // On ACTION_DOWN, the keyboard is hidden when KeyBoardUtil judges that the touch falls
        // outside the focused view, and the event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            result = super.dispatchTouchEvent(ev);
        } else {
            // Other actions skip Activity.dispatchTouchEvent and do what it does for non-down
            // events: the window gets the event first, and onTouchEvent runs only when no view
            // consumed it.
            result = getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
        }
        return result;
    }
    
}
