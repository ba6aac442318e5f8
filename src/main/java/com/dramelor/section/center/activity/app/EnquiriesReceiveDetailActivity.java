/*
 * Shows the detail of one inquiry whose id, product id, title, dates, counterpart user id and
 * integer inquiryType arrive as Intent extras. onCreate calls setupViews, which binds the
 * annotated views, reads the extras and starts two asynchronous requests: a total count and the
 * inquiry detail. Their callbacks later write into the bound TextViews. Meanwhile setupViews fills
 * the header from the extras and, for type 0 or type 2, switches which layouts and which toolbar
 * title are shown. The stored inquiryType and userId fields are read again by the options menu and
 * by the detail callback, so setupViews must run before either of them.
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

import java.util.List;

import org.json.JSONObject;

/**
 * The fields marked ViewInject stay null until InjectUtil.injectView runs in setupViews, so any
 * code that touches them must run after that call.
 */
public class EnquiriesReceiveDetailActivity extends BaseAppCompatActivity {
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    private PopupWindow popupWindow;
    private EnquiryListAdapter adapter;
    private List<String> items;
    @ViewInject(viewId = R.id.te_tv_title)
    TextView titleText;
    @ViewInject(viewId = R.id.te_createTime)
    TextView createTimeText;
    @ViewInject(viewId = R.id.te_endTime)
    TextView endTimeText;
    @ViewInject(viewId = R.id.tv_receive)
    TextView receiveText;
    @ViewInject(viewId = R.id.tv_joinin)
    TextView joinInText;
    @ViewInject(viewId = R.id.te_buyUserName)
    TextView buyUserNameText;
    @ViewInject(viewId = R.id.te_linkman)
    TextView linkmanText;
    @ViewInject(viewId = R.id.te_email)
    TextView emailText;
    @ViewInject(viewId = R.id.te_mobile_phone)
    TextView mobilePhoneText;
    @ViewInject(viewId = R.id.te_phoneNumber)
    TextView phoneNumberText;
    @ViewInject(viewId = R.id.te_purcharse)
    TextView purchaseText;
    @ViewInject(viewId = R.id.te_enquiries_buy_introduce)
    TextView introduceText;
    @ViewInject(viewId = R.id.ssddsdssss)
    LinearLayout enquiryLayout;
    @ViewInject(viewId = R.id.tv_receive_buyername)
    TextView buyerNameText;
    @ViewInject(viewId = R.id.te_company_or_person)
    TextView companyOrPersonText;
    @ViewInject(viewId = R.id.te_company_name)
    TextView companyNameText;
    @ViewInject(viewId = R.id.te_company_url)
    TextView companyUrlText;
    @ViewInject(viewId = R.id.te_company_adress)
    TextView companyAddressText;
    @ViewInject(viewId = R.id.te_mobile_phone_s)
    TextView sellerMobileText;
    @ViewInject(viewId = R.id.te_telnumber)
    TextView sellerPhoneText;
    @ViewInject(viewId = R.id.te_email_s)
    TextView sellerEmailText;
    @ViewInject(viewId = R.id.te_message_title)
    TextView messageTitleText;
    @ViewInject(viewId = R.id.te_message_content)
    TextView messageContentText;
    @ViewInject(viewId = R.id.sellerjoin_in)
    LinearLayout sellerJoinInLayout;
    @ViewInject(viewId = R.id.sellerenquiries)
    LinearLayout sellerEnquiriesLayout;

