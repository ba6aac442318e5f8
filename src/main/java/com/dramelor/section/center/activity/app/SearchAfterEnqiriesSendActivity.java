/*
 * Shows the keyword search results for enquiries that the current user sent, as a list that grows
 * page by page and reloads from the first page when pulled down. initViews reads the keyword and
 * type from the intent, sets up the list and gestures, and starts the first load. Each loadData
 * call sends a request built from the current page number. Its callback parses the reply and hands
 * the rows to showResults, which appends them to the shared items list behind the adapter. The
 * loading flag and the requestGeneration counter work together so that at most one load-more is in
 * flight and a refresh supersedes any older response.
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
 * Description: 关键字搜索-询盘
 */
public class SearchAfterEnqiriesSendActivity extends BaseAppCompatActivity {

    /**
     * These views are assigned by InjectUtil.injectView(this) in initViews, which runs after
     * setContentView. Nothing may read them earlier.
     */
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    //搜索栏
    @ViewInject(viewId = R.id.search_bar)
    LinearLayout searchBar;
    @ViewInject(viewId = R.id.et_search_keyword)
    EditText searchKeywordInput;
    //结果列表
    @ViewInject(viewId = R.id.buyer_receive_rl)
    RelativeLayout receiveLayout;
    @ViewInject(viewId = R.id.enquiries_receive_rv)
    RecyclerView recyclerView;
    @ViewInject(viewId = R.id.swipe_refresh_widget_receive)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;
    //列表管理器，适配器
    private LinearLayoutManager layoutManager;
    /**
     * Built once, when the first non-empty page arrives. It shares the items list, so later pages
     * are shown by notifyDataSetChanged alone.
     */
    private EnquiriesSendAdapter adapter;

    //获取询盘类型
    private int inquiryType;
    //获取关键字
    private String keyWord;

    //询盘类型标识
    private int typeFirst = 1;
    /**
     * These are the inquiryType extra values that buildRequestJson recognises. If the extra is
     * missing it defaults to -1, which matches neither value.
     */
    private int typeSecond = 2;

    //定义list
    private List<Enquiry> items = new ArrayList<Enquiry>();//储存Enquiry对象

