/*
 * Loads and shows a paged list of quote records from the offer query endpoint, matched on the
 * keyword passed in the starting intent and on the signed-in user's id sent as buyUserId.
 * initViews starts the first load. Scrolling to the last row fetches the next page, and
 * pull-to-refresh rewinds to the first page and replaces the list. Each reply passes through
 * loadEnquiries' callback into bindEnquiries. bindEnquiries appends rows to the list shared with
 * the adapter and switches between the list and the empty-state layout. Tapping a row opens
 * QuotedReceiveDetailActivity for a result.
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
import com.dramelor.section.center.adapter.QuotedReceiveAdapter;
import com.dramelor.section.center.model.QuotedItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：搜索之后的报价信息接受
 */
public class SearchAfterQuoteReceiveActivity extends BaseAppCompatActivity {

    /**
     * Request code passed to startActivityForResult when a row's detail screen is opened.
     */
    private static final int QUOTED_REQUEST_CODE = 0x5B3;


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
     * Search text from the "keyWord" intent extra, sent as "title"; it is null if the extra was
     * not supplied.
     */
    private String keyWord;

    /**
     * Page number that pull-to-refresh rewinds pageNumber to before reloading.
     */
    private int firstPage = 1;

    private int secondPage = 2;

    private LinearLayoutManager layoutManager;

    private QuotedReceiveAdapter adapter;
    /**
     * Holds every row loaded so far. The adapter is built on this same list, so new pages appear
     * by appending here and calling notifyDataSetChanged, and click positions index into it.
     */
    private List<QuotedItem> enquiries = new ArrayList<>();

    /**
     * Rows per page, sent as "ps".
     */
    private int pageSize = 10;
    /**
     * Next page to request, sent as "pn"; it goes up by one after every reply that onResult
     * parses.
     */
    private int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyer_receive);
        initViews();
    }

    private void initViews() {
        // Injection fills the @ViewInject fields, so it has to run before any of them is used
        // below.
        InjectUtil.injectView(this);
        keyWord = getIntent().getStringExtra("keyWord");
        toolbar.setTitle(R.string.center_receive);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (layoutManager == null)
            layoutManager = new LinearLayoutManager(this);
        // Requests the first page, since pageNumber starts at 1, with refresh false because there
        // are no rows to drop yet.
        loadEnquiries(false);
        refreshLayout.setColorSchemeResources(R.color.blue_drak);
        enquiriesList.setLayoutManager(layoutManager);

        refreshLayout.setColorSchemeResources(R.color.blue_drak);
        enquiriesList.setLayoutManager(layoutManager);
        // The scroll listener drives paging. The next page is requested when scrolling settles
        // with the final row fully in view, and a showing spinner acts as the guard against firing
        // while a load is running.
        enquiriesList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑动停止在最后一项时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !refreshLayout.isRefreshing()
                        && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // Example: with 10 rows loaded, getItemCount() is 10, so the load fires once
                    // row index 9 is completely visible; pageNumber already points at the
                    // following page.
                    loadEnquiries(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first row is completely visible, so a
                // downward drag in mid-list scrolls the list instead of starting a refresh.
                boolean isTop = layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
                refreshLayout.setEnabled(isTop);
            }
        });

        // Divider decoration. No item offset is added, so the line is drawn over the bottom edge
        // of each child rather than in a gap between rows.
        enquiriesList.addItemDecoration(new RecyclerView.ItemDecoration() {
            // One Paint is reused for every frame, and its colour is set again on each draw.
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
                // Only attached children are visited, so the lines follow the visible rows as they
                // scroll.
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
                // Rewinding has to come before the call, because buildRequestParams reads
                // pageNumber when the request is built.
                pageNumber = firstPage;
                // Passing refresh true makes the reply clear the old rows before binding, so the
                // previous rows stay on screen until new data arrives.
                loadEnquiries(true);
            }
        });
    }


    /**
     * Requests the page that pageNumber points at and hands the parsed rows to bindEnquiries. When
     * refresh is true, the accumulated rows are dropped once a reply arrives. Parse errors and
     * request failures both end in onFailure, which also stops the spinner.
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

        Net.get(new NetGetRequest(url, buildRequestParams()), new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    if (refresh)
                        enquiries.clear();
                    // Any exception from parsing or binding is caught below and handled like a
                    // failed request.
                    List<QuotedItem> items = ResponseParser.parseTradeDetails(result);
                    pageNumber++;
                    bindEnquiries(items);
                } catch (Exception e) {
                    // A blank HttpException and an empty message are enough, because onFailure
                    // only looks at how many rows are already loaded.
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // With rows already shown, a failure is reported as the end of the list through a
                // toast. With none, the empty-state layout replaces the list.
                if (enquiries != null && enquiries.size() > 0) {
                    ToastUtils.showMyToast(SearchAfterQuoteReceiveActivity.this, R.string.msg_last);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    buyerReceiveLayout.setVisibility(View.GONE);
                }
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Applies one parsed page. A non-empty page shows the list, appends its rows, and creates the
     * adapter on first use or notifies it afterwards. An empty or null page shows the end-of-list
     * toast if rows exist, or else the empty-state layout. Example: a refresh whose reply has no
     * rows has already cleared the list in onResult, so the empty-state layout appears.
     */
    private void bindEnquiries(List<QuotedItem> items) {
        if (items != null && items.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            buyerReceiveLayout.setVisibility(View.VISIBLE);
            enquiries.addAll(items);
            if (adapter == null) {
                // The adapter is created only on the first non-empty page and is given the shared
                // enquiries list.
                adapter = new QuotedReceiveAdapter(this, enquiries, new QuotedReceiveAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The detail screen receives the tapped row's fields as extras, plus the
                        // current language code. The row's sellUserId goes under "userId".
                        Intent intent = new Intent(SearchAfterQuoteReceiveActivity.this, QuotedReceiveDetailActivity.class);
                        intent.putExtra("languageCode", LocaleManager.getLanguage());
                        intent.putExtra("createTime", enquiries.get(position).createTime);
                        intent.putExtra("endTime", enquiries.get(position).endTime);
                        intent.putExtra("title", enquiries.get(position).title);
                        intent.putExtra("id", enquiries.get(position).id);
                        intent.putExtra("buyId", enquiries.get(position).buyId);
                        intent.putExtra("userId", enquiries.get(position).sellUserId);
                        SearchAfterQuoteReceiveActivity.this.startActivityForResult(intent, QUOTED_REQUEST_CODE);
                    }
                });
                enquiriesList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (enquiries != null && enquiries.size() > 0) {
                ToastUtils.showMyToast(this, R.string.msg_last);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                buyerReceiveLayout.setVisibility(View.GONE);
            }
        }
        // The spinner is stopped on every binding outcome, empty pages included.
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    /**
     * Builds the request body as JSON with the keyword, the current language code as dataSourceId,
     * page number, page size and the user's id as buyUserId. Values are read at call time, so
     * pageNumber must be set before loadEnquiries runs.
     */
    private String buildRequestParams() {
        return NetJson.getInstance()
                .start()
                .add("title", keyWord)
                .add("dataSourceId", LocaleManager.getLanguage())
                .add("pn", pageNumber)
                .add("ps", pageSize)
                .add("buyUserId", LocaleManager.user.getUserId())
                .end();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        // The Up arrow closes this screen; every other item is left to the superclass.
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