    /**
     * Defaults to 0 when the extra is missing. The value is sent to the server and also read later
     * by onCreateOptionsMenu, onOptionsItemSelected and the detail callback.
     */
    private int inquiryType;   //判断是收到的询盘还是参加的询盘
    /**
     * This is the inquiry's counterpart user. The menu compares it with the logged-in user's id
     * before opening any mail screen.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to exist before setupViews, because view injection looks the
        // annotated ids up in this layout.
        setContentView(R.layout.usercenter_enquiries_receive_detail);
        setupViews();
    }

    public void setupViews() {
        // This must come first; every setText and setVisibility call below relies on the fields it
        // fills.
        InjectUtil.injectView(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String createTime = intent.getStringExtra("createTime");
        String endTime = intent.getStringExtra("endTime");
        String productId = intent.getStringExtra("productId");
        String id = intent.getStringExtra("id");
        inquiryType = intent.getIntExtra("inquiryType", 0);
        userId = intent.getStringExtra("userId");
        // Both loads are asynchronous, so the header text and placeholder counts set below usually
        // appear before either response arrives. The count call passes the local value, which is
        // the same as the field set just above.
        loadEnquiryCount(productId, inquiryType);
        loadEnquiryDetail(id);
        titleText.setText(title);
        createTimeText.setText(createTime);
        endTimeText.setText(endTime);
        // Only 0 and 2 are handled. Any other value leaves the layout visibilities and the toolbar
        // title as the XML defines them. Type 2 does not touch enquiryLayout.
        if (inquiryType == 0) {
            joinInText.setVisibility(View.GONE);
            receiveText.setVisibility(View.VISIBLE);
            sellerJoinInLayout.setVisibility(View.GONE);
            sellerEnquiriesLayout.setVisibility(View.VISIBLE);
            enquiryLayout.setVisibility(View.GONE);
            toolbar.setTitle(R.string.seller_detail);
        } else if (inquiryType == 2) {
            joinInText.setVisibility(View.VISIBLE);
            receiveText.setVisibility(View.GONE);
            sellerJoinInLayout.setVisibility(View.VISIBLE);
            sellerEnquiriesLayout.setVisibility(View.GONE);
            toolbar.setTitle(R.string.seller_join_detail);
        }
        // Both counters start at "0" until loadEnquiryCount's callback replaces them. Both are
        // always set, because which one is visible depends on the mode chosen above.
        receiveText.setText(StringUtils.setRed(this, R.string.receive, "0"));
        joinInText.setText(StringUtils.setRed(this, R.string.joinin, "0"));
        // The toolbar title is set before the toolbar becomes the action bar, so the mode-specific
        // title is the one displayed.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_xunpan_receive_detail, menu);
        // The same menu item is relabelled per mode. For any type other than 0 or 2 it keeps its
        // title from the menu resource.
        if (inquiryType == 0) {
            menu.findItem(R.id.receive).setTitle(R.string.view_history_enquiry);
        }
        if (inquiryType == 2) {
            menu.findItem(R.id.receive).setTitle(R.string.view_history_join);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.receive:
                // The search screen receives the inquiry title as its keyword. Type 0 is passed on
                // as 1 and every other type unchanged, so 0 becomes 1 and 2 stays 2.
                Intent intent = new Intent(this, SearchAfterEnqiriesReceiveActivity.class);
                intent.putExtra("keyWord", titleText.getText().toString().trim());
                intent.putExtra("inquiryType", inquiryType == 0 ? 1 : inquiryType);
                // The same intent is both returned to the caller as the result and started
                // directly, and then this screen closes.
                setResult(RESULT_OK, intent);
                startActivity(intent);
                finish();
                break;
            case R.id.mail_record:
                // Three outcomes are possible. An empty or null userId shows an error toast. The
                // logged-in user's own id shows the same toast. Any other id opens the mailbox
                // screen with type 2 for that user.
                if (StringUtils.isNotEmpty(userId)) {
                    if (userId.equals(LocaleManager.user.getUserId())) {
                        ToastUtils.showMyToast(this, R.string.error);
                    } else {
                        Intent intent1 = new Intent(this, UserMailBoxTypeActivity.class);
                        intent1.putExtra("mailBoxType", 2);
                        intent1.putExtra("id", userId);
                        startActivity(intent1);
                    }

                } else {
                    ToastUtils.showMyToast(this, R.string.error);
                }
                break;
            case R.id.inner_mail:
                // This uses the same guard as the mailbox action, but one's own id gets a specific
                // toast instead of the generic error.
                if (StringUtils.isNotEmpty(userId)) {
                    if (userId.equals(LocaleManager.user.getUserId())) {
                        ToastUtils.showMyToast(this, R.string.not_to_own_shop_mail);
                    } else {
                        Intent intent1 = new Intent(this, SendInnerMailActivity.class);
                        intent1.putExtra("tbMemberId", userId);
                        intent1.putExtra("languageCode", LocaleManager.getLanguage());
                        startActivity(intent1);
                    }

                } else {
                    ToastUtils.showMyToast(this, R.string.error);
                }
                break;
            default:
                // Unhandled items are passed to the superclass, and its return value is kept.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /*
     收到的询盘总数量
     */
    public void loadEnquiryCount(String productId, int inquiryType) {
        // The request asks for page 1 with size 10, filtered by the logged-in seller, the product
        // and the type, but only ret.total is read. The page size therefore does not limit the
        // count shown.
        String requestJson = NetJson.getInstance().start().add("pn", 1).add("ps", 10).add("sellUserId", LocaleManager.user.getUserId())
                .add("productId", productId).add("inquiryType", inquiryType).add("dataSourceId", LocaleManager.getLanguage()).end();
        Net.get(new NetGetRequest(ServerUrls.inquiryQueryPageBothUrl, requestJson), new NetCallback() {
            @Override
            public void onResult(final String json) {
                try {
                    JSONObject jsonObject = JSONObjectInstrumentation.init(json);
                    // Only the code "000000" counts as success. Any other code, a missing key (a
                    // JSONException, caught below) or a network failure shows the no_data toast
                    // and leaves both counters at "0".
                    if (jsonObject.getString("code").equals("000000")) {
                        JSONObject object = jsonObject.getJSONObject("ret");
                        // The one total is written into both counters. For example, a total of "7"
                        // makes both the received and the joined label show 7 highlighted by
                        // setRed. Only the view visible in the current mode is actually seen.
                        String total = object.getString("total");
                        receiveText.setText(StringUtils.setRed
                                (EnquiriesReceiveDetailActivity.this, R.string.receive, total));
                        joinInText.setText(StringUtils.setRed
                                (EnquiriesReceiveDetailActivity.this, R.string.joinin, total));
                    } else {
                        ToastUtils.showMyToast(EnquiriesReceiveDetailActivity.this, R.string.no_data);
                    }
                } catch (Exception e) {
                    ToastUtils.showMyToast(EnquiriesReceiveDetailActivity.this, R.string.no_data);
                }
            }

            @Override
            public void onFailure(final HttpException e, final String s) {
                ToastUtils.showMyToast(EnquiriesReceiveDetailActivity.this, R.string.no_data);
            }
        });
    }

