/*
 * Lists, page by page, the quotes received by the signed-in user as buyer from the offer page
 * endpoint, with swipe refresh, scroll paging and a keyword search. initViews binds the views,
 * starts the first load and wires the listeners. loadData sends the query from buildRequestParams
 * and passes the parsed rows to showQuotes, which appends them to a list the adapter shares, or
 * shows a toast or the empty view, and then stops the spinner. The search button and a keyword
 * returned from the detail screen both reset to page 1 and reload with clearing.
 * buildRequestParams prefers text typed in the search box over that returned keyword.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.dramelor.section.center.adapter.QuotedReceiveAdapter;
import com.dramelor.section.center.model.QuotedItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class UserQuotedReceiveActivity extends BaseAppCompatActivity implements View.OnClickListener {

  @ViewInject(viewId = R.id.tv_language_station)
  TextView languageStationText;
  @ViewInject(viewId = R.id.rl_quoted_receive)
  RelativeLayout quotedReceiveLayout;
  @ViewInject(viewId = R.id.search_bar)
  LinearLayout searchBar;
  @ViewInject(viewId = R.id.et_search_keyword)
  EditText keywordEdit;
  @ViewInject(viewId = R.id.bt_search)
  TextView searchButton;
  @ViewInject(viewId = R.id.quoted_receive_rv)
  RecyclerView recyclerView;
  @ViewInject(viewId = R.id.swipe_refresh_widget_quotedreceive)
  SwipeRefreshLayout swipeRefreshLayout;
  private RecyclerView.LayoutManager layoutManager;
  private QuotedReceiveAdapter adapter;
  public PopupWindow popupWindow;
  /**
   * Read once when the activity is created; it is sent as dataSourceId and passed on to the detail
   * screen.
   */
  private String languageCode = LocaleManager.getLanguage();
  /**
   * The adapter is given this same list, so rows appended or cleared here change the display once
   * the adapter is notified.
   */
  private List<QuotedItem> quotes = new ArrayList<QuotedItem>();
  private int pageSize = 10;
  private int pageNumber = 1;
  /**
   * Holds the keyword returned by the detail screen. It becomes the title filter only while the
   * search box is empty.
   */
  private String keyword = "";
  @ViewInject(viewId = R.id.noDataRootRL)
  RelativeLayout noDataLayout;
  @ViewInject(viewId = R.id.common_toolbar)
  private Toolbar toolbar;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.usercenter_quoted_receive_activity);
    initViews();

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_shop_detail, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean consume = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.shop_toolbar_search:
        if (searchBar.getVisibility() == View.VISIBLE) {
          keywordEdit.setText("");
          searchBar.setVisibility(View.GONE);
        } else {
          searchBar.setVisibility(View.VISIBLE);
        }
        break;
      default:
        consume = super.onOptionsItemSelected(item);
        break;
    }
    return consume;
  }

  public void initViews() {
    InjectUtil.injectView(this);
    toolbar.setTitle(R.string.my_quoted_received);
    setSupportActionBar(toolbar);
    if(getSupportActionBar()!=null)
    {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    searchButton.setOnClickListener(this);
    loadData(false);
    if (layoutManager == null) {
      layoutManager = new LinearLayoutManager(this);
    }
    swipeRefreshLayout.setColorSchemeResources(R.color.blue_drak);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

    });
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // Paging fires when scrolling settles with the last row fully visible, but only once the
          // list holds at least a full page. A first page of 7 rows never triggers it, while 10
          // rows with row 9 visible does. A running refresh also blocks it.
          int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
          int totalItemCount = layoutManager.getItemCount() - 1;
          if (quotes.size() >= pageSize && lastVisibleItem == totalItemCount && !swipeRefreshLayout.isRefreshing()) {
            loadData(false);
          }
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Pull-to-refresh is enabled only while row 0 is fully visible, so a downward drag in
        // mid-list scrolls instead.
        int topRowVerticalPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);
      }
    });
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      Paint paint = new Paint();

      @Override
      public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

      }

      // Draws a line at the bottom edge of each attached row, over the row content; getItemOffsets
      // reserves no space for it.
      @Override
      public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        paint.setColor(UIUtils.getColor(R.color.bg_duck));
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
          final View view = parent.getChildAt(i);
          c.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), paint);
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
        // Asks for page 1 with clearing on reply, so a refresh replaces the list instead of
        // appending to it.
        pageNumber = 1;
        loadData(true);
      }
    });

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 0x5B3 is the request code used when opening a quote's detail. On RESULT_OK the result must
    // carry data, whose "keyWord" extra becomes the search keyword, and the list reloads from page 1.
    if (requestCode == 0x5B3 && resultCode == RESULT_OK) {
      // The box is cleared because buildRequestParams prefers its text; if left filled, it would
      // override the returned keyword.
      keywordEdit.setText("");
      searchBar.setVisibility(View.GONE);
      keyword = data.getStringExtra("keyWord");
      pageNumber = 1;
      loadData(true);
    }

  }

  public String buildRequestParams() {
    String title = "";
    // The title comes from the trimmed box text first, then from keyword, and otherwise there is
    // none. A box holding " pump " gives the title "pump"; when both are empty, the request has no
    // title key.
    if (StringUtils.isNotEmpty(keywordEdit.getText().toString().trim())) {
      title = keywordEdit.getText().toString().trim();
    } else if (StringUtils.isNotEmpty(keyword)) {
      title = keyword;
    }
    return StringUtils.isEmpty(title)
        ? NetJson.getInstance()
        .start()
        .add("dataSourceId", languageCode)
        .add("buyUserId", LocaleManager.user.getUserId())
        .add("pn", pageNumber)
        .add("ps", pageSize)
        .end()
        : NetJson.getInstance()
        .start()
        .add("title", title)
        .add("dataSourceId", languageCode)
        .add("buyUserId", LocaleManager.user.getUserId())
        .add("pn", pageNumber)
        .add("ps", pageSize)
        .end();
  }

  public void loadData(final boolean isFresh) {
    // The spinner also marks a load in progress, since scroll paging checks isRefreshing instead
    // of a separate flag.
    if (!swipeRefreshLayout.isRefreshing()) {
      swipeRefreshLayout.post(new Runnable() {
        @Override
        public void run() {
          swipeRefreshLayout.setRefreshing(true);
        }
      });
    }

    Net.get(new NetGetRequest(ServerUrls.offerQueryPageUrl, buildRequestParams()), new NetCallback() {
      @Override
      public void onResult(String result) {
        try {
          // The page counter advances only when a page with rows is parsed; a reply that fails to
          // parse yields no rows and is asked for again. Exceptions are routed to onFailure so the
          // spinner still stops.
          if (isFresh) {
            // The list is cleared only when a reply arrives, so a refresh that fails keeps the old
            // rows.
            quotes.clear();
          }
          List<QuotedItem> items = ResponseParser.parseTradeDetails(result);
          if (items.size() > 0) {
            pageNumber++;
          }
          showQuotes(items);
        } catch (Exception e) {
          onFailure(new HttpException(), "");
        }
      }

      @Override
      public void onFailure(HttpException error, String msg) {
        // If rows are already shown, a failure only shows a toast; if there are none, the empty
        // view replaces the list.
        if (quotes.size() > 0) {
          ToastUtils.showMyToast(UserQuotedReceiveActivity.this, R.string.msg_last);
        } else {
          noDataLayout.setVisibility(View.VISIBLE);
          quotedReceiveLayout.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout.isRefreshing()) {
          swipeRefreshLayout.setRefreshing(false);
        }
      }
    });
  }

  public void showQuotes(List<QuotedItem> items) {
    if (items != null && items.size() > 0) {
      noDataLayout.setVisibility(View.GONE);
      quotedReceiveLayout.setVisibility(View.VISIBLE);
      // The adapter is created once around quotes, and later pages only notify it.
      quotes.addAll(items);
      if (adapter == null) {
        adapter = new QuotedReceiveAdapter(this, quotes, new QuotedReceiveAdapter.OnItemClickListener() {
          @Override
          public void onItemClick(View view, int position) {
            Intent quoteDetailIntent = new Intent(UserQuotedReceiveActivity.this, QuotedReceiveDetailActivity.class);
            quoteDetailIntent.putExtra("languageCode", languageCode);
            // The time values are passed whole, and the seller's id goes under the "userId" extra.
            quoteDetailIntent.putExtra("createTime", quotes.get(position).createTime);
            quoteDetailIntent.putExtra("endTime", quotes.get(position).endTime);
            quoteDetailIntent.putExtra("title", quotes.get(position).title);
            quoteDetailIntent.putExtra("id", quotes.get(position).id);
            quoteDetailIntent.putExtra("buyId", quotes.get(position).buyId);
            quoteDetailIntent.putExtra("userId", quotes.get(position).sellUserId);
            // The detail screen is opened for a result with request code 0x5B3, which
            // onActivityResult matches to take up a returned keyword.
            startActivityForResult(quoteDetailIntent, 0x5B3);
          }
        });
        recyclerView.setAdapter(adapter);
      } else {
        adapter.notifyDataSetChanged();
      }
    } else {
      // An empty page after earlier rows only shows a toast; an empty first page shows the empty
      // view.
      if (quotes != null && quotes.size() > 0) {
        ToastUtils.showMyToast(this, R.string.msg_last);
      } else {
        noDataLayout.setVisibility(View.VISIBLE);
        quotedReceiveLayout.setVisibility(View.GONE);
      }
    }

    if (swipeRefreshLayout.isRefreshing()) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.bt_search:
        // Clearing keyword means that an empty box searches with no title filter, rather than with
        // an old keyword from the detail screen.
        if (StringUtils.isNotEmpty(keyword)) {
          keyword = "";
        }
        pageNumber = 1;
        // The list is cleared and the adapter notified at once, so old rows disappear while the
        // new search runs; loadData(true) clears the list again when the reply arrives.
        if (quotes != null) {
          quotes.clear();
        }
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        loadData(true);
        break;
    }
  }
}
