/*
 * Shows a paged list of enquiries from inquiryQueryPageUrl, filtered by the current user as buyer
 * and by the "inquiryType" argument. init wires the views and starts the first load. loadData then
 * sends the page held in pageNumber, and its callback passes parsed rows to showItems or falls
 * back to onFailure. Scrolling to the last row loads the next page, while pull-to-refresh resets
 * pageNumber to 1 and replaces the rows. The scroll listener, the refresh listener and both
 * network callbacks share the loading flag, pageNumber and items.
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
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.center.adapter.EnquiriesSendAdapter;
import com.dramelor.section.center.model.Enquiry;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 询盘列表
 */
public class EnquiriesFragment extends BaseFragment {

    @ViewInject(viewId = R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(viewId = R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * listLayout and emptyLayout are switched together, one shown and the other hidden.
     */
    @ViewInject(viewId = R.id.rcy_rl)
    RelativeLayout listLayout;

    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout emptyLayout;


    /**
     * Created each time init runs, since the view may be new. The scroll listener reads it to find the first
     * and last fully visible rows.
     */
    private LinearLayoutManager layoutManager;

    private EnquiriesSendAdapter adapter;

    /**
     * The page to request next, starting at 1 and sent as "pn". Each reply that parses moves it on
     * by one, even an empty page.
     */
    private int pageNumber = 1;

    /**
     * Holds the rows of every page since the last refresh, in arrival order. The click handler
     * looks up rows here by adapter position.
     */
    private List<Enquiry> items = new ArrayList<>();

    private int pageSize = 10;

    /**
     * Set by loadData and cleared by either callback. It drops scroll-triggered loads while one is
     * pending, but a refresh ignores it.
     */
    private boolean loading;

    //来自参数 "inquiryType"，决定请求中的 inquiryType 过滤条件
    private int inquiryType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seller_equ, null);
    }

