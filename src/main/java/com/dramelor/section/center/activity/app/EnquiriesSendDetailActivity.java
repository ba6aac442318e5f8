/*
 * Shows the detail screen for one inquiry or purchase request that the current user sent. The
 * record's id, title, times, shop id and store-owner id come from the launching Intent. After the
 * views are bound, two independent GET requests start. One fills the store block. The other fills
 * either the inquiry block or the purchase-request block, depending on inquiryType. The toolbar
 * menu opens mail screens aimed at the store owner, but only when that owner's id is present and
 * differs from the signed-in member.
 */
package com.dramelor.section.center.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.section.center.adapter.EnquiryListAdapter;
import com.dramelor.section.center.activity.mail.SendInnerMailActivity;
import com.dramelor.section.center.activity.mail.UserMailBoxTypeActivity;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every piece of state lives in fields that initData sets once from the Intent; both network
 * callbacks and the menu handler read these fields afterwards.
 */
public class EnquiriesSendDetailActivity extends BaseAppCompatActivity {
    private PopupWindow popupWindow;
    private ArrayList<String> itemList;
    /**
     * Read from the Intent, defaulting to 0. 0 shows the inquiry layout and 2 the purchase-request
     * layout. With any other value neither branch in initData runs, yet loadInquiryDetail still
     * takes its non-zero (purchase) branch. The value is also sent to the server as a request
     * parameter.
     */
    private int inquiryType;        //inquiryType ==0为询盘详情 == 2 为求购信息详情
    private EnquiryListAdapter detailModel;
    /**
     * Can be null when the extra is absent; both menu cases guard with StringUtils.isNotEmpty
     * before comparing or forwarding it.
     */
    private String userId;          //店铺用户ID
    /**
     * Fields marked with ViewInject stay null until InjectUtil.injectView runs in initData, so no
     * code may touch them earlier.
     */
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.te_tv_title)
    TextView  titleView;
    @ViewInject(viewId = R.id.te_createTime)
    TextView  createTimeView;
    @ViewInject(viewId = R.id.te_endTime)
    TextView  endTimeView;
    @ViewInject(viewId = R.id.te_sellUserName)
    TextView  sellUserNameView;
    @ViewInject(viewId = R.id.te_area)
    TextView  areaView;
    @ViewInject(viewId = R.id.te_bussines)
    TextView  businessView;
    @ViewInject(viewId = R.id.te_bussinessType)
    TextView  businessTypeView;
    @ViewInject(viewId = R.id.te_registFund)
    TextView  registFundView;
    @ViewInject(viewId = R.id.te_boss)
    TextView  bossView;
    @ViewInject(viewId = R.id.te_size)
    TextView  sizeView;
    @ViewInject(viewId = R.id.te_website)
    TextView  websiteView;
    @ViewInject(viewId = R.id.contact_style)
    TextView  contactStyleView;
    @ViewInject(viewId = R.id.te_companyAddress)
    TextView  companyAddressView;
    @ViewInject(viewId = R.id.te_orderQuantity)
    TextView  orderQuantityView;
    @ViewInject(viewId = R.id.te_instruction)
    TextView  instructionView;
    @ViewInject(viewId = R.id.te_contactPerson)
    TextView  contactPersonView;
    @ViewInject(viewId = R.id.te_email)
    TextView  emailView;
    @ViewInject(viewId = R.id.te_mobileNumber)
    TextView  mobileNumberView;
    @ViewInject(viewId = R.id.te_phone)
    TextView  phoneView;
    @ViewInject(viewId = R.id.te_company_or_person)
    TextView companyOrPersonView;
    @ViewInject(viewId = R.id.te_company_name)
    TextView   companyNameView;
     @ViewInject(viewId = R.id.te_company_url)
    TextView    companyUrlView;
    @ViewInject(viewId = R.id.te_company_adress)
    TextView    companyLocationView;
    @ViewInject(viewId = R.id.te_mobile_phone)
    TextView    mobilePhoneView;
    @ViewInject(viewId = R.id.te_telnumber)
    TextView   telNumberView;
    @ViewInject(viewId = R.id.te_email_s)
    TextView    sellerEmailView;
    @ViewInject(viewId = R.id.te_message_title)
    TextView    messageTitleView;
    @ViewInject(viewId = R.id.te_message_content)
    TextView   messageContentView;
    /**
     * Holds the purchase-request fields; initData makes it visible only when inquiryType is 2.
     */
    @ViewInject(viewId = R.id.buyerjion_in)
    LinearLayout buyerJoinLayout;
    /**
     * Holds the inquiry fields; initData makes it visible only when inquiryType is 0.
     */
    @ViewInject(viewId = R.id.buyerenquiries)
    LinearLayout buyerEnquiriesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initData, because view injection looks up the ids
        // inside this layout.
        setContentView(R.layout.usercenter_enquiries_send_detail);
        initData();
    }

    public void initData() {
        // Injection runs before the requests start and before any setText call, so the callbacks
        // always find bound views.
        InjectUtil.injectView(this);
        Intent intent = getIntent();
        // inquiryType must be assigned before loadInquiryDetail, which reads the field both when
        // building parameters and inside its callback.
        this.inquiryType=intent.getIntExtra("inquiryType",0);
        String title=intent.getStringExtra("title");
        String time = intent.getStringExtra("createTime");
        String endtime=intent.getStringExtra("endTime");
        String  shopId = intent.getStringExtra("shopId");
        String  goodId = intent.getStringExtra("id");
         userId = intent.getStringExtra("userId");
        // Both requests start before the title and time texts are set, and their responses may
        // arrive in either order. That is harmless because each callback writes only to its own
        // set of views.
        loadStoreInfo(shopId, LocaleManager.getLanguage());         //获取店铺信息
        loadInquiryDetail(goodId,LocaleManager.getLanguage());      //获取询盘求购详情数据
        titleView.setText(title);
        createTimeView.setText(time);
        endTimeView.setText(endtime);
        // When inquiryType is neither 0 nor 2, both layouts keep their XML visibility and the
        // toolbar title is never set here.
        if (inquiryType==0){
             buyerEnquiriesLayout.setVisibility(View.VISIBLE);
             buyerJoinLayout.setVisibility(View.GONE);
             toolbar.setTitle(R.string.enquiries_detail);
        }
        else if (inquiryType==2){
             buyerEnquiriesLayout.setVisibility(View.GONE);
             buyerJoinLayout.setVisibility(View.VISIBLE);
            toolbar.setTitle(R.string.buyer_join_detail);
        }
        // Runs after the title is chosen so the toolbar carries the selected detail title.
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow is only enabled when an action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);          // 显示返回按钮
        }
    }

    // 创建菜单选项
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_xunpan_send_detail, menu);
        return true;
    }

    // 菜单选择
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case breaks out and ends in return true, marking the selection as consumed.
        // Only unknown ids go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.inner_mail:                     //店铺信件
                // An empty or null store-owner id cannot be mailed, so only an error toast
                // appears.
                if (StringUtils.isNotEmpty(userId)) {
                    // The store owner is compared with the signed-in member's id, which stops the
                    // user from mailing their own shop.
                    if (userId.equals(LocaleManager.user.getMemberId())) {
                        ToastUtils.showMyToast(EnquiriesSendDetailActivity.this, R.string.not_to_own_shop_mail);
                        break;
                    } else {
                        // The mail screen receives the store owner's id plus the current language
                        // code.
                        Intent mailIntent = new Intent(EnquiriesSendDetailActivity.this, SendInnerMailActivity.class);
                        mailIntent.putExtra("tbMemberId", userId);
                        mailIntent.putExtra("languageCode", LocaleManager.getLanguage());
                        startActivity(mailIntent);
                        break;
                    }
                } else {
                    ToastUtils.showMyToast(EnquiriesSendDetailActivity.this, R.string.error);
                    break;
                }
            case R.id.mail_record:
                if (StringUtils.isNotEmpty(userId)) {
                    // For the mail record the own-shop case shows the generic error toast rather
                    // than the own-shop message.
                    if (userId.equals(LocaleManager.user.getMemberId())) {
                        ToastUtils.showMyToast(EnquiriesSendDetailActivity.this, R.string.error);
                        break;
                    } else {
                        Intent mailIntent = new Intent(EnquiriesSendDetailActivity.this, UserMailBoxTypeActivity.class);
                        // The mailbox screen gets the value 2 as mailBoxType and the store owner's
                        // id as id.
                        mailIntent.putExtra("mailBoxType", 2);
                        mailIntent.putExtra("id", userId);
                        startActivity(mailIntent);
                        break;
                    }
                } else {
                    ToastUtils.showMyToast(EnquiriesSendDetailActivity.this, R.string.error);
                    break;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    /**
     * 店铺信息查询接口
     *
     * @param shopId 店铺ID
     * @param lan    语言代码
     */
    public void loadStoreInfo(String shopId, String lan) {
        // The store id and language code are packed by the NetJson builder into the single
        // parameter string that NetGetRequest sends.
        String params = NetJson.getInstance().start().add("tbStoreId", shopId).add("dataSourceId", lan).end();
        Net.get(new NetGetRequest(ServerUrls.auditStoreByMemberIdAltUrl, params), new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // A malformed body throws here, and the catch below turns that into a no-data
                    // toast.
                    JSONObject json = JSONObjectInstrumentation.init(result);
                    String code = json.getString("code");
                    // Only the code "000000" counts as success; any other code leaves the store
                    // views untouched and shows no-data.
                    if (code.equals("000000")) {
                        JSONObject storeObject = json.getJSONObject("ret");
                        // tryGetString falls back to "" for each field, so a missing key shows an
                        // empty TextView rather than failing.
                        String sellUserName = StringUtils.tryGetString(storeObject, "loveStoreName", "");     //公司名称
                        String area = StringUtils.tryGetString(storeObject, "address", "");                   //所在地区
                        String business = StringUtils.tryGetString(storeObject, "teIndustryId", "");          //主营行业
                        String businessType = StringUtils.tryGetString(storeObject, "businessModel", "");    //经营模式
                        String registFund = StringUtils.tryGetString(storeObject, "regCapital", "");         //注册资金
                        String boss = StringUtils.tryGetString(storeObject, "legalCorp", "");                //公司法人
                        String size = StringUtils.tryGetString(storeObject, "teCompanyScopeId", "");         //公司规模
                        String website = StringUtils.tryGetString(storeObject, "homePage", "");              //公司网址
                        String contactStyle = StringUtils.tryGetString(storeObject, "contactTel", "");       //联系方式
                        // "address" is read a second time, so the area view and the
                        // company-address view show the same value.
                        String companyAddress = StringUtils.tryGetString(storeObject, "address", "");        //公司地址
                        sellUserNameView.setText(sellUserName);
                        areaView.setText(area);
                        businessView.setText(business);
                        businessTypeView.setText(businessType);
                        registFundView.setText(registFund);
                        bossView.setText(boss);
                        sizeView.setText(size);
                        websiteView.setText(website);
                        contactStyleView.setText(contactStyle);
                        companyAddressView.setText(companyAddress);
                    } else {
                        ToastUtils.showMyToast(EnquiriesSendDetailActivity.this, R.string.no_data);
                    }
                } catch (Exception e) {
                    ToastUtils.showMyToast(EnquiriesSendDetailActivity.this, R.string.no_data);
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // Covers transport-level failures; the response body is never parsed on this path.
                ToastUtils.showMyToast(EnquiriesSendDetailActivity.this, R.string.load_fail);
            }
        });
    }

    /**
     * 询盘求购获取接口
     *
     * @param id  询盘求购ID
     * @param lan 语言代码
     */
    public void loadInquiryDetail(String id, String lan) {
        // buyUserId is the signed-in user's userId from LocaleManager, not the store owner's id
        // held in the userId field.
        String params = NetJson.getInstance().start().add("id", id).add("inquiryType", inquiryType).add("buyUserId", LocaleManager.user.userId).add("dataSourceId", lan).end();
        Net.get(new NetGetRequest(ServerUrls.inquiryQueryUrl, params), new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = JSONObjectInstrumentation.init(result);
                    String code = json.getString("code");
                    if (code.equals("000000")) {
                        JSONObject detailObject = json.getJSONObject("ret");
                        // Only 0 selects the inquiry fields; 2 and every other value fall into the
                        // purchase-request branch.
                        if (inquiryType==0){  //询盘详情
                            String sellerName = StringUtils.tryGetString(detailObject, "contactPerson", "");
                            String  mobileCountryCode=StringUtils.tryGetString(detailObject,"mobileCountryCode", "");
                            // With a country code the mobile text becomes code + "-" + number,
                            // e.g. "86" and "12345" give "86-12345"; with none, only the number
                            // shows.
                            if (mobileCountryCode.equals("")){
                                mobileNumberView.setText(StringUtils.tryGetString(detailObject,"mobileNumber", ""));      //移动电话
                            }else {
                                mobileNumberView.setText(mobileCountryCode+"-"+StringUtils.tryGetString(detailObject,"mobileNumber", ""));
                            }
                            String telCountyCode=StringUtils.tryGetString(detailObject, "telCountryCode", "");
                            String url=StringUtils.tryGetString(detailObject,"cityCode", "");
                            String  telNumber=StringUtils.tryGetString(detailObject,"telNumber", "");
                            // The phone text is built in two steps. First an optional city code is
                            // prefixed, then an optional country code, each joined with "-".
                            // phoneView is set several times, and only the last setText counts.
                            if (url.equals("")){
                                phoneView.setText(telNumber);        //电话
                           }else {
                                telNumber=url+"-"+StringUtils.tryGetString(detailObject,"telNumber", "");
                                phoneView.setText(telNumber);        //电话
                            }
                            // Worked example: country "1", city "20", number "555" gives
                            // "1-20-555". With an empty city code the result is "1-555". With both
                            // codes empty it is just "555".
                            if (telCountyCode.equals("")){
                               phoneView.setText(telNumber);
                            }else {
                                phoneView.setText(telCountyCode+"-"+telNumber);
                            }
                            String email = StringUtils.tryGetString(detailObject, "email", "");         //邮箱
                            String orderQuantity = StringUtils.tryGetString(detailObject, "buyNum", "");
                            orderQuantityView.setText(orderQuantity);        //订购数量
                            String instruction = StringUtils.tryGetString(detailObject, "purchaseDesc", "");
                            instructionView.setText(instruction);     //说明
                            contactPersonView.setText(sellerName);
                            emailView.setText(email);
                        }else {
                            // getInt throws when "flag" is missing or not numeric. The catch then
                            // shows no-data and leaves every later field of this branch unset.
                            int flag=detailObject.getInt("flag");
                            // Only 1 shows the company label; any other number shows the person
                            // label.
                            if (flag==1){
                                companyOrPersonView.setText(R.string.company);
                            }else {
                                companyOrPersonView.setText(R.string.person);
                            }
                            String companyName=StringUtils.tryGetString(detailObject,"companyName","");
                            String companyUrl=StringUtils.tryGetString(detailObject,"companyUrl","");
                            String companyAdress=StringUtils.tryGetString(detailObject,"companyAddress","");
                            // This is the same mobile formatting as the inquiry branch, but it
                            // writes to mobilePhoneView.
                            String  mobileCountryCode=StringUtils.tryGetString(detailObject,"mobileCountryCode", "");
                            if (mobileCountryCode.equals("")){
                                mobilePhoneView.setText(StringUtils.tryGetString(detailObject,"mobileNumber", ""));      //移动电话
                            }else {
                                mobilePhoneView.setText(mobileCountryCode+"-"+StringUtils.tryGetString(detailObject,"mobileNumber", ""));
                            }
                            String telCountyCode=StringUtils.tryGetString(detailObject, "telCountryCode", "");
                            String url=StringUtils.tryGetString(detailObject,"cityCode", "");
                            String telNumber=StringUtils.tryGetString(detailObject,"telNumber", "");
                            // Here telNumber accumulates the prefixes in place. For example, city
                            // "20" and number "555" give "20-555", and then country "1" gives
                            // "1-20-555".
                            if (url.equals("")){
                                telNumberView.setText(telNumber);        //电话
                            }else {
                                telNumber=url+"-"+telNumber;
                                telNumberView.setText(telNumber);        //电话
                            }
                            // The last setText holds the full composed number, so the earlier
                            // calls in this block are overwritten.
                            if (telCountyCode.equals("")){
                                telNumberView.setText(telNumber);
                            }else {
                                telNumber=telCountyCode+"-"+telNumber;
                                telNumberView.setText(telNumber);
                            }
                            companyNameView.setText(companyName);
                            companyUrlView.setText(companyUrl);
                            companyLocationView.setText(companyAdress);
                            // The email key is the same one the inquiry branch reads, but here it
                            // is shown in sellerEmailView.
                            String sellerEmail = StringUtils.tryGetString(detailObject, "email", "");
                            String messageTitle = StringUtils.tryGetString(detailObject, "leaveTitle", "");   //留言标题
                            String messageContent = StringUtils.tryGetString(detailObject, "leaveContent", "");  //留言内容
                            sellerEmailView.setText(sellerEmail);
                            messageTitleView.setText(messageTitle);
                            messageContentView.setText(messageContent);
                        }
                    } else {
                        // A non-success code leaves whichever detail layout is visible empty and
                        // shows no-data.
                        ToastUtils.showMyToast(EnquiriesSendDetailActivity.this, R.string.no_data);
                    }
                } catch (Exception e) {
                    // This covers parse failures and the getInt failure on "flag". Views filled
                    // before the exception keep their text.
                    ToastUtils.showMyToast(EnquiriesSendDetailActivity.this, R.string.no_data);
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure shows load-fail, and the detail views keep their layout
                // defaults.
                ToastUtils.showMyToast(EnquiriesSendDetailActivity.this, R.string.load_fail);
            }
        });
    }
}
