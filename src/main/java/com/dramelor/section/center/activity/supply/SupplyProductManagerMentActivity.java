/*
 * Shows the signed-in supplier's product counts for each status and opens a list of the products
 * with the chosen status. onCreate injects the views, sets every label to zero and calls
 * loadStoreInfo. loadStoreInfo looks up the user's store and its language and, on success, hands
 * both to loadProductCounts. That second request fills the labels, the count fields and the click
 * listeners. The progress dialog opened by loadStoreInfo serves both requests and is closed by
 * whichever step ends the chain. onClick reads the count fields to choose between opening
 * SupplyProductListActivity and showing a no-data toast, and any RESULT_OK coming back from that
 * screen runs the whole chain again.
 */
package com.dramelor.section.center.activity.supply;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupplyProductManagerMentActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Opened in loadStoreInfo and dismissed by the callbacks of both requests; loadProductCounts
     * opens no dialog of its own, so it relies on this field having been set first.
     */
    private ProgressDialog progressDialog;

    /**
     * Read once when the activity instance is created, then sent as languageId to the store lookup
     * and passed as the language extra to every list screen, so a locale change while the activity
     * lives is not picked up.
     */
    private String language = LocaleManager.getLanguage();

    @ViewInject(viewId = R.id.common_toolbar)
    Toolbar toolbar;

    @ViewInject(viewId = R.id.supply_on_publish)
    TextView onPublishText;

    /**
     * Each count field is set from the response's count value and read only by onClick: a value of
     * zero or less shows the no-data toast instead of opening the list.
     */
    private int onPublishCount = 0;
    /**
     * Each REQUEST_ constant is used both as the request code and as the key extra, so the list
     * screen learns from key which status to show; onActivityResult does not check which one came
     * back.
     */
    public static final int REQUEST_ON_PUBLISH = 1001;

    public static final int REQUEST_RESERVED = 1002;

    @ViewInject(viewId = R.id.supply_unpass_check)
    TextView unpassCheckText;

    private int unpassCheckCount = 0;
    public static final int REQUEST_UNPASS_CHECK = 1003;

    @ViewInject(viewId = R.id.supply_checking)
    TextView checkingText;

    private int checkingCount = 0;
    public static final int REQUEST_CHECKING = 1004;

    @ViewInject(viewId = R.id.supply_expired)
    TextView expiredText;

    private int expiredCount = 0;
    public static final int REQUEST_EXPIRED = 1005;

    @ViewInject(viewId = R.id.supply_closed)
    TextView closedText;

    private int closedCount = 0;
    public static final int REQUEST_CLOSED = 1006;

    @ViewInject(viewId = R.id.supply_enforce_closed)
    TextView enforceClosedText;

    private int enforceClosedCount = 0;
    public static final int REQUEST_ENFORCE_CLOSED = 1007;


    @ViewInject(viewId = R.id.supply_wait)
    TextView waitText;

    private int waitCount = 0;
    public static final int REQUEST_WAIT = 1008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_product_activity);
        initViews();
    }

    /**
     * Views must be injected before anything else here, since toolbar and the labels stay null
     * until InjectUtil fills them.
     */
    private void initViews() {
        InjectUtil.injectView(this);
        toolbar.setTitle(R.string.supply_comm_product_manage);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Labels read zero while the lookup runs, and no click listeners are attached yet, so a
        // tap before the counts arrive does nothing.
        setCountTexts();

        loadStoreInfo();
    }

    /**
     * Formats each of the seven status labels through StringUtils.setRed with its own string
     * resource and the count "0".
     */
    private void setCountTexts() {
        onPublishText.setText(StringUtils.setRed(this, R.string.supply_on_publish, "0"));
        unpassCheckText.setText(StringUtils.setRed(this, R.string.supply_unpass_check, "0"));
        checkingText.setText(StringUtils.setRed(this, R.string.supply_checking, "0"));
        expiredText.setText(StringUtils.setRed(this, R.string.supply_expired, "0"));
        closedText.setText(StringUtils.setRed(this, R.string.supply_closed, "0"));
        enforceClosedText.setText(StringUtils.setRed(this, R.string.supply_enforce_closed, "0"));
        waitText.setText(StringUtils.setRed(this, R.string.supply_wait, "0"));
    }

    /**
     * Visible from the layout at first; once either request fails, the no-data layout replaces it,
     * and nothing in this class switches it back.
     */
    @ViewInject(viewId = R.id.data_ll)
    LinearLayout dataLayout;

    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;

    public PopupWindow popupWindow;

    /**
     * First step of the load chain: asks storeLanguageUrl for the user's stores and uses only the
     * first element of ret.
     */
    public void loadStoreInfo() {
        progressDialog = DialogUtils.showProgressDialog(SupplyProductManagerMentActivity.this);
        String json = NetJson.getInstance().start()
                .add("tbMemberId", LocaleManager.user.getId())
                .add("languageId", language)
                .end();
        Net.get(new NetGetRequest(ServerUrls.storeLanguageUrl, json), new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = JSONObjectInstrumentation.init(result);
                    // Only a code of 000000 counts as success; any other code, an empty ret array
                    // or a parse exception goes to onFailure, which shows the no-data layout.
                    if (jsonObject.getString("code").equals("000000")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ret");
                        if (jsonArray.length() > 0) {
                            JSONObject Object = jsonArray.getJSONObject(0);
                            String languageId = Object.getString("languageId");
                            String shopId = Object.getString("tbStoreId");
                            // Both ids must be non-empty to go on; otherwise the dialog is
                            // dismissed, but unlike onFailure the layouts are left as they were.
                            if (StringUtils.isNotEmpty(languageId) && StringUtils.isNotEmpty(shopId)) {
                                loadProductCounts(languageId, shopId);
                            } else {
                                DialogUtils.dismissProgressDialog(progressDialog);
                            }
                        } else {
                            // Calling this callback's own onFailure reuses its failure handling
                            // with a placeholder exception and an empty message; neither argument
                            // is read there.
                            onFailure(new HttpException(), "");
                        }
                    } else {
                        onFailure(new HttpException(), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException httpException, String s) {
                DialogUtils.dismissProgressDialog(progressDialog);
                noDataLayout.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Labels and counts are reset to zero before categories present in the response are updated.
     * Listeners for absent statuses keep whatever the previous load set, including after a reload
     * from onActivityResult.
     */
    public void loadProductCounts(String dataSourceId, String shopId) {
        // The store's languageId is sent as dataSourceId, so the counts are limited to the store
        // and language found by loadStoreInfo as well as to the current user.
        String json = NetJson.getInstance().start()
                .add("createPerson", LocaleManager.user.getId())
                .add("dataSourceId", dataSourceId)
                .add("shopId", shopId)
                .end();
        Net.get(new NetGetRequest(ServerUrls.goodsQueryCountListUrl, json), new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = JSONObjectInstrumentation.init(result);
                    if (jsonObject.getString("code").equals("000000")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ret");
                        // An empty ret is treated as a failure, so the labels keep their previous
                        // text instead of being reset.
                        if (jsonArray.length() > 0) {
                            setCountTexts();
                            // The chained assignment zeroes all seven counts, keeping onClick in
                            // step with the labels that were just reset.
                            onPublishCount = unpassCheckCount = checkingCount = expiredCount = closedCount = enforceClosedCount = waitCount = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject Object = jsonArray.getJSONObject(i);
                                // A missing status becomes -1, which sends the entry to the
                                // audit-status check below.
                                String status = StringUtils.tryGetString(Object, "status", "-1");

                                if (status.equals("0")) {
                                    // The label shows count as a raw string while the field stores
                                    // it as an int. If count is missing or not an integer, the
                                    // JSONException falls into the catch: entries already applied
                                    // stay on the labels while onFailure switches to the no-data
                                    // layout.
                                    onPublishText.setText(StringUtils.setRed(SupplyProductManagerMentActivity.this, R.string.supply_on_publish, Object.getString("count")));
                                    onPublishCount = Object.getInt("count");
                                    onPublishText.setOnClickListener(SupplyProductManagerMentActivity.this);
                                }
                                // Entries without a status are classified by their audit status
                                if (status.equals("-1")) {
                                    // status is overwritten here, so the later comparisons see the
                                    // audit status. An entry with no status and auditStatus 4
                                    // therefore also updates checkingText. A missing auditStatus
                                    // becomes 0, which matches none of the later branches.
                                    status = StringUtils.tryGetString(Object, "auditStatus", "0");
                                    // Only this exact audit-status text is counted as failing
                                    // review; the comparison is literal, so any other wording from
                                    // the server is ignored.
                                    if (status.equals("不通过")) {
                                        unpassCheckText.setText(StringUtils.setRed(SupplyProductManagerMentActivity.this, R.string.supply_unpass_check, Object.getString("count")));
                                        unpassCheckCount = Object.getInt("count");
                                        unpassCheckText.setOnClickListener(SupplyProductManagerMentActivity.this);
                                    }
                                }
                                // Each numeric code has its own label: 4 goes to checkingText, 3
                                // to expiredText, 1 to closedText, 2 to enforceClosedText and 6 to
                                // waitText. These are separate ifs, but each compares the same
                                // string, so at most one matches per entry.
                                if (status.equals("4")) {
                                    checkingText.setText(StringUtils.setRed(SupplyProductManagerMentActivity.this, R.string.supply_checking, Object.getString("count")));
                                    checkingCount = Object.getInt("count");
                                    checkingText.setOnClickListener(SupplyProductManagerMentActivity.this);
                                }
                                if (status.equals("3")) {
                                    expiredText.setText(StringUtils.setRed(SupplyProductManagerMentActivity.this, R.string.supply_expired, Object.getString("count")));
                                    expiredCount = Object.getInt("count");
                                    expiredText.setOnClickListener(SupplyProductManagerMentActivity.this);
                                }
                                if (status.equals("1")) {
                                    closedText.setText(StringUtils.setRed(SupplyProductManagerMentActivity.this, R.string.supply_closed, Object.getString("count")));
                                    closedCount = Object.getInt("count");
                                    closedText.setOnClickListener(SupplyProductManagerMentActivity.this);
                                }
                                if (status.equals("2")) {
                                    enforceClosedText.setText(StringUtils.setRed(SupplyProductManagerMentActivity.this, R.string.supply_enforce_closed, Object.getString("count")));
                                    enforceClosedCount = Object.getInt("count");
                                    enforceClosedText.setOnClickListener(SupplyProductManagerMentActivity.this);
                                }
                                if (status.equals("6")) {
                                    waitText.setText(StringUtils.setRed(SupplyProductManagerMentActivity.this, R.string.supply_wait, Object.getString("count")));
                                    waitCount = Object.getInt("count");
                                    waitText.setOnClickListener(SupplyProductManagerMentActivity.this);
                                }
                            }
                            // The shared dialog is dismissed only after every entry has been
                            // applied.
                            DialogUtils.dismissProgressDialog(progressDialog);
                        } else {
                            // The message passed here is not read by onFailure below.
                            onFailure(new HttpException(), "解析异常");
                        }
                    } else {
                        onFailure(new HttpException(), "解析异常");
                    }
                } catch (Exception e) {
                    onFailure(new HttpException(), "解析异常");
                }
            }

            @Override
            public void onFailure(HttpException httpException, String s) {
                // Hides the count list for any failure of this request, including one that happens
                // after some labels were already updated.
                noDataLayout.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
                DialogUtils.dismissProgressDialog(progressDialog);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code that returns RESULT_OK reruns both requests and reopens the progress
        // dialog; a cancelled list screen leaves the counts as they were.
        if (resultCode == RESULT_OK) {
            loadStoreInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow, enabled in initViews, closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Every case follows one pattern: a positive count opens SupplyProductListActivity with
        // the matching request code as key, the language and a localized title, and waits for a
        // result; otherwise a toast is shown.
        switch (view.getId()) {
            case R.id.supply_on_publish:
                // The check uses the stored count rather than the label. A status left out of the
                // last response has a count of 0 here but may still have a listener from an
                // earlier load, so a tap on it falls through to the toast.
                if (onPublishCount > 0) {
                    Intent intent = new Intent(this, SupplyProductListActivity.class);
                    intent.putExtra("key", REQUEST_ON_PUBLISH);
                    intent.putExtra("language", language);
                    intent.putExtra("title", UIUtils.getString(R.string.supply_on_publish_title));
                    startActivityForResult(intent, REQUEST_ON_PUBLISH);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            case R.id.supply_unpass_check:
                if (unpassCheckCount > 0) {
                    Intent intent = new Intent(this, SupplyProductListActivity.class);
                    intent.putExtra("key", REQUEST_UNPASS_CHECK);
                    intent.putExtra("language", language);
                    intent.putExtra("title", UIUtils.getString(R.string.supply_unpass_check_title));
                    startActivityForResult(intent, REQUEST_UNPASS_CHECK);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            case R.id.supply_checking:
                if (checkingCount > 0) {
                    Intent intent = new Intent(this, SupplyProductListActivity.class);
                    intent.putExtra("key", REQUEST_CHECKING);
                    intent.putExtra("language", language);
                    intent.putExtra("title", UIUtils.getString(R.string.supply_checking_title));
                    startActivityForResult(intent, REQUEST_CHECKING);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            case R.id.supply_expired:
                if (expiredCount > 0) {
                    Intent intent = new Intent(this, SupplyProductListActivity.class);
                    intent.putExtra("key", REQUEST_EXPIRED);
                    intent.putExtra("language", language);
                    intent.putExtra("title", UIUtils.getString(R.string.supply_expired_title));
                    startActivityForResult(intent, REQUEST_EXPIRED);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            case R.id.supply_closed:
                if (closedCount > 0) {
                    Intent intent = new Intent(this, SupplyProductListActivity.class);
                    intent.putExtra("key", REQUEST_CLOSED);
                    intent.putExtra("language", language);
                    intent.putExtra("title", UIUtils.getString(R.string.supply_closed_title));
                    startActivityForResult(intent, REQUEST_CLOSED);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;

            case R.id.supply_enforce_closed:
                if (enforceClosedCount > 0) {
                    Intent intent = new Intent(this, SupplyProductListActivity.class);
                    intent.putExtra("key", REQUEST_ENFORCE_CLOSED);
                    intent.putExtra("language", language);
                    intent.putExtra("title", UIUtils.getString(R.string.supply_enforce_closed_title));
                    startActivityForResult(intent, REQUEST_ENFORCE_CLOSED);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            case R.id.supply_wait:
                if (waitCount > 0) {
                    Intent intent = new Intent(this, SupplyProductListActivity.class);
                    intent.putExtra("key", REQUEST_WAIT);
                    intent.putExtra("language", language);
                    intent.putExtra("title", UIUtils.getString(R.string.supply_wait_title));
                    startActivityForResult(intent, REQUEST_WAIT);
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
        }
    }
}
