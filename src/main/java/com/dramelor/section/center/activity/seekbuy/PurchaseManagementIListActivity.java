/*
 * Shows one status group of the current user's purchase requests as a paged list, and lets the
 * user select rows and close or delete them. initViews reads the "key", "language" and "title"
 * extras and loads the first page. loadNextPage then appends each further page to the shared items
 * list when scrolling stops at the bottom. Checking a row reveals the action bar. The close or
 * delete button confirms the choice, then submitSelected sends the selected ids; a success clears
 * the list and reloads it from page one.
 */
package com.dramelor.section.center.activity.seekbuy;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dramelor.common.util.ToastUtils;
import com.dramelor.section.center.adapter.PurchaseAdapter;
import com.dramelor.section.center.model.PurchaseRequestItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理界面,求购列表
 **/
public class PurchaseManagementIListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    @ViewInject(viewId = R.id.common_toolbar)
    Toolbar toolbar;

    @ViewInject(viewId = R.id.lv_purchase_info)
    ListView purchaseList;
    @ViewInject(viewId = R.id.tv_select_all)
    TextView selectAllText;
    @ViewInject(viewId = R.id.tv_close)
    TextView closeText;
    @ViewInject(viewId = R.id.close_iv)
    ImageView closeIcon;
    /**
     * Starts hidden; checking any row shows it, and the close icon hides it again.
     */
    @ViewInject(viewId = R.id.rl_pop_qg)
    LinearLayout popLayout;

    /**
     * Stays null until the first response that returns at least one item; after that the same
     * adapter is reused and fed the growing items list.
     */
    private PurchaseAdapter adapter;
    /**
     * Holds only the most recently shown progress dialog; loading and submitting both assign and
     * dismiss this one field.
     */
    private ProgressDialog progressDialog;
    /**
     * One-based page number sent as "pn". It grows only after a page with at least one item, and
     * drops back to 1 after a successful close or delete.
     */
    private int pageNumber = 1;
    /**
     * Sent as "ps"; every page request asks for this many rows.
     */
    private int pageSize = 10;
    /**
     * Accumulates every loaded page in order, and is the list the adapter displays, so adapter
     * positions index straight into it.
     */
    private List<PurchaseRequestItem> items = new ArrayList<PurchaseRequestItem>();
    /**
     * True means the next tap on the select-all text checks every row; false means the next tap
     * unchecks them.
     */
    boolean allSelected = true;
    Intent intent;
    /**
     * Read once in initViews and used only to pick the confirmation message; loadNextPage reads
     * the same extra again from the intent.
     */
    int requestKey;
    /**
     * The "language" extra, sent as dataSourceId both in page queries and in close or delete
     * requests.
     */
    String language;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_purchase_activity);
        // Runs after setContentView, because the injected views must already exist in the inflated
        // layout.
        initViews();

    }

    // 获取前端数据并初始化监听等
    public void initViews() {
        // Every @ViewInject field is used right below, so this binding must come before any of
        // them is touched.
        InjectUtil.injectView(this);
        intent = getIntent();

        // Defaults to 0 when the caller passes no "key".
        requestKey = intent.getIntExtra("key", 0);
        language = intent.getStringExtra("language");
        title = intent.getStringExtra("title");
        // The title is set on the toolbar before it becomes the support action bar.
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        popLayout.setVisibility(View.GONE);
        selectAllText.setOnClickListener(this);
        closeText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // The first page is requested before the scroll listener is attached, so pageNumber is 1
        // for this request.
        loadNextPage();
        purchaseList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
            }

            // 当滑动停止且可视区的最底部行等于最后一行时视为到底部，重新请求新数据。
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 10 rows loaded, getCount() is 10, so the test fires when row 9 is
                // visible and scrolling has stopped. Each such stop at the bottom sends another
                // request, including after a page came back empty.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    loadNextPage();
                }
            }

        });
    }

    /*
     * 得到求购列表接口所需参数（status 5）
     */
    public String buildStatus5Request(String dataSourceId) {
        // Reads pageNumber at call time, so a first load sends pn 1, ps 10, status 5, plus the
        // user id and classifyType 3. The builders below differ only in their status value.
        return NetJson.getInstance().start().add("pn", pageNumber).add("ps", pageSize).add("status", 5)
                .add("dataSourceId", dataSourceId).add("createPerson", LocaleManager.user.getUserId()).add("classifyType", 3).end();
    }

    /**
     * 得到求购列表接口所需参数（status 9）
     */

    public String buildStatus9Request(String dataSourceId) {
        return NetJson.getInstance().start().add("pn", pageNumber).add("ps", pageSize).add("status", 9)
                .add("dataSourceId", dataSourceId).add("createPerson", LocaleManager.user.getUserId()).add("classifyType", 3).end();
    }

    /**
     * 得到求购列表接口所需参数（status 10）
     */

    public String buildStatus10Request(String dataSourceId) {
        return NetJson.getInstance().start().add("pn", pageNumber).add("ps", pageSize).add("status", 10)
                .add("dataSourceId", dataSourceId).add("createPerson", LocaleManager.user.getUserId()).add("classifyType", 3).end();
    }

    /**
     * 得到求购列表接口所需参数（status 2）
     */

    public String buildStatus2Request(String dataSourceId) {

        return NetJson.getInstance().start().add("pn", pageNumber).add("ps", pageSize).add("status", 2)
                .add("dataSourceId", dataSourceId).add("createPerson", LocaleManager.user.getUserId()).add("classifyType", 3).end();
    }

    /**
     * 得到求购列表接口所需参数（status 8）
     */

    public String buildStatus8Request(String dataSourceId) {

        return NetJson.getInstance().start().add("pn", pageNumber).add("ps", pageSize).add("status", 8)
                .add("dataSourceId", dataSourceId).add("createPerson", LocaleManager.user.getUserId()).add("classifyType", 3).end();
    }

    /**
     * 得到求购列表接口所需参数（status 6）
     */

    public String buildStatus6Request(String dataSourceId) {

        return NetJson.getInstance().start().add("pn", pageNumber).add("ps", pageSize).add("status", 6)
                .add("dataSourceId", dataSourceId).add("createPerson", LocaleManager.user.getUserId()).add("classifyType", 3).end();
    }

    /**
     * 得到求购列表接口所需参数（status 7）
     */

    public String buildStatus7Request(String dataSourceId) {
        return NetJson.getInstance().start().add("pn", pageNumber).add("ps", pageSize).add("status", 7)
                .add("dataSourceId", dataSourceId).add("createPerson", LocaleManager.user.getUserId()).add("classifyType", 3).end();
    }

    /* 提交选中和选全接口 */
    public void submitSelected(String urlstr) {
        // The dialog is shown before the selection is checked, so the empty branch at the end must
        // dismiss it as well.
        progressDialog = DialogUtils.showProgressDialog(PurchaseManagementIListActivity.this, true, false);
        // A successful response reloads the list from the first page, since the items sent in
        // this request leave the status query.
        JSONArray deleteIdsJson = new JSONArray();
        // Rows are collected by isDefault(), the same test the close button uses to count
        // selections.
        for (int idx = 0; idx < items.size(); idx++) {
            if (items.get(idx).isDefault()) {
                if (items.get(idx).isDefault()) {
                    // Each selected item's id is read from getId() and must parse as an integer
                    // to be sent in "ids".
                    deleteIdsJson.put(Integer.parseInt(items.get(idx).getId()));
                }
            }
        }
        // With nothing selected, no request is sent.
        if (deleteIdsJson.length() > 0) {
            // Unlike page queries, this request carries no pn or ps: only the ids array, the user
            // id, the language as dataSourceId, and classifyType 3.
            String deleteparams = NetJson.getInstance().start().add("ids", deleteIdsJson)
                    .add("createPerson", LocaleManager.user.getUserId()).add("dataSourceId", language).add("classifyType", 3)
                    .end();
            NetGetRequest getRequest = new NetGetRequest(urlstr, deleteparams);
            Net.get(getRequest, new NetCallback() {

                @Override
                public void onResult(String arg0) {
                    // Dismissed first, so every outcome of parsing leaves no dialog open.
                    DialogUtils.dismissProgressDialog(progressDialog);
                    try {
                        JSONObject json = JSONObjectInstrumentation.init(arg0);
                        String resultCode = json.getString("code");
                        // "000000" is the only code treated as success.
                        if (resultCode.equals("000000")) {
                            items.clear();
                            pageNumber = 1;
                            // The adapter still holds the items list, so notifying after the clear
                            // empties the screen before the reload fills it.
                            adapter.notifyDataSetChanged();
                            ToastUtils.showMyToast(PurchaseManagementIListActivity.this, R.string.close_success);
                            DialogUtils.dismissProgressDialog(progressDialog);
                            // Shows its own dialog and fetches page 1, because pageNumber was just
                            // reset.
                            loadNextPage();

                        } else {
                            // Any other code, like a parse error below, goes through onFailure
                            // with an empty exception, so the user sees one failure toast.
                            onFailure(new HttpException(""), "");
                        }
                    } catch (Exception e) {
                        onFailure(new HttpException(""), "");
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // The same close_fail text appears whether the close or the delete endpoint
                    // was called.
                    ToastUtils.showMyToast(PurchaseManagementIListActivity.this, R.string.close_fail);
                    DialogUtils.dismissProgressDialog(progressDialog);
                }
            });
        } else {
            DialogUtils.dismissProgressDialog(progressDialog);
        }

    }

    /*
     * 请求求购列表网络数据
     */

    public void loadNextPage() {
        // Every page request, including scroll-triggered ones, shows a fresh dialog stored in the
        // shared field.
        progressDialog = DialogUtils.showProgressDialog(PurchaseManagementIListActivity.this, true, false);
        NetGetRequest getRequest = null;
        // Defaults the action label to delete; only the posted group switches it to close. The
        // button handler later picks the endpoint from this label.
        closeText.setText(R.string.delete);
        // The same value as requestKey, read again from the launching intent.
        int key = getIntent().getIntExtra("key", 0);
        if (key == PurchaseManagementActivity.REQUEST_POSTED) {
            // Each status group queries the same URL. Posted maps to status 5, reserved to 9,
            // unpassed check to 10, checking to 2, expired to 8, closed to 6 and force-closed to
            // 7.
            getRequest = new NetGetRequest(ServerUrls.mjbQueryPageShopAltUrl, buildStatus5Request(language));
            closeText.setText(R.string.close);
        } else if (key == PurchaseManagementActivity.REQUEST_RESERVED) {
            getRequest = new NetGetRequest(ServerUrls.mjbQueryPageShopAltUrl, buildStatus9Request(language));
        } else if (key == PurchaseManagementActivity.REQUEST_UNPASS_CHECK) {
            getRequest = new NetGetRequest(ServerUrls.mjbQueryPageShopAltUrl, buildStatus10Request(language));
        } else if (key == PurchaseManagementActivity.REQUEST_CHECKING) {
            getRequest = new NetGetRequest(ServerUrls.mjbQueryPageShopAltUrl, buildStatus2Request(language));
        } else if (key == PurchaseManagementActivity.REQUEST_EXPIRED) {
            getRequest = new NetGetRequest(ServerUrls.mjbQueryPageShopAltUrl, buildStatus8Request(language));
        } else if (key == PurchaseManagementActivity.REQUEST_CLOSED) {
            getRequest = new NetGetRequest(ServerUrls.mjbQueryPageShopAltUrl, buildStatus6Request(language));
        } else if (key == PurchaseManagementActivity.REQUEST_FORCED_CLOSED) {
            getRequest = new NetGetRequest(ServerUrls.mjbQueryPageShopAltUrl, buildStatus7Request(language));
        }

        Net.get(getRequest, new NetCallback() {

            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = JSONObjectInstrumentation.init(result);
                    String code = json.getString("code");

                    if (code.equals("000000")) {
                        // Parsed from the raw response string again, not from the JSONObject
                        // above.
                        List<PurchaseRequestItem> requests = ResponseParser.parseOfferSummaries(result);
                        if ((requests != null) && (requests.size() > 0)) {
                            // Advanced only here, so an empty page leaves pageNumber unchanged and
                            // the next bottom scroll asks for the same page again.
                            pageNumber++;
                            items.addAll(requests);
                            if (adapter == null) {
                                // Receives the key, so the adapter knows which status group it
                                // shows, and the same items list that later pages are appended to.
                                adapter = new PurchaseAdapter(PurchaseManagementIListActivity.this, key, items,
                                        new PurchaseAdapter.OnItemCheckedListener() {

                                            @Override
                                            public void onItemChecked(int position, boolean isChecked) {
                                                // An item's checked flag is its selection mark for
                                                // close or delete. Checking any row reveals the
                                                // action bar.
                                                items.get(position).setChecked(isChecked);
                                                popLayout.setVisibility(View.VISIBLE);
                                            }
                                        });
                                purchaseList.setAdapter(adapter);
                            } else {
                                // Hands the adapter the same list instance it already holds, then
                                // refreshes the rows.
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                            }
                            DialogUtils.dismissProgressDialog(progressDialog);
                        } else {
                            // A success code with no rows is reported like a failure, which shows
                            // the end-of-list or no-data toast.
                            onFailure(new HttpException(""), "");

                        }

                    } else if (code.equals("002010")) {
                        // Code "002010" is handled the same way as an empty page.
                        onFailure(new HttpException(""), "");
                    }

                } catch (Exception e) {
                    onFailure(new HttpException(""), "");
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {

                // The toast depends only on how many rows are loaded. Above 5 rows it says the
                // last page is reached; at 0 rows it says there is no data. With 1 to 5 rows, for
                // example a first page of 3 followed by an empty second page, no toast appears.
                if (items.size() > 5) {
                    ToastUtils.showMyToast(PurchaseManagementIListActivity.this, R.string.msg_last);
                } else if (items.size() == 0) {
                    ToastUtils.showMyToast(PurchaseManagementIListActivity.this, R.string.no_data);
                }
                DialogUtils.dismissProgressDialog(progressDialog);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_all:
                // Each tap flips allSelected and swaps the label between select-all and cancel, so
                // the two branches alternate.
                if (allSelected) { // 全选设置
                    for (int i = 0; i < items.size(); i++) {
                        if (items.size() > 0) {
                            items.get(i).setChecked(true);
                        }
                    }
                    selectAllText.setText(R.string.select_cancel);// 取消选中
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    allSelected = false;
                } else { // 取消选中
                    for (int i = 0; i < items.size(); i++) {
                        if (items.size() > 0) {
                            items.get(i).setChecked(false);
                        }
                    }
                    selectAllText.setText(R.string.select_all);// 取消选中
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    allSelected = true;
                }
                break;
            case R.id.tv_close:
                String msg = "";
                // The posted group asks to confirm a close; every other group asks to confirm a
                // delete.
                if (requestKey == PurchaseManagementActivity.REQUEST_POSTED) {
                    msg = getResources().getString(R.string.confirm_close);
                } else {
                    msg = getResources().getString(R.string.confirm_delete);
                }
                // Counts rows by isDefault(), the same test submitSelected uses, so the dialog
                // appears only when at least one id would be sent.
                int selectCount = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isDefault()) {
                        selectCount++;
                    }
                }
                if (selectCount > 0) {
                    DialogUtils.showSimpleAlterDialog(PurchaseManagementIListActivity.this,
                            getResources().getString(R.string.tip), msg, getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The label text set in loadNextPage decides the endpoint:
                                    // close sends to the sold-out URL, delete sends to the delete
                                    // URL.
                                    if (closeText.getText().equals(getResources().getString(R.string.close))) {
                                        submitSelected(ServerUrls.mjbSoldOutUrl);// 传递已全选的对象并提交
                                    }
                                    if (closeText.getText().equals(getResources().getString(R.string.delete))) {
                                        submitSelected(ServerUrls.mjbDeleteUrl);// 传递已全选的对象并提交
                                    }

                                }
                            });
                } else {
                    // With no selected rows, only a prompt to select is shown.
                    ToastUtils.showMyToast(PurchaseManagementIListActivity.this, R.string.please_select);
                }

                break;
            case R.id.close_iv:

                // Unchecks every row and resets the select-all toggle and label. This happens only
                // when rows exist.
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setChecked(false);
                    }

                    selectAllText.setText(R.string.select_all);// 取消选中
                    adapter.notifyDataSetChanged();
                    allSelected = true;
                }
                // The action bar is hidden even when the list is empty.
                popLayout.setVisibility(View.GONE);
                break;

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation reports RESULT_OK to the starting activity before closing this
                // screen.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                // Other menu items fall back to the default handling, and its return value is
                // passed on.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

}
