/*
 * Shows the current user's sent enquiries as a paged list, fetched from the inquiry query endpoint
 * and filtered by the type given in the launching intent. loadData builds a query from the search
 * keyword, the page counters and that type. Its callback either clears or keeps the shared items
 * list, then passes the parsed page to showItems, which creates the adapter on the first non-empty
 * page and only notifies it afterwards. The scroll listener, pull-to-refresh and the search button
 * all drive loadData and share pageNumber, isLoading and items; refresh and search reset the page
 * to 1 first. A press outside a focused text field hides the soft keyboard.
 */
package com.dramelor.section.center.activity.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class BuyerEnquiriesSendActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.search_bar)
    LinearLayout searchBar;
    @ViewInject(viewId = R.id.et_search_keyword)
    EditText searchKeyword;
    @ViewInject(viewId = R.id.bt_search)
    TextView searchButton;
    @ViewInject(viewId = R.id.buyer_receive_rl)
    RelativeLayout receiveLayout;
    @ViewInject(viewId = R.id.enquiries_receive_rv)
    RecyclerView recyclerView;
    @ViewInject(viewId = R.id.swipe_refresh_widget_receive)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Taken from the "inquiryType" intent extra and -1 when absent. In that case no toolbar title
     * is set here and buildQueryJson adds no type filter.
     */
    private int inquiryType;
    private EnquiriesSendAdapter adapter;
    /**
     * The only recognised intent values: 1 is sent to the server as inquiryType 0 and 2 as
     * inquiryType 2. Any other value leaves the query unfiltered by type.
     */
    private int typeInquiry = 1, typeJiameng = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyer_receive);
        initView();
    }

    /**
     * The list handed to the adapter. It is cleared and appended to in place, never replaced, so
     * the adapter built in showItems keeps seeing every new page.
     */
    private List<Enquiry> items = new ArrayList<>();
    /**
     * Sent as "ps". pageNumber is sent as "pn", starts at 1 and goes up by one after each response
     * that parses.
     */
    private int pageSize = 10;
    private int pageNumber = 1;
    /**
     * True while a request is outstanding, so the scroll listener cannot start a second load for
     * the same page. Both callback paths clear it.
     */
    private boolean isLoading = false;

    private void initView() {
        InjectUtil.injectView(this);

        inquiryType = getIntent().getIntExtra("inquiryType", -1);
        if (inquiryType == typeInquiry) {
            toolbar.setTitle(R.string.xunpan_msg);
        }
        if (inquiryType == typeJiameng) {
            toolbar.setTitle(R.string.jiameng_msg);
        }

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept in a field because the scroll listener calls LinearLayoutManager-specific position
        // lookups on it.
        if (layoutManager == null) layoutManager = new LinearLayoutManager(this);
        // Requests page 1 as an append; items is still empty here, so there is nothing to clear.
        loadData(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_drak);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_drak);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);//当滑到底部时自动加载
                // Checks only when scrolling settles. A load runs when the last fully visible row
                // is the last item and no request is pending. With 10 items (positions 0 to 9),
                // the next page is fetched once row 9 is fully on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItem == (layoutManager.getItemCount() - 1) && !isLoading) {
                        loadData(false);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);//并根据第一个完全可见的item位置使能刷新，这样才不会刷新冲突
                // Pull-to-refresh is enabled only while row 0 is fully visible. An upward drag
                // inside a scrolled list therefore scrolls instead of refreshing.
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        // Draws a divider along the bottom edge of each attached row. The default Paint has zero
        // stroke width, so the line is a hairline. onDraw and getItemOffsets only defer to the
        // defaults, so no space is reserved for the line.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                // The colour is set on every pass. onDrawOver runs after the rows are drawn, so
                // the line sits on top of their content.
                paint.setColor(UIUtils.getColor(R.color.bg_duck));
                int mChildCount = parent.getChildCount();
                View mChildView;
                for (int index = 0; index < mChildCount; index++) {
                    mChildView = parent.getChildAt(index);
                    c.drawLine(mChildView.getLeft(), mChildView.getBottom(), mChildView.getRight(), mChildView.getBottom(), paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from page 1. loadData(true) clears items only when the response
                // arrives, so the old rows stay on screen while the refresh is in flight.
                pageNumber = 1;
                loadData(true);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar but keeps the typed keyword. buildQueryJson reads it as the
                // "title" filter for this load and for every later page until the toolbar toggle
                // clears it.
                searchBar.setVisibility(View.GONE);
                pageNumber = 1;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadData(true);
            }
        });
    }

    /**
     * isReset为true时先清空已有数据（刷新或搜索），为false时追加数据
     */
    public void loadData(final boolean isReset) {
        // Starts the spinner only when it is not already running, since a pull gesture starts it
        // itself. Posting defers the call until the view can show it.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        isLoading = true;
        // The query is built now from the current pageNumber. A later change to the counter does
        // not alter this request.
        final NetGetRequest request = new NetGetRequest(ServerUrls.inquiryQueryPageUrl, buildQueryJson());
        Net.get(request, new NetCallback() {
            @Override
            public void onResult(String result) {
                isLoading = false;
                try {
                    // The clear happens before parsing. If a refresh response then fails to parse,
                    // items is already empty and onFailure shows the no-data view.
                    if (isReset) {
                        if (items != null) items.clear();
                    }
                    List<Enquiry> enquiries = ResponseParser.parseInquiries(result);
                    // Incremented after parsing, so a response that fails to parse is
                    // requested again.
                    pageNumber += 1;
                    showItems(enquiries);
                } catch (Exception e) {
                    // A parse error takes the same path as a network error, including clearing
                    // isLoading and stopping the spinner.
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                isLoading = false;
                // If rows are already shown, a failure is reported as the end of the list. If none
                // are, the empty-state view replaces the list.
                if (items != null && items.size() > 0) {
                    ToastUtils.showMyToast(BuyerEnquiriesSendActivity.this, R.string.msg_last);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                    receiveLayout.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void showItems(List<Enquiry> enquiries) {
        // A null or empty page leaves items unchanged and falls to the end-of-list or empty-state
        // branch below.
        if (enquiries != null && enquiries.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            receiveLayout.setVisibility(View.VISIBLE);
            items.addAll(enquiries);
            if (adapter == null) {
                // The adapter receives the items list itself, so later addAll calls only need
                // notifyDataSetChanged.
                adapter = new EnquiriesSendAdapter(this, items, new EnquiriesSendAdapter.OnEnquiriesSendClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(BuyerEnquiriesSendActivity.this, EnquiriesSendDetailActivity.class);
                        // Only the text before the first space is passed on, e.g. "A B" becomes
                        // "A". A value with no space is passed whole.
                        String[] createTime = items.get(position).createTime.split(" ");
                        String[] endTime = items.get(position).endTime.split(" ");
                        intent.putExtra("title", items.get(position).title);
                        intent.putExtra("shopId", items.get(position).shopId);
                        intent.putExtra("languageCode", LocaleManager.getLanguage());
                        intent.putExtra("inquiryType", items.get(position).inquiryType);
                        intent.putExtra("id", items.get(position).id);
                        intent.putExtra("createTime", createTime[0]);
                        intent.putExtra("endTime", endTime[0]);
                        String userId = items.get(position).sellUserId;
                        // A null or empty seller id is sent as an empty string, so the "userId"
                        // extra is always present.
                        if (StringUtils.isNotEmpty(userId)) intent.putExtra("userId", userId);
                        else intent.putExtra("userId", "");

                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (items != null && items.size() > 0) {
                ToastUtils.showMyToast(this, R.string.msg_last);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                receiveLayout.setVisibility(View.GONE);
            }
        }
        // Stops the spinner on every path, whether rows were added or not.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private String buildQueryJson() {
        // The trimmed keyword is always sent as "title", even when it is empty.
        String keyWord = searchKeyword.getText().toString().trim();
        NetJson netJson = NetJson.getInstance().start().add("title", keyWord)
                .add("dataSourceId", LocaleManager.getLanguage())
                .add("pn", pageNumber)
                .add("ps", pageSize)
                .add("buyUserId", LocaleManager.user.getId());
        if (inquiryType == typeInquiry)
            netJson.add("inquiryType", 0);
        if (inquiryType == typeJiameng)
            netJson.add("inquiryType", 2);

        return netJson.end();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shop_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The search item toggles the bar. Hiding it also clears the keyword, so later loads are
        // unfiltered.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.shop_toolbar_search:
                if (searchBar.getVisibility() == View.VISIBLE) {
                    searchKeyword.setText("");
                    searchBar.setVisibility(View.GONE);
                } else searchBar.setVisibility(View.VISIBLE);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result;
        // Only the initial press is checked. The event is still dispatched normally, so the tapped
        // view receives it after the keyboard is hidden.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获取当前获得焦点的View
            View v = getCurrentFocus();
            //焦点在输入框上，且此次点击落在输入框外边
            if (isTouchOutside(v, ev)) {
                //获取系统服务中的输入法管理器，隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            result = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go to the window and then, if unhandled, to onTouchEvent. This matches
            // Activity.dispatchTouchEvent, which differs only for ACTION_DOWN.
            result = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        return result;
    }

    //判断此次点击是否在输入框外部且对象是输入框
    public boolean isTouchOutside(View v, MotionEvent ev) {
        // Returns false when nothing has focus or the focused view is not an EditText, so the
        // keyboard is left alone.
        boolean iso = false;
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            //获取输入框当前在窗口中的位置
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are exclusive: a press exactly on an edge counts as outside. For a field
            // at left 0 with width 100, x = 100 is outside.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                iso = false;
            } else {
                iso = true;
            }
        }
        return iso;
    }


}
