/*
 * Shows a paged list of quote records from the offer query endpoint, matched on the keyword from
 * the starting intent and on the signed-in user's id sent as sellUserId. initViews requests the
 * first page. Scrolling to the last row asks for the next page, and pull-to-refresh rewinds to
 * page one and replaces the list on reply. A loading flag is set in loadEnquiries and cleared in
 * both callbacks, which keeps scroll-triggered requests from overlapping. bindEnquiries appends
 * rows to the list the adapter shares and toggles the empty-state layout, and row taps open
 * QuotedSendDetailActivity.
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
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 描述：搜索后的供应商页面
 */
public class SearchAfterQuoteSendActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;

    @ViewInject(viewId = R.id.search_bar)
    LinearLayout searchBar;

    @ViewInject(viewId = R.id.et_search_keyword)
    EditText searchKeyword;


    @ViewInject(viewId = R.id.buyer_receive_rl)
    RelativeLayout buyerReceiveLayout;

    @ViewInject(viewId = R.id.enquiries_receive_rv)
    RecyclerView enquiriesList;


    @ViewInject(viewId = R.id.swipe_refresh_widget_receive)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;
    /**
     * Search text from the "keyWord" intent extra, sent as "title".
     */
    private String keyWord;

    private LinearLayoutManager layoutManager;
    private QuotedSendAdapter adapter;
    /**
     * All rows loaded so far. The adapter is built on this list, so pages appear by appending here
     * and calling notifyDataSetChanged, and click positions index into it.
     */
    private List<QuotedItem> enquiries = new ArrayList<>();

    /**
     * Rows per page, sent as "ps".
     */
    private int pageSize = 10;
    /**
     * Next page to request, sent as "pn"; pull-to-refresh resets it to 1.
     */
    private int pageNumber = 1;
    /** True while a page request is waiting for its reply. */
    private boolean loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyer_receive);
        initViews();
    }

    private void initViews() {
        // Injection fills the @ViewInject fields, so it must run before any of them is used below.
        InjectUtil.injectView(this);
        keyWord = getIntent().getStringExtra("keyWord");
        toolbar.setTitle("发出");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (layoutManager == null)
            layoutManager = new LinearLayoutManager(this);
        // Requests the first page with refresh false, since there are no rows to drop yet.
        loadEnquiries(false);
        refreshLayout.setColorSchemeResources(R.color.blue_drak);
        enquiriesList.setLayoutManager(layoutManager);

        refreshLayout.setColorSchemeResources(R.color.blue_drak);
        enquiriesList.setLayoutManager(layoutManager);
        // Paging on scroll is guarded by the loading flag rather than the spinner, so no second
        // request starts until the pending one has answered.
        enquiriesList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑动停止在最后一项时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading
                        && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // Example: with 10 rows loaded, the load fires once row index 9 is completely
                    // visible and loading is false.
                    loadEnquiries(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first row is fully visible, so
                // dragging down in mid-list scrolls instead of refreshing.
                boolean isTop = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                refreshLayout.setEnabled(isTop);
            }
        });

        // Divider decoration. No offsets are added, so each line is drawn over the bottom edge of
        // its child.
        enquiriesList.addItemDecoration(new RecyclerView.ItemDecoration() {
            Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                paint.setColor(UIUtils.getColor(R.color.bg_duck));
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = parent.getChildAt(i);
                    c.drawLine(childAt.getLeft(), childAt.getBottom(), childAt.getRight(),
                            childAt.getBottom(), paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                super.getItemOffsets(outRect, view, parent, state);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This has to be rewound before the call, because buildRequestParams reads
                // pageNumber when the request is built.
                pageNumber = 1;
                loadEnquiries(true);
            }
        });
    }


    /**
     * Requests the page that pageNumber points at and passes the parsed rows to bindEnquiries.
     * When refresh is true, the old rows are cleared once the reply arrives. Parse errors and
     * request failures both end in onFailure, which resets loading and stops the spinner.
     */
    public void loadEnquiries(final boolean refresh) {
        if (!refreshLayout.isRefreshing()) {
            // The spinner is switched on through post rather than inline, so this also applies on
            // the first call, made from onCreate.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        String url = ServerUrls.offerQueryPageUrl;
        // Set before sending, so the scroll listener skips new loads until one of the callbacks
        // clears it.
        loading = true;

        Net.get(new NetGetRequest(url, buildRequestParams()), new NetCallback() {
            @Override
            public void onResult(String result) {
                // Cleared before parsing, so the flag is reset whatever the reply contains.
                loading = false;
                try {
                    if (refresh)
                        enquiries.clear();
                    List<QuotedItem> items = ResponseParser.parseTrades(result);
                    // Advances only when a page with rows is parsed, so a reply that fails to
                    // parse is asked for again.
                    if (items.size() > 0)
                        pageNumber++;
                    bindEnquiries(items);
                } catch (Exception e) {
                    // An exception from parsing or binding is handled like a failed request;
                    // onFailure only inspects the row count.
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loading = false;
                // An empty list shows the empty-state layout, and a list of at least 10 rows gets
                // the end-of-list toast. With 1 to 9 rows nothing is shown. Example: 7 rows loaded
                // and the next request fails gives no toast, while 10 rows gives the toast.
                if (enquiries == null || enquiries.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    buyerReceiveLayout.setVisibility(View.GONE);
                } else if (enquiries.size() >= 10) {
                    ToastUtils.showMyToast(SearchAfterQuoteSendActivity.this, R.string.msg_last);
                }
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * Applies one parsed page. A non-empty page shows the list, appends its rows, and creates or
     * notifies the adapter. An empty or null page shows the empty-state layout when no rows exist,
     * or the end-of-list toast when at least 10 rows are loaded.
     */
    public void bindEnquiries(List<QuotedItem> items) {
        if (items != null && items.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            buyerReceiveLayout.setVisibility(View.VISIBLE);
            enquiries.addAll(items);
            if (adapter == null) {
                // The adapter is created only on the first non-empty page and is given the shared
                // enquiries list.
                adapter = new QuotedSendAdapter(this, enquiries, new QuotedSendAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The detail screen receives the tapped row's fields plus the language
                        // code, with the row's buyUserId under "userId". It is started without
                        // expecting a result.
                        Intent intent = new Intent(SearchAfterQuoteSendActivity.this, QuotedSendDetailActivity.class);
                        intent.putExtra("languageCode", LocaleManager.getLanguage());
                        intent.putExtra("createTime", enquiries.get(position).createTime);
                        intent.putExtra("endTime", enquiries.get(position).endTime);
                        intent.putExtra("title", enquiries.get(position).title);
                        intent.putExtra("id", enquiries.get(position).id);
                        intent.putExtra("userId", enquiries.get(position).buyUserId);
                        startActivity(intent);
                    }
                });
                enquiriesList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // Example: page 1 returned 10 rows and page 2 returns none, so 10 >= 10 and the toast
            // appears. Had page 1 returned 6 rows, a later empty reply would show nothing.
            if (enquiries.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                buyerReceiveLayout.setVisibility(View.GONE);
            } else if (enquiries.size() >= 10) {
                ToastUtils.showMyToast(this, R.string.msg_last);
            }
        }
        // The spinner is stopped on every binding outcome, empty pages included.
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    /**
     * Builds the request body as JSON with the keyword, the language code as dataSourceId, page
     * number, page size and the user's id as sellUserId. Values are read at call time.
     */
    private String buildRequestParams() {
        return NetJson.getInstance()
                .start()
                .add("title", keyWord)
                .add("dataSourceId", LocaleManager.getLanguage())
                .add("pn", pageNumber)
                .add("ps", pageSize)
                .add("sellUserId", LocaleManager.user.getUserId())
                .end();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        // The Up arrow closes this screen; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }
}
