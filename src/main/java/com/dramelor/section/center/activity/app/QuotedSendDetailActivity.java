/*
 * Shows the detail of a quote the current user sent. The title, creation time and end time come
 * straight from the launching Intent. The buyer name, product title, price and message come from
 * one GET to offerQueryUrl, keyed by the quote id and the logged-in user as sellUserId. initViews
 * binds the views, sets the toolbar and stores the userId that the options menu later uses to open
 * inner mail or the mail record for that shop.
 */
package com.dramelor.section.center.activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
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
import com.dramelor.common.util.MyTimeUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.section.center.activity.mail.SendInnerMailActivity;
import com.dramelor.section.center.activity.mail.UserMailBoxTypeActivity;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

/**
 * @describe 发出的报价详情
 */
public class QuotedSendDetailActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.tv_title)
    TextView titleView;

    @ViewInject(viewId = R.id.createTime)
    TextView createTimeView;

    @ViewInject(viewId = R.id.endTime)
    TextView endTimeView;

    @ViewInject(viewId = R.id.buyer)
    TextView buyerView;

    @ViewInject(viewId = R.id.product_title)
    TextView productTitleView;

    @ViewInject(viewId = R.id.price)
    TextView priceView;

    @ViewInject(viewId = R.id.msgtitle)
    TextView msgTitleView;

    @ViewInject(viewId = R.id.msg)
    TextView msgView;

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;

    /**
     * 商铺的id
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_quoted_send_detail_activity);
        initViews();

    }

    public void initViews() {
        // Must run before the toolbar and text views below are used, since they are @ViewInject
        // fields bound by this call.
        InjectUtil.injectView(this);

        toolbar.setTitle(R.string.seller_queted_detail);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        // Kept in a field for onOptionsItemSelected; it is null if the Intent lacks the extra,
        // which the menu checks catch with isNotEmpty.
        userId = intent.getStringExtra("userId");

        titleView.setText(intent.getStringExtra("title"));
        createTimeView.setText(MyTimeUtils.formatTime(intent
                .getStringExtra("createTime")));
        endTimeView
                .setText(MyTimeUtils.formatTime(intent.getStringExtra("endTime")));

        // Starts the request and returns; the views filled from the server stay empty until the
        // callback runs.
        loadDetail(id);
    }

    /**
     * 加载报价的详情
     */
    public void loadDetail(String id) {
        // The current user is sent as sellUserId, while the received-quote screen sends buyUserId
        // to the same URL.
        String params = NetJson.getInstance().start().add("id", id)
                .add("sellUserId", LocaleManager.user.userId)
                .add("dataSourceId", LocaleManager.getLanguage()).end();

        Net.get(new NetGetRequest(ServerUrls.offerQueryUrl, params),
                new NetCallback() {

                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject json = JSONObjectInstrumentation.init(result);

                            // If code is not "000000", nothing is written and no toast is shown,
                            // so the server-filled views stay as they were.
                            if (json.getString("code").equals("000000")) {
                                JSONObject resultjson = json.getJSONObject("ret");

                                buyerView.setText(StringUtils.tryGetString(resultjson, "buyUserName", "")); // 买家
                                productTitleView.setText(StringUtils.tryGetString(resultjson,
                                        "title", "")); // 标题
                                // Same price format as on the received screen: currency remark,
                                // price, "/" and unit, e.g. "$5/kg".
                                priceView.setText(StringUtils.tryGetString(resultjson,
                                        "currencyRemark", "")
                                        + StringUtils.tryGetString(resultjson, "price", "") + "/"+
                                StringUtils.tryGetString(resultjson, "unitName","")); // 价格
                                msgTitleView.setText(StringUtils.tryGetString(resultjson,
                                        "leaveTitle", "")); // 留言标题
                                msgView.setText(StringUtils.tryGetString(resultjson,
                                        "leaveContent", "")); // 内容

                            }
                        } catch (Exception e) {
                            // Reached when the body is not JSON or lacks "code" or "ret".
                            ToastUtils.showMyToast(QuotedSendDetailActivity.this, R.string.no_data);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.showMyToast(QuotedSendDetailActivity.this, R.string.load_fail);

                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_xunpan_send_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.inner_mail:
                if (StringUtils.isNotEmpty(userId)) {
                   // Sending mail to one's own shop is refused with a toast rather than opening
                   // SendInnerMailActivity.
                   if (!userId.equals(LocaleManager.user.getUserId())) {
                    Intent intent = new Intent(QuotedSendDetailActivity.this, SendInnerMailActivity.class);
                    intent.putExtra("tbMemberId", userId);
                    intent.putExtra("languageCode", LocaleManager.getLanguage());
                    startActivity(intent);
                    } else {
                    	ToastUtils.showMyToast(QuotedSendDetailActivity.this, R.string.not_to_own_shop_mail);
					}
                } else {
                    ToastUtils.showMyToast(QuotedSendDetailActivity.this, R.string.error);

                }
                break;
            case R.id.mail_record:
                if (StringUtils.isNotEmpty(userId)) {
                   if (!userId.equals(LocaleManager.user.getUserId())) {
                	// 站内信记录
                   	Intent intent = new Intent(QuotedSendDetailActivity.this, UserMailBoxTypeActivity.class);
                   	// Mailbox type 2 is opened for the shop id; a missing id or the user's own id
                   	// gives the error toast instead.
                   	intent.putExtra("mailBoxType", 2);
           			intent.putExtra("id", userId);
           			startActivity(intent);
                    } else {
                    	ToastUtils.showMyToast(QuotedSendDetailActivity.this, R.string.error);
					}
                } else {
                    ToastUtils.showMyToast(QuotedSendDetailActivity.this, R.string.error);

                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
