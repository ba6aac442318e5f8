/*
 * Shows how many purchase requests the current user has in each status and opens a list of those
 * entries. initViews calls loadCounts, which queries with classifyType "3", the language taken
 * from LocaleManager as dataSourceId, and the user's id. Each row of the reply's "ret" array
 * updates one status label and its count field and makes that label clickable. onClick opens
 * PurchaseManagementIListActivity only for a status whose count is above zero, passing the
 * matching request constant as the "key" extra. A RESULT_OK coming back from that list reloads the
 * counts, and any failure replaces the data layout with the no-data layout.
 */
package com.dramelor.section.center.activity.seekbuy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.dramelor.common.util.UIUtils;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One click listener serves every status label; onClick tells them apart by view id.
 */
public class PurchaseManagementActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * 已发布Intent requestCode值
     */
    public static final int REQUEST_POSTED = 1001;
    /**
     * In onClick each constant is passed both as the "key" extra and as the request code of the
     * matching label.
     */
    public static final int REQUEST_RESERVED = 1002;
    public static final int REQUEST_UNPASS_CHECK = 1003;
    public static final int REQUEST_CHECKING = 1004;
    public static final int REQUEST_EXPIRED = 1005;
    public static final int REQUEST_CLOSED = 1006;
    public static final int REQUEST_FORCED_CLOSED = 1007;

    @ViewInject(viewId = R.id.common_toolbar)
    Toolbar toolbar;
    @ViewInject(viewId = R.id.posted_in_buy)
    TextView postedText;
    @ViewInject(viewId = R.id.unpass_check_join)
    TextView unpassText;
    @ViewInject(viewId = R.id.checking_join)
    TextView checkingText;
    @ViewInject(viewId = R.id.expired_buy)
    TextView expiredText;
    @ViewInject(viewId = R.id.closed_buy)
    TextView closedText;
    @ViewInject(viewId = R.id.forced_closed_buy)
    TextView forcedClosedText;
    @ViewInject(viewId = R.id.onbilut_buy)
    TextView onbilutText;
    @ViewInject(viewId = R.id.data_ll)
    LinearLayout dataLayout;
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;

    /**
     * Read once when the activity is constructed, so a language change made later is not seen by
     * this instance; it is also passed to the list screen as the "language" extra.
     */
    private String dataSourceId = LocaleManager.getLanguage();
    /**
     * The counts hold the numbers from the last successful load; onClick reads them to decide
     * between opening a list and showing the no_data toast.
     */
    private int postedCount = 0;
    private int pedingCount = 0;
    private int unpassCount = 0;
    private int checkingCount = 0;
    private int expiredCount = 0;
    private int closedCount = 0;
    private int forcedClosedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_releasing_seekbuy_list);
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        // Injection happens here, before the toolbar and labels are first used.
        InjectUtil.injectView(this);
        toolbar.setTitle(R.string.purchase_management);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // This label is always hidden on this screen.
        onbilutText.setVisibility(View.GONE);
        loadCounts();
    }

    /**
     * 读取各种状态对应的求购信息数据条数
     */
    public void loadCounts() {

        // The query asks for counts grouped by status for the logged-in user, so
        // LocaleManager.user must be set before this runs.
        String data = NetJson.getInstance().start()
                .add("classifyType", "3")
                .add("dataSourceId", dataSourceId)
                .add("createPerson", LocaleManager.user.getUserId())
                .end();

        // The callback updates fields and views directly, so a late reply writes into this
        // activity even after another reload has started.
        Net.get(new NetGetRequest(ServerUrls.mjbQueryCountListUrl, data), new NetCallback() {

            @Override
            public void onResult(String result) {
                try {
                    JSONObject re = new JSONObject(result);
                    String code = re.getString("code");
                    // A reply whose code is not "000000" leaves the counts, labels and layouts
                    // exactly as they were.
                    if (code.equals("000000")) {
                        JSONArray array = re.getJSONArray("ret");
                        // Only a non-empty array resets every count and label to 0 first, so
                        // statuses missing from the reply show 0; an empty array keeps the
                        // previous values. Click listeners from earlier loads stay attached, but
                        // onClick checks the reset counts.
                        if (array.length() > 0) {
                            postedCount = unpassCount = checkingCount = expiredCount = closedCount = forcedClosedCount = 0;
                            postedText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.posted_in_buy, "0"));
                            unpassText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.unpass_examined_buy, "0"));
                            checkingText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.examined_buy, "0"));
                            expiredText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.expired_buy, "0"));
                            closedText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.closed_buy, "0"));
                            forcedClosedText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.forced_closed_buy, "0"));
                            // Rows are applied in order, so a later row with the same status
                            // overwrites an earlier one.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject ret = array.getJSONObject(i);
                                // A row without a "status" field is treated as "-1" and handled by
                                // the audit branch below.
                                String status = StringUtils.tryGetString(ret, "status", "-1");
                                if(status.equals("0")) {
                                    // 已发布
                                    postedText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.posted_in_buy, ret.getString("count")));
                                    // The label shows the raw "count" string while the field
                                    // stores it as an int; a non-numeric count makes getInt throw,
                                    // which ends in onFailure.
                                    postedCount = ret.getInt("count");
                                    postedText.setOnClickListener(PurchaseManagementActivity.this);
                                }
                                if(status.equals("-1")) {
                                    // status is replaced by the audit status here (default "0"),
                                    // so the checks that follow compare the audit value; e.g. an
                                    // auditStatus of "4" would also fill the checking label.
                                    status = StringUtils.tryGetString(ret, "auditStatus", "0");
                                    // Only this exact audit literal counts as a failed review.
                                    if(status.equals("不通过")) {
                                        // 未通过审核
                                        unpassText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.unpass_examined_buy, ret.getString("count")));
                                        unpassCount = ret.getInt("count");
                                        unpassText.setOnClickListener(PurchaseManagementActivity.this);
                                    }
                                }
                                if(status.equals("4")) {
                                    // 审核中
                                    checkingText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.examined_buy, ret.getString("count")));
                                    checkingCount = ret.getInt("count");
                                    checkingText.setOnClickListener(PurchaseManagementActivity.this);
                                }
                                if(status.equals("3")) {
                                    // 已过期
                                    expiredText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.expired_buy, ret.getString("count")));
                                    expiredCount = ret.getInt("count");
                                    expiredText.setOnClickListener(PurchaseManagementActivity.this);
                                }
                                if(status.equals("1")) {
                                    // 已关闭
                                    closedText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.closed_buy, ret.getString("count")));
                                    closedCount = ret.getInt("count");
                                    closedText.setOnClickListener(PurchaseManagementActivity.this);
                                }
                                if(status.equals("2")) {
                                    // 已下架
                                    forcedClosedText.setText(StringUtils.setRed(PurchaseManagementActivity.this, R.string.forced_closed_buy, ret.getString("count")));
                                    forcedClosedCount = ret.getInt("count");
                                    forcedClosedText.setOnClickListener(PurchaseManagementActivity.this);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(new HttpException(" "), "");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failure shows the no-data layout; success never switches it back, so only a new
                // activity shows the data layout again.
                noDataLayout.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child list returning RESULT_OK triggers a full reload, whatever the request code.
        // Statuses missing from a non-empty new reply are shown with a count of 0.
        if (resultCode == RESULT_OK) {
            loadCounts();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for clicks that show the no_data toast or hit the default case.
        Intent intent = null;
        switch (v.getId()) {
            // 已发布的在卖求购
            case R.id.posted_in_buy:
                // A count of 0, which is also the value before the first load finishes, shows the
                // no_data toast instead of opening an empty list.
                if (postedCount > 0) {
                    intent = new Intent(PurchaseManagementActivity.this, PurchaseManagementIListActivity.class);
                    intent.putExtra("key", REQUEST_POSTED);
                    intent.putExtra("language", dataSourceId);
                    // The list title comes from resources; the request code tells the list screen
                    // which status to load.
                    intent.putExtra("title", UIUtils.getString(R.string.posted_in_buy_title));
                    startActivityForResult(intent, REQUEST_POSTED);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            // 未过审的求购
            case R.id.unpass_check_join:
                // Same guard and extras as above, for rows whose audit status marked them as not
                // passed.
                if (unpassCount > 0) {
                    intent = new Intent(PurchaseManagementActivity.this, PurchaseManagementIListActivity.class);
                    intent.putExtra("key", REQUEST_UNPASS_CHECK);
                    intent.putExtra("language", dataSourceId);
                    intent.putExtra("title", UIUtils.getString(R.string.unpass_examined_buy_title));
                    startActivityForResult(intent, REQUEST_UNPASS_CHECK);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            // 已过审的求购
            case R.id.checking_join:
                // Opened with REQUEST_CHECKING, filled from rows whose status is "4".
                if (checkingCount > 0) {
                    intent = new Intent(PurchaseManagementActivity.this, PurchaseManagementIListActivity.class);
                    intent.putExtra("key", REQUEST_CHECKING);
                    intent.putExtra("language", dataSourceId);
                    intent.putExtra("title", UIUtils.getString(R.string.examining_buy_title));
                    startActivityForResult(intent, REQUEST_CHECKING);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            // 已过期的在卖求购
            case R.id.expired_buy:
                // Opened with REQUEST_EXPIRED, filled from rows whose status is "3".
                if (expiredCount > 0) {
                    intent = new Intent(PurchaseManagementActivity.this, PurchaseManagementIListActivity.class);
                    intent.putExtra("key", REQUEST_EXPIRED);
                    intent.putExtra("language", dataSourceId);
                    intent.putExtra("title", UIUtils.getString(R.string.expired_buy_title));
                    startActivityForResult(intent, REQUEST_EXPIRED);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            // 手动关闭的在卖求购
            case R.id.closed_buy:
                // Opened with REQUEST_CLOSED, filled from rows whose status is "1".
                if (closedCount > 0) {
                    intent = new Intent(PurchaseManagementActivity.this, PurchaseManagementIListActivity.class);
                    intent.putExtra("key", REQUEST_CLOSED);
                    intent.putExtra("language", dataSourceId);
                    intent.putExtra("title", UIUtils.getString(R.string.closed_buy_title));
                    startActivityForResult(intent, REQUEST_CLOSED);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            // 强制下架的在卖求购
            case R.id.forced_closed_buy:
                // Opened with REQUEST_FORCED_CLOSED, filled from rows whose status is "2".
                if (forcedClosedCount > 0) {
                    intent = new Intent(PurchaseManagementActivity.this, PurchaseManagementIListActivity.class);
                    intent.putExtra("key", REQUEST_FORCED_CLOSED);
                    intent.putExtra("language", dataSourceId);
                    intent.putExtra("title", UIUtils.getString(R.string.forced_closed_buy_title));
                    startActivityForResult(intent, REQUEST_FORCED_CLOSED);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            default:
                break;
        }
    }
}
