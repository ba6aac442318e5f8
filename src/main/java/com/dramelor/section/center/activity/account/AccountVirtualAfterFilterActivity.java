/*
 * Shows a paged, pull-to-refresh list of virtual-consumption transactions, filtered by criteria
 * that arrive as Intent extras from the filter screen. initData reads the criteria, loads page 1,
 * and installs two listeners. A scroll listener asks for the next page when the last row is
 * visible and no request is pending; a refresh listener resets to page 1 and replaces the rows.
 * loadList sends the query, merges parsed items into the accountDetails list shared with the
 * adapter, and switches between the list and the empty-state view. Tapping a row opens
 * AccountSingleDetailActivity with that item.
 */
package com.dramelor.section.center.activity.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import com.dramelor.section.center.adapter.DetailAdapter;
import com.dramelor.section.center.model.AccountCashItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AccountVirtualAfterFilterActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.srl)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(viewId = R.id.lv)
    private ListView listView;
    @ViewInject(viewId = R.id.no_data)
    private RelativeLayout noDataLayout;
    /**
     * Created on the first non-empty result; later results reuse it through setItems.
     */
    private DetailAdapter listAdapter;
    private ProgressDialog progressDialog;
    private String tranType;
    private String startTime;
    private String endTime;
    private String tranNumber;
    private String keyword;
    /**
     * The 1-based page number sent as "pn". It is raised before a load-more request and lowered
     * again if that request fails, so the same page is asked for on the next scroll.
     */
    private int page = 1;
    /**
     * Holds every page fetched since the last refresh; the adapter and the row click handler both
     * index into it by position.
     */
    private List<AccountCashItem> accountDetails = new ArrayList<>();
    /**
     * Overwritten in initData by the "languageCode" extra. That extra is null when no language was
     * picked, and a null value leaves the language filter out of the query.
     */
    private String languageCode = LocaleManager.getLanguage();
    /**
     * True while a request is in flight, so load-more does not start another one.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_after_filter);
        initViews();
    }

    private void initViews() {
        InjectUtil.injectView(this);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        tranType = intent.getStringExtra("tranType");
        languageCode = intent.getStringExtra("languageCode");
        startTime = intent.getStringExtra("sTime");
        endTime = intent.getStringExtra("eTime");
        tranNumber = intent.getStringExtra("tranNum");
        // Unlike the other criteria, keyword is not passed to loadList; loadList reads this field
        // directly.
        keyword = intent.getStringExtra("keyword");
        toolbar.setTitle(R.string.bidding_pop);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The first load passes refresh=false; the list is still empty, so appending gives the
        // same result as replacing.
        loadList(false, tranType, languageCode, startTime, endTime, tranNumber);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when a fling starts or scrolling stops. For example, with 20 rows,
                // count - 1 = 19 matches a last visible position of 19, so page 2 is requested.
                // The loading flag stops a second request while one is pending.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (!loading && view.getAdapter().getCount() - 1 == view
                            .getLastVisiblePosition()) {
                        // 加载更多功能的代码
                        page++;
                        loadList(false, tranType, languageCode, startTime, endTime, tranNumber);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh is enabled only at the very top: the first visible item is 0 and
                // its view is missing or sits at top 0. This keeps the pull gesture from taking
                // over an upward scroll in mid-list.
                View firstChild = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0
                        && (firstChild == null || firstChild.getTop() == 0)) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.blue_drak);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to page 1 and passes refresh=true so that onResult clears the old rows
                // before adding the new page.
                page = 1;
                loadList(true, tranType, languageCode, startTime, endTime, tranNumber);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /*
    * 加载数据
    */
    private void loadList(final boolean refresh, String tranType, String languageCode,
                          String startTime, String endTime, String tranNumber) {
        // Set here and cleared in both callbacks; the scroll listener reads it to avoid
        // overlapping load-more requests. The parameters shadow the fields of the same name.
        loading = true;
        progressDialog = DialogUtils.showProgressDialog(this);
        // The base query asks for 20 rows of the given page for the logged-in member, newest
        // createDate first, with a fixed "zh_CN" locale and consumptionType "virtual".
        NetJson netJson = NetJson.getInstance().start()
                .add("pn", page).add("ps", "20")
                .add("tbMemberId", LocaleManager.user.memberId)
                .add("oc", "createDate")
                .add("od", "desc")
                .add("lc", "zh_CN");
        netJson.add("consumptionType", "virtual");
        // tranType "0" is the filter screen's "all" choice, so it is left out like an empty value.
        // "X01" would be sent; "0" sends no type restriction.
        if (tranType != null && !tranType.equals("") && !tranType.equals("0")) {
            netJson.add("tranType", tranType);
        }
        if (languageCode != null && !languageCode.equals("")) {
            netJson.add("language", languageCode);
        }
        if (startTime != null && !startTime.equals("")) {
            netJson.add("createBegin", startTime);
        }
        if (endTime != null && !endTime.equals("")) {
            netJson.add("createEnd", endTime);
        }
        if (tranNumber != null && !tranNumber.equals("")) {
            netJson.add("tranNumber", tranNumber);
        }
        if (keyword != null && !keyword.equals("")) {
            netJson.add("biddingKeyword", keyword);
        }
        String params = netJson.end();
        Net.get(new NetGetRequest(ServerUrls.virtualQueryPageSandEUrl, params),
                new NetCallback() {
                    @Override
                    public void onResult(String result) {
                        loading = false;
                        DialogUtils.dismissProgressDialog(progressDialog);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                            // 刷新完后把刷新按钮设为false，否则等数据请求结束后刷新按钮就一直显示，不会隐藏
                        }
                        // Clearing happens inside the callback, not before the request, so the old
                        // rows stay visible until the new data has arrived.
                        if (refresh) {
                            accountDetails.clear();
                        }
                        try {
                            List<AccountCashItem> datalist = ResponseParser.parseTransactions(result);
                            // An empty page shows the "no data" toast only if rows already exist,
                            // as after a load-more past the end. An empty first load instead falls
                            // through to the no-data layout below.
                            if (datalist != null && datalist.size() > 0) {
                                accountDetails.addAll(datalist);
                            } else {
                                if (accountDetails != null && accountDetails.size() > 0) {
                                    ToastUtils.showMyToast(AccountVirtualAfterFilterActivity.this, getResources().getString(R.string.no_data));
                                }
                            }
                            if (accountDetails != null && accountDetails.size() > 0) {
                                showList();
                            } else {
                                // With no rows at all, the whole refresh layout is hidden and the
                                // empty-state layout is shown.
                                refreshLayout.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // On a parse error the rows stay as they were and the adapter, if one
                            // exists, is told to redraw.
                            DialogUtils.dismissProgressDialog(progressDialog);
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loading = false;
                        DialogUtils.dismissProgressDialog(progressDialog);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Only load-more failures undo the page increment; a failed refresh keeps
                        // page at 1.
                        if (!refresh) {
                            page--;
                        }
                    }
                });
    }

    /**
     * The first call creates the adapter over accountDetails; later calls pass the same list again
     * and notify. The item click listener is set anew on each call, replacing the previous one.
     */
    protected void showList() {
        if (listAdapter == null) {
            listAdapter = new DetailAdapter(this, accountDetails);
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.setItems(accountDetails);
            listAdapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AccountVirtualAfterFilterActivity.this, AccountSingleDetailActivity.class);
                // The detail screen reads only "fromCash" and "AccountDetailVO". "fromCash" is not
                // set here, so it defaults to false there and the virtual-consumption layout is
                // shown.
                intent.putExtra("from", "jingjia");
                intent.putExtra("tranId", accountDetails.get(position).tbVirtualTranDetailsId);
                // The cast needs the runtime item to implement Serializable, or it throws
                // ClassCastException.
                intent.putExtra("AccountDetailVO", (Serializable) accountDetails.get(position));
                startActivity(intent);
            }
        });
    }
}
