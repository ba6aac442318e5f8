/*
 * Shows quotes the current user has sent as a paged list from the offer query endpoint, filtered
 * by seller id and an optional title keyword. loadData sends the current page; its callback
 * advances pageNumber, optionally clears items and passes the parsed page to showItems, which
 * builds the adapter on the first non-empty page. Loads come from initView, pull-to-refresh, the
 * search button and scrolling to the end; refresh and search reset pageNumber to 1 first. The
 * swipe spinner's refreshing state is the only in-flight guard for scroll loads. A press outside a
 * focused text field hides the keyboard.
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
import android.widget.PopupWindow;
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
import com.dramelor.section.center.adapter.QuotedSendAdapter;
import com.dramelor.section.center.model.QuotedItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class BuyerQuotedSendActivity extends BaseAppCompatActivity implements View.OnClickListener {
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.buyer_receive_rl)
    RelativeLayout receiveLayout;
    @ViewInject(viewId = R.id.search_bar)
    LinearLayout searchBar;
    @ViewInject(viewId = R.id.et_search_keyword)
    EditText searchKeyword;
    @ViewInject(viewId = R.id.bt_search)
    TextView searchButton;
    @ViewInject(viewId = R.id.enquiries_receive_rv)
    RecyclerView recyclerView;
    @ViewInject(viewId = R.id.swipe_refresh_widget_receive)
    SwipeRefreshLayout swipeRefreshLayout;
    public PopupWindow popupWindow;
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;
    /**
     * Declared with the general type, so the scroll listener casts it back. Any replacement must
     * still be a LinearLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;
    private QuotedSendAdapter adapter;
    /**
     * Read once when the activity object is created and reused for every query and detail launch.
     */
    private String languageCode = LocaleManager.getLanguage();
    /**
     * The adapter's backing list. It is cleared and appended to in place, so the adapter sees each
     * new page.
     */
    private List<QuotedItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyer_receive);
        initView();

    }

    private int pageSize = 10;
    /**
     * Sent as "pn". Reset to 1 by refresh and search, and advanced in onResult.
     */
    private int pageNumber = 1;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shop_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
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

    public void initView() {
        InjectUtil.injectView(this);
        toolbar.setTitle(R.string.my_quoted_send);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchButton.setOnClickListener(this);
        // Requests page 1 before the list and its listeners are set up; items is empty, so no
        // clear is needed.
        loadData(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue_drak);
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);//当滑到底部时自动加载
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    // 页码已在上次请求成功后递增
                    if (items.size() >= 10&&lastVisibleItem == (totalItemCount - 1) && !swipeRefreshLayout.isRefreshing()) {
                        loadData(false);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //并根据第一个完全可见的item位置使能刷新，这样才不会刷新冲突
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // Pull-to-refresh is allowed only while row 0 is fully visible, so dragging inside
                // a scrolled list does not start a refresh.
                swipeRefreshLayout.setEnabled(linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        // Draws a hairline under each attached row with the default zero-width Paint. No item
        // offsets are added, so the line overlaps the row's bottom edge.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                paint.setColor(UIUtils.getColor(R.color.bg_duck));
                int mChildCount = parent.getChildCount();
                View mChildView = null;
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
                // Restarts from page 1. loadData(true) clears items only once the response
                // arrives.
                pageNumber = 1;
                loadData(true);
            }
        });
    }


    public String buildQueryJson() {
        String title = searchKeyword.getText().toString().trim();
        // An empty keyword leaves the "title" key out entirely instead of sending it empty.
        if (StringUtils.isEmpty(title)) {
            return NetJson.getInstance().start()
                    .add("dataSourceId", languageCode)
                    .add("sellUserId", LocaleManager.user.getId())
                    .add("pn", pageNumber)
                    .add("ps", pageSize)
                    .end();
        } else {
            return NetJson.getInstance().start()
                    .add("title", title)
                    .add("dataSourceId", languageCode)
                    .add("sellUserId", LocaleManager.user.getId())
                    .add("pn", pageNumber)
                    .add("ps", pageSize)
                    .end();
        }

    }

    public void loadData(final boolean refresh) {
        // Starts the spinner unless a pull gesture already did. This state is also what blocks
        // further scroll loads until the callback stops it.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });
        }
        // The query captures pageNumber now, before onResult advances it.
        final NetGetRequest request = new NetGetRequest(ServerUrls.offerQueryPageUrl, buildQueryJson());

        Net.get(request, new NetCallback() {

            @Override
            public void onResult(String result) {
                try {
                    // Advanced before parsing. A response that fails to parse still moves the next
                    // request on to the following page.
                    pageNumber++;
                    if (refresh) {
                        // The clear happens before parsing. A failed parse during a refresh
                        // therefore leaves items empty, and onFailure shows the empty state.
                        items.clear();
                    }
                    List<QuotedItem> quotedItems = ResponseParser.parseTrades(result);
                    showItems(quotedItems);
                } catch (Exception e) {
                    // A parse error is handled exactly like a network error.
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // With no rows, the empty-state view replaces the list. With at least a full page
                // shown, a failure is reported as end of list. With 1 to 9 rows, only the spinner
                // is stopped.
                if (items.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    receiveLayout.setVisibility(View.GONE);
                } else if (items.size() >= 10) {
                    ToastUtils.showMyToast(BuyerQuotedSendActivity.this, R.string.msg_last);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public void showItems(List<QuotedItem> quotedItems) {
        if (quotedItems != null && quotedItems.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            receiveLayout.setVisibility(View.VISIBLE);
            // Appended to the shared list; a null or empty page leaves it unchanged.
            items.addAll(quotedItems);
            if (adapter == null) {
                // The adapter receives the items list itself, so later pages only need
                // notifyDataSetChanged.
                adapter = new QuotedSendAdapter(this, items, new QuotedSendAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(BuyerQuotedSendActivity.this, QuotedSendDetailActivity.class);
                        intent.putExtra("languageCode", languageCode);
                        // Unlike the enquiry screen, the times are passed through unsplit.
                        intent.putExtra("createTime", items.get(position).createTime);
                        intent.putExtra("endTime", items.get(position).endTime);
                        intent.putExtra("title", items.get(position).title);
                        intent.putExtra("id", items.get(position).id);
                        intent.putExtra("userId", items.get(position).buyUserId);
                        startActivity(intent);
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // The same three-way choice as onFailure: empty state, an end-of-list message at 10 or
            // more rows, or nothing for 1 to 9 rows.
            if (items.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                receiveLayout.setVisibility(View.GONE);
            } else if (items.size() >= 10) {
                ToastUtils.showMyToast(this, R.string.msg_last);
            }
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The search button is the only view registered with this listener, in initView.
        switch (v.getId()) {
            case R.id.bt_search:
                // Resets the page before loading. The keyword stays in the field and filters this
                // load and later ones until the toolbar toggle clears it.
                pageNumber = 1;
                searchBar.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadData(true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean result;
        // Only the initial press is checked for hiding the keyboard. The event is then dispatched
        // normally so the tapped view still receives it.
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
            // Non-down events go to the window and then to onTouchEvent, as
            // Activity.dispatchTouchEvent does for them.
            result = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        return result;
    }

    //判断此次点击是否在输入框外部且对象是输入框
    public boolean isTouchOutside(View v, MotionEvent ev) {
        boolean iso = false;
        // Only a focused EditText can count as touched outside; null or any other view returns
        // false.
        if (v != null && v instanceof EditText) {
            int[] location = {0, 0};
            //获取输入框当前在窗口中的位置
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Exclusive bounds: a press exactly on an edge counts as outside. For a field at top
            // 50 with height 40, y = 90 is outside.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                iso = false;
            } else {
                iso = true;
            }
        }
        return iso;
    }
}
