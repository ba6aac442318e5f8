/*
 * Shows the current member's cash transactions as a paged list, 20 rows per request, newest first
 * by createDate. initData injects the views, wires the listeners and loads page 1. Scrolling to
 * the last row increments pageIndex and appends the next page, while pull-to-refresh resets
 * pageIndex to 1 and replaces the rows. The loading flag, pageIndex and items are shared between
 * the scroll listener and the network callbacks, so a scroll-triggered load waits until the
 * previous request has answered. Tapping a row opens AccountSingleDetailActivity with that row and
 * its transaction id.
 */
package com.dramelor.section.center.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.base.BaseFragment;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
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
 * 账户详情（现金账户详情）fragment
 */
public class CashAccountListFragment extends BaseFragment {
    /**
     * Filled by InjectUtil.injectView in initData; initListeners and loadData use these views, so
     * they must run after that call.
     */
    @ViewInject(viewId = R.id.lv)
    private ListView listView;
    @ViewInject(viewId = R.id.sfl)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(viewId = R.id.noDataRootRL)
    private RelativeLayout noDataLayout;

    private AccountAdapter adapter;
    /**
     * One-based page number sent as "pn". It is raised before a scroll load, reset to 1 on
     * refresh, and stepped back when a paged request fails.
     */
    private int pageIndex = 1;
    /**
     * True from just before Net.get until onResult or onFailure runs; the scroll listener checks
     * it so it does not start another page load.
     */
    private boolean loading;
    /**
     * Rows gathered across all loaded pages; the adapter is built over this same list in
     * updateList.
     */
    private List<AccountCashItem> items = new ArrayList<AccountCashItem>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.account_listview, null);
    }

    @Override
    public void initData() {
        super.initData();
        // Injection has to come first, because initListeners sets listeners on the injected views.
        InjectUtil.injectView(this);
        initListeners();
        loadData(false);
    }

    private void initListeners() {
        refreshLayout.setColorSchemeResources(R.color.blue_drak);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Fires at the list end. With 20 rows the adapter count is 20, so last visible
                // position 19 matches and page 2 is requested. Needing more than 10 rows keeps a
                // short first page, for example 8 rows, from asking for more.
                if(!loading && (i == SCROLL_STATE_FLING || i == SCROLL_STATE_IDLE) && absListView.getAdapter().getCount() - 1 == absListView.getLastVisiblePosition() && items.size() > 10) {
                    pageIndex++;
                    loadData(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible position and getChildAt counts visible children, so when
                // i is 0 this is the top row. Refresh is enabled only when the list sits fully at
                // its top, so a downward swipe mid-list scrolls instead of refreshing.
                View firstVisibleItemView = absListView.getChildAt(i);
                if (i == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before loading so the request asks for page 1; loadData(true) then lets
                // onResult clear the old rows.
                pageIndex = 1;
                loadData(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(activity, AccountSingleDetailActivity.class);
                intent.putExtra("fromCash", true);
                intent.putExtra("tranId", items.get(position).tbTranDetailsId);

                intent.putExtra("AccountDetailVO", (Serializable) items.get(position));

                startActivity(intent);
            }
        });
    }

    private void loadData(final boolean refresh) {
        // The spinner is shown for every load, paged ones included; posting defers setRefreshing
        // until the layout can handle it.
        if(!refreshLayout.isRefreshing()) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        // Page size 20 is sent as a string; oc and od ask for descending createDate order.
        NetJson job = NetJson.getInstance().start()
                .add("consumptionType","cash")
                .add("pn",pageIndex)
                .add("ps","20")
                .add("tbMemberId",LocaleManager.user.memberId)
                .add("lc","zh_CN")
                .add("oc", "createDate")
                .add("od", "desc");
        // Set before the request is sent, so a scroll event during the call cannot trigger a
        // second page.
        loading = true;
        Net.get(new NetGetRequest(ServerUrls.tranQueryPageSandEUrl, job.end()), new NetCallback() {
            @Override
            public void onResult(String result) {
                loading = false;
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                // Items are cleared before parsing here. If parsing then fails, the old rows are
                // gone from the list, and the adapter is told at once.
                if(refresh) {
                    items.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                try {
                    List<AccountCashItem> userRealTimeAssetCashVOs = ResponseParser.parseTransactions(result);
                    // An empty page while rows are already held means the end was reached: a toast
                    // is shown and the rows are kept.
                    if (userRealTimeAssetCashVOs != null && userRealTimeAssetCashVOs.size() > 0) {
                        items.addAll(userRealTimeAssetCashVOs);
                    } else {
                        if (items != null && items.size() > 0) {
                            ToastUtils.showMyToast(activity, getResources().getString(R.string.msg_last));
                        }
                    }
                    // The list is shown when any row is held, otherwise the no-data view.
                    if (items != null && items.size() > 0) {
                        updateList();
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ex) {
                    // A parse error keeps any rows already held; the no-data view appears only if
                    // nothing is held.
                    if (items.isEmpty()) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loading = false;
                // A failed paged load steps the page back so the next scroll asks for the same
                // page again: failing page 3 returns pageIndex to 2, and the next scroll requests
                // 3. A refresh stays at 1.
                if (!refresh && pageIndex > 1) {
                    pageIndex--;
                }
                if (items.isEmpty()) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Hides the spinner and the no-data view. The first call builds the adapter over items and
     * attaches it; later calls pass the same list again and notify the adapter.
     */
    protected void updateList() {
        if(refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        noDataLayout.setVisibility(View.GONE);

        if(adapter == null) {
            adapter = new AccountAdapter(getActivity(),items);
            listView.setAdapter(adapter);
        } else {
            adapter.setAccounts(items);
            adapter.notifyDataSetChanged();
        }
    }
}
