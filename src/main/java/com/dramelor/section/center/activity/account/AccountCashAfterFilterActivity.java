/*
 * Shows a cash transaction list that is filtered by the extras AccountCashFilterActivity sends,
 * fetched 20 rows per page. initViews reads the filter extras once and passes them to every
 * loadData call: the first page loads at start, the next page loads when a scroll ends at the last
 * row, and a pull-to-refresh reloads page 1. The fields page, loading and items are shared by the
 * scroll listener, the refresh listener and the network callbacks. updateList binds items to the
 * adapter and opens the detail screen for a tapped row.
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
import com.dramelor.section.center.adapter.AccountAdapter;
import com.dramelor.section.center.model.AccountCashItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 现金账户选择过滤条件
 * */
public class AccountCashAfterFilterActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    //ListView上下拉刷新
    @ViewInject(viewId = R.id.srl)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(viewId = R.id.lv)
    private ListView listView;
    @ViewInject(viewId = R.id.noDataRootRL)
    private RelativeLayout noDataLayout;
    /**
     * Created on the first non-empty result in updateList and reused afterwards, with only its
     * data swapped.
     */
    private AccountAdapter adapter;
    /**
     * Replaced on every loadData call, and the callbacks read this field, so they dismiss the
     * dialog that the latest call showed.
     */
    private ProgressDialog progressDialog;
    /**
     * One-based page number sent as "pn". A scroll to the bottom raises it, a refresh resets it to
     * 1, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Rows gathered across all loaded pages. The same list is handed to the adapter and indexed by
     * click position, so it must stay in list order.
     */
    private List<AccountCashItem> items = new ArrayList<>();

    /**
     * True from the moment a request is sent until either callback runs; the scroll listener asks
     * for no new page while it is set.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_after_filter);
        injectViews();
    }

    /**
     * 初始化视图
     */
    private void injectViews() {
        //注入控件
        InjectUtil.injectView(this);
        initViews();
    }

    private void initViews() {
        final Intent intent = getIntent();
        // Any of these extras may be absent (null) or empty, and loadData then leaves that filter
        // out of the query.
        final String tranType = intent.getStringExtra("tranType");
        final String languageCode = intent.getStringExtra("languageCode");
        final String startTime = intent.getStringExtra("sTime");
        final String endTime = intent.getStringExtra("eTime");
        final String tranNum = intent.getStringExtra("tranNum");

        toolbar.setTitle(R.string.cash_consume);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Loads the first page with refresh false, so nothing is cleared before the rows are
        // added.
        loadData(false, tranType, languageCode, startTime, endTime, tranNum);
        //ListView滑动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当滑到到listView底部
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && view.getAdapter().getCount() - 1 == view.getLastVisiblePosition() && !loading) {
                    // Runs when a fling or idle state is reached with the last row visible and no
                    // request pending. For example, with 20 rows loaded the last visible position
                    // 19 equals count − 1, so page 2 is requested.
                    page++;
                    loadData(false, tranType, languageCode, startTime, endTime, tranNum);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //如果没有下限到第一项就允许下拉刷新
                View topView = view.getChildAt(firstVisibleItem);
                // Pull-to-refresh is allowed only while the list sits at its very top; otherwise
                // the swipe gesture would fight the list scroll.
                if (firstVisibleItem == 0 && (topView == null || topView.getTop() == 0)) {
                    AccountCashAfterFilterActivity.this.swipeRefreshLayout.setEnabled(true);
                } else {
                    AccountCashAfterFilterActivity.this.swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        //下拉刷新
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_drak);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Goes back to page 1 with refresh true, so the reply replaces items instead of
                // appending to them.
                page = 1;
                loadData(true, tranType, languageCode, startTime, endTime, tranNum);
            }
        });
    }

    /**
     * 加载交易明细数据
     */
    private void loadData(final boolean refresh, String tranType, String languageCode,
                          String startTime, String endTime, String tranNum) {
        // Set before the request goes out so that a second bottom-scroll during the wait cannot
        // start another page.
        loading = true;
        progressDialog = DialogUtils.showProgressDialog(this);
        // Base query: page number, a fixed page size of 20, newest first by createDate, and a
        // fixed "lc" value.
        NetJson netJson = NetJson.getInstance()
                .start()
                .add("pn", page)
                .add("ps", "20")
                .add("tbMemberId", LocaleManager.user.userId)
                .add("oc", "createDate")
                .add("od", "desc")
                .add("lc", "zh_CN");
        // This screen always queries cash consumption, whatever filters are set.
        netJson.add("consumptionType", "cash");
        if (tranType != null && !tranType.equals("")) {
            // "0" is what the filter screen stores for its all-types choice, so it is treated like
            // an absent type and no tranType is sent.
            if (!tranType.equals("0")) {
                netJson.add("tranType", tranType);
            }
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
        if (tranNum != null && !tranNum.equals("")) {
            netJson.add("tranNumber", tranNum);
        }
        String json = netJson.end();
        Net.get(new NetGetRequest(ServerUrls.tranQueryPageSandEUrl, json), new NetCallback() {
            @Override
            public void onResult(String result) {
                loading = false;
                //Net返回信息停止进度条
                DialogUtils.dismissProgressDialog(progressDialog);
                //停止下拉刷新
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                try {
                    List<AccountCashItem> temp = ResponseParser.parseTransactions(result);
                    //判断刷新
                    if (refresh) {
                        // Cleared only once the reply is parsed, so old rows stay visible until new data
                        // replaces them.
                        items.clear();
                    }
                    // An empty page after earlier rows exist means the end has been reached: a
                    // toast is shown and the existing rows are kept.
                    if (temp != null && temp.size() > 0) {
                        items.addAll(temp);
                    } else if (items != null && items.size() > 0) {
                        ToastUtils.showMyToast(AccountCashAfterFilterActivity.this, getResources().getString(R.string.no_data));
                    }
                    //更新列表
                    if (items != null && items.size() > 0) {
                        updateList();
                    } else {
                        // When there are still no rows at all, the list container is hidden and
                        // the empty-state layout is shown.
                        swipeRefreshLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    DialogUtils.dismissProgressDialog(progressDialog);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String strMsg) {
                loading = false;
                DialogUtils.dismissProgressDialog(progressDialog);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Undoes the page++ of a failed load-more. For example, if page 3 fails, page goes
                // back to 2, and the next bottom scroll asks for 3 again. A failed refresh stays
                // at page 1.
                if (!refresh && page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Binds items to the list, building the adapter on first use, and resets the row click handler
     * each time.
     */
    protected void updateList() {
        if (adapter == null) {
            adapter = new AccountAdapter(this, items);
            listView.setAdapter(adapter);
        } else {
            adapter.setAccounts(items);
            adapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(AccountCashAfterFilterActivity.this,
                        AccountSingleDetailActivity.class);
                intent.putExtra("fromCash", true);
                // The click position is used directly as an index into items. The whole row is
                // passed as well, cast to Serializable, together with the fromCash flag.
                intent.putExtra("tranId", items.get(position).tbTranDetailsId);
                intent.putExtra("AccountDetailVO", (Serializable) items.get(position));
                startActivity(intent);

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this screen; every other menu item goes to the base class.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