    //请求数据所需参数
    private int pageSize = 10;//每次请求的数据条数
    /**
     * Starts at 1, is reset to 1 on refresh, and increases by one only after a response has parsed
     * successfully.
     */
    private int pageNumber = 1;//请求数据的第几页（初始值为1）
    //是否有请求未返回，及当前请求的序号
    private boolean loading;
    /**
     * Every loadData call increments this counter. A callback whose captured value no longer
     * matches it ignores its response.
     */
    private int requestGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyer_receive);
        initViews();
    }

    private void initViews() {
        InjectUtil.injectView(this);

        Intent intent = getIntent();
        inquiryType = intent.getIntExtra("inquiryType", -1);
        // keyWord is null if the extra was not sent. It is used as the title filter of every
        // request.
        keyWord = intent.getStringExtra("keyWord");

        toolbar.setTitle(R.string.center_send);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The manager must exist before the first loadData(false) just below, because the scroll
        // listener and the end-of-list test both read positions from it.
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(this);
        }

        //初始化列表
        loadData(false);

        swipeRefreshLayout.setColorSchemeResources(R.color.blue_drak);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout.setColorSchemeResources(R.color.blue_drak);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState){
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page when scrolling stops with the last item fully visible. If
                // the list is empty, -1 equals 0 minus 1, so this also fires and retries the first
                // page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount()-1){
                    //滑动停止且最后一项完全显示时, 加载更多
                    loadData(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The refresh gesture is allowed only while the first item is fully shown, so a
                // downward drag mid-list scrolls instead.
                super.onScrolled(recyclerView, dx, dy);
                //判断ScrollViewRecycle是否显示在第一个item
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Paint paint = new Paint();//初始画笔

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                //画线
                paint.setColor(UIUtils.getColor(R.color.bg_duck));
                // Draws a separator along the bottom of every visible child, on top of the items.
                // The paint keeps its default stroke width, which gives a hairline.
                int childCount = parent.getChildCount();
                for(int i = 0 ; i < childCount; i++){
                    View child = parent.getChildAt(i);
                    c.drawLine(child.getLeft(),child.getBottom(),child.getRight(),child.getBottom(),paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the request is built so that the refresh asks for page 1. The
                // current rows remain until that response is accepted.
                pageNumber = 1;
                loadData(true);
            }
        });
    }

    /**
     * 请求数据，更新UI
     * @param refresh 是否清空已有数据
     */
    public void loadData(final boolean refresh) {

        // A pending load blocks a load-more but not a refresh. The refresh takes a new generation,
        // and the pending reply is dropped when it returns.
        if (loading && !refresh) {
            return;
        }
        loading = true;
        final int generation = ++requestGeneration;

        if (!swipeRefreshLayout.isRefreshing()){
            // Deferred through the view's queue, so the spinner is turned on after the current
            // pass, including the first call made during onCreate.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }

        // The request captures pageNumber now, but the increment waits for a response. A load-more
        // is skipped while a load is pending, and a refresh makes older responses ignored.
        final NetGetRequest request = new NetGetRequest(ServerUrls.inquiryQueryPageUrl, buildRequestJson());
        Net.get(request, new NetCallback() {
            @Override
            public void onResult(String result) {
                if (generation != requestGeneration) {
                    return;
                }
                loading = false;
                try {
                    // Parsing runs before the list is cleared, so if a refresh reply fails to
                    // parse, the old rows stay and the failure path shows the msg_last toast.
                    List<Enquiry> results = ResponseParser.parseInquiries(result);
                    if (refresh && items != null) {
                        items.clear();
                    }
                    // The page is advanced after parsing, so a response that fails to parse is
                    // requested again on the next load.
                    pageNumber++;

                    showResults(results);
                } catch (Exception e) {
                    // Exceptions from parsing or displaying are reported through the failure path,
                    // which shows a toast or the empty view and stops the spinner.
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException exception, String strMsg) {
                if (generation != requestGeneration) {
                    return;
                }
                loading = false;
                // A failed load keeps any rows already shown and only shows a toast. With nothing
                // loaded, the no-data view is shown instead of the list.
                if(items!=null&&items.size()>0){
                    ToastUtils.showMyToast(SearchAfterEnqiriesSendActivity.this, R.string.msg_last);
                }else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    receiveLayout.setVisibility(View.GONE);
                }

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 列表显示数据
     */
    private void showResults(List<Enquiry> results) {
        // An empty or null page means there is no more data. Existing rows stay with a msg_last
        // toast, and an empty list switches to the no-data view.
        if (results != null && results.size()>0){
            noDataLayout.setVisibility(View.GONE);
            receiveLayout.setVisibility(View.VISIBLE);
            items.addAll(results);

            if (adapter == null) {
                adapter = new EnquiriesSendAdapter(this, items, new EnquiriesSendAdapter.OnEnquiriesSendClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(SearchAfterEnqiriesSendActivity.this, EnquiriesSendDetailActivity.class);
                        //截取掉所获取的时间时-分-秒部分
                        String[] strCreateTime;
                        // Taking element 0 keeps the text before the first space, and a value with
                        // no space is passed on whole.
                        strCreateTime = items.get(position).createTime.split(" ");
                        String[] strEndTime;
                        strEndTime = items.get(position).endTime.split(" ");
                        //将参数传递给详情页
                        intent.putExtra("title",items.get(position).title);
                        // Unlike the received-enquiry list, this passes shopId and the current
                        // language code to the detail screen.
                        intent.putExtra("shopId",items.get(position).shopId);
                        intent.putExtra("languageCode", LocaleManager.getLanguage());
                        intent.putExtra("inquiryType",items.get(position).inquiryType);
                        intent.putExtra("id",items.get(position).id);
                        intent.putExtra("createTime",strCreateTime[0]);
                        intent.putExtra("endTime",strEndTime[0]);
                        String userId = items.get(position).sellUserId;
                        // The extra is always set, using an empty string when the enquiry has no
                        // sellUserId.
                        if (StringUtils.isNotEmpty(userId)) {
                            intent.putExtra("userId", userId);
                        } else {
                            intent.putExtra("userId","");
                        }
                        // Opens the detail screen without waiting for a result.
                        startActivity(intent);
                    }

                });
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (items!=null && items.size()>0){
                ToastUtils.showMyToast(SearchAfterEnqiriesSendActivity.this,R.string.msg_last);
            }else {
                noDataLayout.setVisibility(View.VISIBLE);
                receiveLayout.setVisibility(View.GONE);
            }
        }

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    private String buildRequestJson() {

        // Builds one page request: the keyword as title, the language, pn and ps for the page
        // number and size of 10, and buyUserId from the current user.
        NetJson json = NetJson.getInstance()
                .start()
                .add("title", keyWord)
                .add("dataSourceId", LocaleManager.getLanguage())
                .add("pn", pageNumber)
                .add("ps", pageSize)
                .add("buyUserId", LocaleManager.user.getUserId());
        // Type 1 is sent as inquiryType 0 and type 2 as 2. Any other type, such as the -1 default,
        // sends no inquiryType field.
        if (inquiryType == typeFirst){
            json.add("inquiryType",0);
        }
        if (inquiryType == typeSecond){
            json.add("inquiryType",2);
        }
        return json.end();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar's up arrow finishes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