    @Override
    public void init() {

        // Fills the @ViewInject fields. It has to come first, because the loadData call below
        // already reads refreshLayout.
        InjectUtil.injectView(this);

        layoutManager = new LinearLayoutManager(getActivity());

        // The fragment needs an arguments Bundle. If the key is absent it reads as 0, and the
        // request then carries no inquiryType filter.
        inquiryType = getArguments().getInt("inquiryType");

        loadData(false);

        refreshLayout.setColorSchemeResources(R.color.blue_drak);

        recyclerView.setLayoutManager(layoutManager);

        this.refreshLayout.setColorSchemeResources(
                R.color.blue_drak);

        this.recyclerView.setLayoutManager(layoutManager);

        // When init runs again on a new view, the adapter built earlier is put back so the rows
        // already loaded show at once.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads only when scrolling stops with the last row fully visible. For example,
                // with 10 rows the last fully visible position must be 9. With no rows both sides
                // are -1, so an idle event also loads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager.findLastCompletelyVisibleItemPosition() ==
                                (layoutManager.getItemCount() - 1)) {
                    loadData(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh works only while row 0 is fully visible, so dragging down
                // mid-list scrolls instead.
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
                // Runs after the rows are drawn, so each row gets a line along its bottom edge
                // drawn over its content. getItemOffsets adds no space, so the line sits on the
                // boundary between rows.
                super.onDrawOver(c, parent, state);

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

        // A refresh goes through even while a scroll load is pending.
        if (loading && !refresh) {
            return;
        }
        loading = true;

        if (!refreshLayout.isRefreshing()) {
            // Posted instead of called directly, so the spinner turns on after this call returns.
            // The isRefreshing check skips the post when a pull has already started the spinner.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {

                    refreshLayout.setRefreshing(true);
                }
            });
        }

        Net.get(new NetGetRequest(ServerUrls.inquiryQueryPageUrl, this.buildRequestJson()),
                new NetCallback() {

                    @Override
                    public void onResult(String json) {

                        loading = false;

                        try {

                            // items is cleared before parsing. If a refreshed reply then fails to
                            // parse, onFailure finds no rows and shows the empty layout.
                            if (refresh && items != null) {
                                items.clear();
                            }

                            List<Enquiry> listItem = ResponseParser.parseInquiries(json);

                            // Advances after parsing, so a response that fails to parse is
                            // requested again. For example, the first load sends pn 1 and the
                            // next scroll-to-bottom load sends pn 2.
                            pageNumber++;

                            showItems(listItem);
                        } catch (Exception e) {

                            // Parse errors reuse the failure path, with an empty message.
                            this.onFailure(new HttpException(), "");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String errorMsg) {

                        loading = false;

                        // If rows are already shown, a failure keeps them and only shows the
                        // msg_last toast.
                        if (items!=null && items.size()>0) {
                            ToastUtils.showMyToast(getActivity(), R.string.msg_last);
                        }else{
                            emptyLayout.setVisibility(View.VISIBLE);
                            listLayout.setVisibility(View.GONE);
                        }
                        if(refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * A null or empty page keeps the existing rows and shows the msg_last toast, or shows the
     * empty layout if there are none. Every path ends by stopping the spinner.
     */
    private void showItems(List<Enquiry> listItem){

        if(listItem != null&&listItem.size()>0) {
            emptyLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            if(items == null){
                items = new ArrayList<Enquiry>();
            }

            items.addAll(listItem);

            if(adapter == null) {
                // Built on the first non-empty page only. Later pages are appended to items and
                // shown through notifyDataSetChanged.
                adapter = new EnquiriesSendAdapter(getActivity(), items,
                                new EnquiriesSendAdapter.OnEnquiriesSendClickListener() {
                            @Override
                            public void onItemClick(View v, int position) {
                                Intent intent = new
                                        Intent(getActivity(), EnquiriesSendDetailActivity.class);
                                // Only the text before the first space of each time is sent. For
                                // example, "A B" sends "A", and a value with no space is sent
                                // whole.
                                String createTimeText = items.get(position).createTime;
                                String endTimeText = items.get(position).endTime;
                                String[] createTime = createTimeText.split(" ");
                                String[] endTime = endTimeText.split(" ");
                                intent.putExtra("title", items.get(position).title);
                                intent.putExtra("shopId", items.get(position).shopId);
                                intent.putExtra("languageCode", LocaleManager.getLanguage());
                                intent.putExtra("inquiryType", items.get(position).inquiryType);
                                intent.putExtra("id", items.get(position).id);
                                intent.putExtra("createTime", createTime[0]);
                                intent.putExtra("endTime", endTime[0]);
                                String userId = items.get(position).sellUserId;
                                // An empty sellUserId is sent as "", so the detail screen always
                                // gets a "userId" extra.
                                if (StringUtils.isNotEmpty(userId)) {
                                    intent.putExtra("userId", userId);
                                }else{
                                    intent.putExtra("userId", "");
                                }
                                startActivity(intent);
                            }
                        });

                recyclerView.setAdapter(adapter);

            }else{
                adapter.notifyDataSetChanged();
            }
        }else{
            if(items != null && items.size()>0) {
                ToastUtils.showMyToast(getActivity(), R.string.msg_last);
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }
        }

        if(refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * Builds the query from the language as dataSourceId, the page and size, and the current user
     * as buyUserId.
     */
    private String buildRequestJson() {

        NetJson json = NetJson.getInstance().start()
                .add("dataSourceId", LocaleManager.getLanguage())
                .add("pn", pageNumber)
                .add("ps", pageSize)
                .add("buyUserId", LocaleManager.user.getUserId());
        //类型 1 请求 inquiryType 0，类型 2 请求 inquiryType 2
        if (inquiryType == 1) {
            json.add("inquiryType", 0);
        }
        if (inquiryType == 2) {
            json.add("inquiryType", 2);
        }

        // Any inquiryType other than 1 or 2 sends no inquiryType key.
        return json.end();
    }
}
