/*
 * Shows the current member's virtual-account transactions as a paged list, 20 rows per request,
 * newest first, with the same scroll paging and pull-to-refresh flow as the cash list. It sends
 * consumptionType "virtual" to virtualQueryPageSandEUrl and shows rows through DetailAdapter. A
 * tapped row opens AccountSingleDetailActivity with fromCash false and its tbVirtualTranDetailsId.
 * Each load remembers the page it asked for, clears old rows only after a response parses, and
 * steps pageIndex back after a parse error or a network failure only when no other change moved it
 * in the meantime.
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
import com.dramelor.section.center.adapter.DetailAdapter;
import com.dramelor.section.center.model.AccountCashItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 账户详情（虚拟账户详情）fragment
 */
public class VirtualAccountListFragment extends BaseFragment{
    /**
     * Filled by InjectUtil.injectView in initData; listeners and loads use these views, so they
     * must come after that call.
     */
    @ViewInject(viewId = R.id.lv)
    private ListView listView;
    @ViewInject(viewId = R.id.sfl)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(viewId = R.id.noDataRootRL)
    private RelativeLayout noDataLayout;

    private DetailAdapter adapter;
    /**
     * One-based page number sent as "pn": raised by scroll paging, reset to 1 by refresh, and
     * stepped back on a failed page load.
     */
    private int pageIndex = 1;
    /**
     * True while a request is outstanding; scroll paging checks it so a second page is not
     * requested at the same time.
     */
    private boolean loading;
    /**
     * Rows from every loaded page; the adapter is built over this same list in updateList.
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
        InjectUtil.injectView(this);
        initListeners();
        loadData(false);
    }

    private void initListeners() {
        refreshLayout.setColorSchemeResources(R.color.blue_drak);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // With 20 rows, last visible position 19 equals count minus 1, so page 2 is
                // requested. Needing more than 10 rows keeps a short first page from paging.
                if(!loading && (i == SCROLL_STATE_FLING || i == SCROLL_STATE_IDLE) && absListView.getAdapter().getCount() - 1 == absListView.getLastVisiblePosition() && items.size() > 10) {
                    pageIndex++;
                    loadData(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // When the first visible position is 0, this is the top child. Refresh is enabled
                // only with the list fully at its top.
                View firstVisibleItemView = absListView.getChildAt(i);
                if (i == 0 && (firstVisibleItemView==null||firstVisibleItemView.getTop() == 0)) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always asks for page 1 and replaces the rows once the response parses.
                pageIndex = 1;
                loadData(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(activity, AccountSingleDetailActivity.class);
                intent.putExtra("fromCash",false);
                // The virtual transaction id is passed as tranId, along with the whole row as
                // AccountDetailVO.
                intent.putExtra("tranId",items.get(position).tbVirtualTranDetailsId);
                intent.putExtra("AccountDetailVO",(Serializable)items.get(position));
                startActivity(intent);
            }
        });
    }

    private void loadData(final boolean refresh) {
        if(!refreshLayout.isRefreshing()) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        // Keeps the page this request asked for, so the callbacks can tell whether pageIndex moved
        // while it was in flight. If page 3 fails after a refresh has reset pageIndex to 1,
        // pageIndex stays at 1.
        final int requestedPage = pageIndex;
        NetJson job = NetJson.getInstance().start()
                .add("consumptionType","virtual")
                .add("pn",pageIndex)
                .add("ps","20")
                .add("tbMemberId",LocaleManager.user.memberId)
                .add("lc","zh_CN")
                .add("oc", "createDate")
                .add("od", "desc");
        // Set before sending, so a scroll event during the call cannot start another page load.
        loading = true;
        Net.get(new NetGetRequest(ServerUrls.virtualQueryPageSandEUrl, job.end()), new NetCallback() {
            @Override
            public void onResult(String result) {
                loading = false;
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                try {
                    List<AccountCashItem> userRealTimeAssetCashVOs = ResponseParser.parseTransactions(result);
                    // Clearing happens only after parsing succeeds, so a malformed refresh
                    // response leaves the old rows on screen.
                    if(refresh) {
                        items.clear();
                    }
                    if (userRealTimeAssetCashVOs != null && userRealTimeAssetCashVOs.size() > 0) {
                        items.addAll(userRealTimeAssetCashVOs);
                    } else {
                        // An empty page while rows are held means the end was reached: a toast is
                        // shown and the rows are kept.
                        if (items != null && items.size() > 0) {
                            ToastUtils.showMyToast(activity, R.string.msg_last);
                        }
                    }
                    if (items != null && items.size() > 0) {
                        updateList();
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ex) {
                    // Steps back only for a paged load whose page is still current: a failed page
                    // 3 with pageIndex still 3 returns it to 2, so the next scroll retries page 3.
                    if (!refresh && requestedPage > 1 && pageIndex == requestedPage) pageIndex--;
                    if (items.isEmpty()) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loading = false;
                // The same rollback rule applies when the request itself fails.
                if (!refresh && requestedPage > 1 && pageIndex == requestedPage) pageIndex--;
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
     * Hides the spinner and the no-data view. The first call creates the adapter over items and
     * attaches it; later calls hand over the same list and notify the adapter.
     */
    private void updateList() {
        if(refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        noDataLayout.setVisibility(View.GONE);

        if(adapter == null) {
            adapter = new DetailAdapter(getActivity(),items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }
}