    /*
    加载用户详情
     */
    public void loadEnquiryDetail(String id) {
        // This request uses the inquiryType field rather than a parameter, so that field must
        // already be set. It also reads the user's userId field directly, where the count request
        // calls getUserId().
        String requestJson = NetJson.getInstance().start().add("id", id).add("inquiryType", inquiryType)
                .add("sellUserId", LocaleManager.user.userId).add("dataSourceId", LocaleManager.getLanguage()).end();
        Net.get(new NetGetRequest(ServerUrls.inquiryQueryUrl, requestJson), new NetCallback() {
            @Override
            public void onResult(final String json) {
                try {
                    JSONObject jsonObject = JSONObjectInstrumentation.init(json);
                    if (jsonObject.getString("code").equals("000000")) {
                        JSONObject returnObj = jsonObject.getJSONObject("ret");
                        // Type 0 fills the buyer block. Every other type, including 2, falls to
                        // the seller and join block below.
                        if (inquiryType == 0) {
                            buyUserNameText.setText(StringUtils.tryGetString(returnObj, "buyUserName", ""));
                            linkmanText.setText(StringUtils.tryGetString(returnObj, "contactPerson", ""));
                            emailText.setText(StringUtils.tryGetString(returnObj, "email", ""));
                            // A country code, when present, is prefixed with a hyphen. For
                            // example, "44" and "12345" give "44-12345", and an empty code shows
                            // just "12345".
                            String mobileCountryCode = StringUtils.tryGetString(returnObj, "mobileCountryCode", "");
                            if (mobileCountryCode.equals("")) {
                                mobilePhoneText.setText(StringUtils.tryGetString(returnObj, "mobileNumber", ""));
                            } else {
                                mobilePhoneText.setText(mobileCountryCode + "-" + StringUtils.tryGetString(returnObj, "mobileNumber", ""));
                            }
                            // The landline is built in two passes, and the last setText wins.
                            // First the city code is prepended to telNumber, then the country code
                            // is prepended to that result. For example, country "44", city "20"
                            // and number "1234" give "44-20-1234". An empty city code gives
                            // "44-1234", and both empty gives "1234".
                            String telCountryCode = StringUtils.tryGetString(returnObj, "telCountryCode", "");
                            String cityCode = StringUtils.tryGetString(returnObj, "cityCode", "");
                            String telNumber = StringUtils.tryGetString(returnObj, "telNumber", "");
                            if (cityCode.equals("")) {
                                phoneNumberText.setText(telNumber);
                            } else {
                                telNumber = cityCode + "-" + telNumber;
                                phoneNumberText.setText(telNumber);
                            }
                            if (telCountryCode.equals("")) {
                                phoneNumberText.setText(telNumber);
                            } else {
                                phoneNumberText.setText(telCountryCode + "-" + telNumber);
                            }
                            // Missing keys read by tryGetString fall back to an empty string, so
                            // absent fields show as blank rather than failing.
                            purchaseText.setText(StringUtils.tryGetString(returnObj, "buyNum", ""));
                            introduceText.setText(StringUtils.tryGetString(returnObj, "purchaseDesc", ""));
                        } else {
                            buyerNameText.setText(StringUtils.tryGetString(returnObj, "buyUserName", ""));
                            // Unlike the tryGetString reads, getInt throws when "flag" is absent
                            // or not a number. The catch then shows no_data, and the buyer name
                            // set above stays on screen while the later fields stay blank. A flag
                            // of 1 shows company, and any other number shows person.
                            if (returnObj.getInt("flag") == 1) {
                                companyOrPersonText.setText(R.string.company);
                            } else {
                                companyOrPersonText.setText(R.string.person);
                            }
                            companyNameText.setText(StringUtils.tryGetString(returnObj, "companyName", ""));
                            companyUrlText.setText(StringUtils.tryGetString(returnObj, "companyUrl", ""));
                            companyAddressText.setText(StringUtils.tryGetString(returnObj, "companyAddress", ""));
                            String mobileCountryCode = StringUtils.tryGetString(returnObj, "mobileCountryCode", "");
                            if (mobileCountryCode.equals("")) {
                                sellerMobileText.setText(StringUtils.tryGetString(returnObj, "mobileNumber", ""));
                            } else {
                                sellerMobileText.setText(mobileCountryCode + "-" + StringUtils.tryGetString(returnObj, "mobileNumber", ""));
                            }
                            String telCountryCode = StringUtils.tryGetString(returnObj, "telCountryCode", "");
                            String cityCode = StringUtils.tryGetString(returnObj, "cityCode", "");
                            String telNumber = StringUtils.tryGetString(returnObj, "telNumber", "");
                            // The phone is assembled exactly as in the buyer branch: city code
                            // first, then country code, with the final setText deciding what is
                            // displayed.
                            if (cityCode.equals("")) {
                                sellerPhoneText.setText(telNumber);
                            } else {
                                telNumber = cityCode + "-" + telNumber;
                                sellerPhoneText.setText(telNumber);
                            }
                            if (telCountryCode.equals("")) {
                                sellerPhoneText.setText(telNumber);
                            } else {
                                sellerPhoneText.setText(telCountryCode + "-" + telNumber);
                            }
                            sellerEmailText.setText(StringUtils.tryGetString(returnObj, "email", ""));
                            messageTitleText.setText(StringUtils.tryGetString(returnObj, "leaveTitle", ""));
                            messageContentText.setText(StringUtils.tryGetString(returnObj, "leaveContent", ""));
                        }
                    } else {
                        // A response with any code other than "000000" leaves every detail field
                        // at its layout default and shows a toast.
                        ToastUtils.showMyToast(EnquiriesReceiveDetailActivity.this, R.string.no_data);
                    }
                } catch (Exception e) {
                    ToastUtils.showMyToast(EnquiriesReceiveDetailActivity.this, R.string.no_data);
                }
            }

            @Override
            public void onFailure(final HttpException e, final String s) {
                // A transport failure is handled the same way as a bad response code: a no_data
                // toast and no field changes.
                ToastUtils.showMyToast(EnquiriesReceiveDetailActivity.this, R.string.no_data);
            }
        });
    }
}
