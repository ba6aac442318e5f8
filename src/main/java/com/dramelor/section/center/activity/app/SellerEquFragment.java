/*
 * Shows, page by page, the enquiries in which the signed-in user is the seller, fetched from the
 * enquiry page endpoint into a list that the adapter shares. init binds the views, starts the
 * first load and wires paging: a swipe refresh resets to page 1 and clears the list when the reply
 * arrives, and scrolling to the last fully visible row asks for the next page. loadData sends the
 * query built by buildRequestParams and passes the parsed rows to showInquiries, which shows rows,
 * a toast or the empty view and then stops the spinner. The loading flag keeps scroll paging from
 * starting a second request while one is in flight.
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
import com.dramelor.section.center.adapter.EnquiriesReceiveAdapter;
import com.dramelor.section.center.model.Enquiry;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class SellerEquFragment extends BaseFragment {
  @ViewInject(viewId = R.id.rcy_rl)
  RelativeLayout recyclerContainer;
  @ViewInject(viewId = R.id.noDataRootRL)
  RelativeLayout noDataLayout;
  @ViewInject(viewId = R.id.swipeRefreshLayout)
  SwipeRefreshLayout swipeRefreshLayout;
  @ViewInject(viewId = R.id.recyclerView)
  RecyclerView recyclerView;
  private LinearLayoutManager layoutManager;
  /**
   * Read from the "inquiryType" argument. buildRequestParams sends an inquiryType of 0 for 1 and 2
   * for 2, and sends no type for any other value.
   */
  private int inquiryType;
  private EnquiriesReceiveAdapter adapter;
  /**
   * The next page to request, starting at 1. It goes up after each parsed reply, and a swipe
   * refresh sets it back to 1.
   */
  private int pageNumber = 1;
  /**
   * The adapter is given this same list object, so rows added or cleared here change what it shows
   * once it is notified.
   */
  private List<Enquiry> inquiries = new ArrayList<Enquiry>();
  private int pageSize = 10;
  /**
   * Set while a request is in flight and cleared in both callbacks; only scroll paging reads it.
   */
  private boolean loading = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_seller_equ, null);
  }

  @Override
  public void init() {
    InjectUtil.injectView(this);
    layoutManager = new LinearLayoutManager(getActivity());
    // A missing "inquiryType" key reads as 0, which adds no type filter to the request.
    inquiryType = getArguments().getInt("inquiryType");
    loadData(false);
    swipeRefreshLayout.setColorSchemeResources(R.color.blue_drak);
    recyclerView.setLayoutManager(layoutManager);
    // The adapter outlives a rebuilt fragment view, so it is attached to the new RecyclerView at
    // once instead of waiting for the next reply.
    if (adapter != null) {
      recyclerView.setAdapter(adapter);
    }
    swipeRefreshLayout.setColorSchemeResources(R.color.blue_drak);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // Paging fires when scrolling settles with the last row fully visible. With 10 rows,
          // getItemCount() - 1 is 9, so a last visible position of 9 starts the next load.
          int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
          int totalItemCount = layoutManager.getItemCount() - 1;
          if (lastVisibleItem == totalItemCount && !loading) {
            loadData(false);
          }
        }
      }

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Pull-to-refresh is enabled only while row 0 is fully visible, so a downward drag in
        // mid-list scrolls instead of refreshing.
        int topRowVerticalPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);
      }
    });

    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      Paint paint = new Paint();

      @Override
      public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

      }

      // Draws a line along the bottom edge of each attached row after the rows are drawn, so the
      // line lies over the row content. getItemOffsets reserves no extra space for it.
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
        // Reset before loadData so that buildRequestParams asks for page 1; the true flag makes
        // the reply replace the list instead of appending to it.
        pageNumber = 1;
        loadData(true);
      }
    });
  }

  public void loadData(final boolean isFresh) {
    // Set before the request so that reaching the bottom during the wait does not request the same
    // page twice.
    loading = true;
    // 默认就刷新
    if (!swipeRefreshLayout.isRefreshing()) {
      swipeRefreshLayout.post(new Runnable() {
        @Override
        public void run() {
          swipeRefreshLayout.setRefreshing(true);
        }
      });
    }
    Net.get(new NetGetRequest(ServerUrls.inquiryQueryPageUrl, buildRequestParams()), new NetCallback() {
      @Override
      public void onResult(String result) {
        loading = false;
        try {
          // The list is cleared only when a reply arrives, so a refresh that fails leaves the old
          // rows on screen.
          if (isFresh && inquiries != null) {
            inquiries.clear();
          }
          // The counter goes up on every reply that reaches this point, including one with no
          // rows.
          pageNumber++;
          // This local list shadows the field; showInquiries appends it to the field list.
          List<Enquiry> inquiries = ResponseParser.parseInquiriesQuietly(result);
          showInquiries(inquiries);
        } catch (Exception e) {
          // Any exception while handling the reply is routed to onFailure, so the loading flag and
          // the spinner are still reset.
          onFailure(new HttpException(), "");
        }
      }

      @Override
      public void onFailure(HttpException error, String msg) {
        loading = false;
        // If rows are already shown, a failure only shows a toast; if there are none, the empty
        // view replaces the list.
        if (inquiries != null && inquiries.size() > 0) {
          ToastUtils.showMyToast(getActivity(), R.string.msg_last);
        } else {
          noDataLayout.setVisibility(View.VISIBLE);
          recyclerContainer.setVisibility(View.GONE);
        }

        if (swipeRefreshLayout.isRefreshing()) {
          swipeRefreshLayout.setRefreshing(false);
        }
      }
    });
  }

  /**
   * 展示询价列表
   */
  private void showInquiries(List<Enquiry> inquiries) {
    // The adapter is created once around the shared list, and later pages only notify it of the
    // change.
    if (inquiries != null && inquiries.size() > 0) {
      noDataLayout.setVisibility(View.GONE);
      recyclerContainer.setVisibility(View.VISIBLE);
      if (this.inquiries == null) {
        this.inquiries = new ArrayList<Enquiry>();
      }
      this.inquiries.addAll(inquiries);
      if (adapter == null) {
        adapter = new EnquiriesReceiveAdapter(getActivity(), this.inquiries, new EnquiriesReceiveAdapter.OnEnquiriesReceiveClickListener() {
          @Override
          public void onItemClick(View view, int position) {
            Intent intent = new Intent(getActivity(), EnquiriesReceiveDetailActivity.class);
            // Only the text before the first space of createTime and endTime is passed on. For "A
            // B" the extra is "A"; a value with no space is passed whole.
            String[] split = SellerEquFragment.this.inquiries.get(position).createTime.split(" ");
            String[] split1 = SellerEquFragment.this.inquiries.get(position).endTime.split(" ");
            intent.putExtra("title", SellerEquFragment.this.inquiries.get(position).title);
            intent.putExtra("productId", SellerEquFragment.this.inquiries.get(position).productId);
            intent.putExtra("id", SellerEquFragment.this.inquiries.get(position).id);
            intent.putExtra("createTime", split[0]);
            intent.putExtra("endTime", split1[0]);
            intent.putExtra("inquiryType", SellerEquFragment.this.inquiries.get(position).inquiryType);
            String userId = SellerEquFragment.this.inquiries.get(position).buyUserId;
            // An empty buyer id is sent as an empty string, so the detail screen always receives a
            // "userId" extra.
            if (StringUtils.isNotEmpty(userId)) {
              intent.putExtra("userId", userId);
            } else {
              intent.putExtra("userId", "");
            }
            // position indexes this.inquiries, the list the adapter displays, so the tapped row
            // and the data read here match.
            startActivityForResult(intent,0x415);
          }
        });
        recyclerView.setAdapter(adapter);
      } else {
        adapter.notifyDataSetChanged();
      }
    } else {
      // An empty page after earlier rows only shows a toast; an empty first page shows the empty
      // view.
      if (this.inquiries != null && this.inquiries.size() > 0) {
        ToastUtils.showMyToast(getActivity(), R.string.msg_last);
      } else {
        noDataLayout.setVisibility(View.VISIBLE);
        recyclerContainer.setVisibility(View.GONE);
      }
    }

    if (swipeRefreshLayout.isRefreshing()) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  private String buildRequestParams() {
    // pn and ps select the page, with ps fixed at 10. sellUserId limits results to the signed-in
    // user as seller, so LocaleManager.user must be set.
    NetJson netJson = NetJson.getInstance().start()
            .add("dataSourceId", LocaleManager.getLanguage())
            .add("pn", pageNumber)

            .add("ps", pageSize)
            .add("sellUserId", LocaleManager.user.getUserId());  //sellUserId 卖家Id
    if (inquiryType == 1) {
      netJson.add("inquiryType", 0);
    }
    if (inquiryType == 2) {
      netJson.add("inquiryType", 2);
    }
    return netJson.end();
  }
}
