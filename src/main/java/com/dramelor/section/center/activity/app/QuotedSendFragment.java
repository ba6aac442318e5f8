/*
 * Shows a paged list of quotes from offerQueryPageUrl with the current user's id sent as
 * sellUserId, and opens QuotedSendDetailActivity for a tapped row. init wires the views and starts
 * the first load. loadData sends the page held in pageNumber, and its callback passes parsed rows
 * from parseTrades to showItems or falls back to onFailure. Scrolling to the last row while idle
 * fetches the next page, and pull-to-refresh restarts at page 1 and replaces the rows. The
 * msg_last toast appears only when at least 10 rows are already held.
 */
package com.dramelor.section.center.activity.app;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.center.adapter.QuotedSendAdapter;
import com.dramelor.section.center.model.QuotedItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 发出的报价
 */
public class QuotedSendFragment extends BaseFragment {


    @ViewInject(viewId = R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(viewId = R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewInject(viewId = R.id.rcy_rl)
    RelativeLayout listLayout;

    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout emptyLayout;

    /**
     * Created each time init runs, since the view may be new. Both scroll callbacks read it.
     */
    private LinearLayoutManager layoutManager;

    private QuotedSendAdapter adapter;

    /**
     * The page to request next, sent as "pn". It is reset to 1 on refresh.
     */
    private int pageNumber = 1;

    /**
     * Holds rows from all pages since the last refresh. The click handler indexes them by
     * position.
     */
    private List<QuotedItem> items = new ArrayList<>();

    private int pageSize = 10;

    /**
     * Checked only by the scroll listener. Refresh and init start loads whether or not one is
     * pending.
     */
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seller_equ, null);
    }

    @Override
    public void init() {

        // Has to run before loadData, because loadData reads refreshLayout.
        InjectUtil.injectView(this);

        layoutManager = new LinearLayoutManager(getActivity());

        loadData(false);

        refreshLayout.setColorSchemeResources(R.color.blue_drak);

        recyclerView.setLayoutManager(layoutManager);

        // Puts back the adapter from an earlier view, so the rows already loaded show at once.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        this.refreshLayout.setColorSchemeResources(
                R.color.blue_drak);

        this.recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads when no request is pending and scrolling stops with the last row fully
                // visible. For example, with 10 rows position 9 must be fully shown. With no rows
                // both sides are -1, so an idle event also loads.
                if (!loading && newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager.findLastCompletelyVisibleItemPosition() ==
                                (layoutManager.getItemCount() - 1)) {

                    loadData(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is possible only while row 0 is fully visible.
                refreshLayout.setEnabled(
                        layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        /*RecyclerView的分割线*/
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);

                // The color is read each frame. A line is drawn over each row's bottom edge, and
                // since no offsets are added, it lands on the row boundary.
                paint.setColor(UIUtils.getColor(R.color.bg_duck));
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);

                    final int left = child.getLeft();
                    final int right = child.getRight();
                    final int bottom = child.getBottom();
                    c.drawLine(left, bottom, right, bottom, paint);

                }

            }

            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });


        this.refreshLayout.setOnRefreshListener(new WorkerSwipeListener());
    }

    /**
     * Resets paging to page 1. loadData(true) clears items when the reply comes back, not before.
     */
    private class WorkerSwipeListener
            implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            pageNumber = 1;
            loadData(true);
        }
    }

    /**
     * 加载数据
     */
    public void loadData(final boolean refresh) {

        if(refreshLayout.isRefreshing()){
        } else {
            // Posting turns the spinner on after this call returns. It is skipped when a pull
            // already shows the spinner.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {

                    refreshLayout.setRefreshing(true);
                }
            });
        }

        loading = true;
        Net.get(new NetGetRequest(ServerUrls.offerQueryPageUrl, this.buildRequestJson()),
                new NetCallback() {

                    @Override
                    public void onResult(String json) {

                        try {

                            // Cleared before anything that can throw, so the flag is reset on
                            // success and on parse errors alike.
                            loading = false;

                            if(refresh) {
                                // Cleared ahead of parsing, so a refreshed reply that fails to
                                // parse leaves no rows and onFailure shows the empty layout.
                                items.clear();
                            }

                            List<QuotedItem> listItem = ResponseParser.parseTrades(json);

                            // Advances only when a page with rows is parsed, so a reply that fails
                            // to parse is asked for again. For example, pn 1 is followed by pn 2.
                            if (listItem.size() > 0) {
                                pageNumber++;
                            }

                            showItems(listItem);

                        }catch(Exception e) {

                            // Parse errors take the failure path with an empty message.
                            this.onFailure(new HttpException(), "");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String errorMsg) {

                        loading = false;
                        // With no rows the empty layout is shown. For example, with 7 rows a
                        // failure changes nothing but the spinner, while with 10 or more it shows
                        // the msg_last toast. The literal 10 matches the current pageSize.
                        if (items.size() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                        }else if(items.size()>=10){
                            ToastUtils.showMyToast(getActivity(), R.string.msg_last);
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }


    /**
     * A non-empty page is appended and the list is shown. An empty or null page follows the same
     * 0, 1 to 9, and 10 or more row rule as onFailure. The spinner is stopped at the end of each
     * path.
     */
    private void showItems(List<QuotedItem> listItem) {

        if (listItem != null && listItem.size() > 0) {

            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);

            items.addAll(listItem);

            if (adapter == null) {
                // Built on the first non-empty page only. After that, new pages are appended to
                // items and notifyDataSetChanged redraws the list.
                adapter = new QuotedSendAdapter(getActivity(), items,
                                new QuotedSendAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Intent intent =
                                        new Intent(getActivity(), QuotedSendDetailActivity.class);

                                intent.putExtra("languageCode", LocaleManager.getLanguage());
                                // The times are passed through unchanged, with nothing cut at a
                                // space.
                                intent.putExtra("createTime", items.get(position).createTime);
                                intent.putExtra("endTime", items.get(position).endTime);
                                intent.putExtra("title", items.get(position).title);
                                intent.putExtra("id", items.get(position).id);
                                // The detail screen receives the buyer's id, the one to write
                                // to, under the key "userId".
                                intent.putExtra("userId", items.get(position).buyUserId);
                                startActivity(intent);

                            }
                        });
                recyclerView.setAdapter(adapter);

            }else{
                adapter.notifyDataSetChanged();
            }
        }else{
            if(items.size() == 0){
                emptyLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }else if(items.size()>=10){
                ToastUtils.showMyToast(getActivity(), R.string.msg_last);
            }
        }

        if(refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

    }


    private String buildRequestJson() {

        // Builds the query from the language as dataSourceId, the page and size, and the current
        // user as sellUserId. sellUserId is the only key that differs from the received-quotes
        // query.
        return NetJson.getInstance().start()
                .add("dataSourceId", LocaleManager.getLanguage())
                .add("pn", pageNumber)
                .add("ps", pageSize)
                .add("sellUserId", LocaleManager.user.getUserId())
                .end();
    }
}
