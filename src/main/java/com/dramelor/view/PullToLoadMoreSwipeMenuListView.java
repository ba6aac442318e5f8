/*
 * A swipe-menu list that calls loadMore when scrolling comes to rest with the last row visible.
 * The loading flag is set before the callback and cleared only by stopLoading, so later stops at
 * the bottom do nothing until the caller reports the load finished. The view installs its own
 * scroll listener and forwards every event to one set by callers.
 */
package com.dramelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.dramelor.view.swipemenulistview.SwipeMenuListView;

/**
 * 带侧滑菜单、滑到底部自动加载更多的列表. 滚动停在最后一行时回调 loadMore(),
 * 调用方加载完成 (或失败) 后调用 stopLoading(), 之后才会再次触发.
 */
public class PullToLoadMoreSwipeMenuListView extends SwipeMenuListView {

	/** 加载更多回调 */
	public interface OnRefreshListener {
		void loadMore();
	}

	private OnRefreshListener onRefreshListener;

	/**
	 * Caller's scroll listener; setOnScrollListener stores it here instead of replacing the
	 * internal one.
	 */
	private OnScrollListener outerScrollListener;

	private boolean loading;

	public PullToLoadMoreSwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public PullToLoadMoreSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToLoadMoreSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		super.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs only when scrolling stops, not during a fling, and only when there is at
				// least one row and the last one is visible.
				if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
						&& getLastVisiblePosition() >= getCount() - 1) {
					startLoading();
				}
				if (outerScrollListener != null) {
					outerScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (outerScrollListener != null) {
					outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Keeps the internal listener installed; the given listener receives forwarded events.
		this.outerScrollListener = l;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	private void startLoading() {
		// With no listener nothing happens and loading stays false, so a listener added later
		// still gets the next call.
		if (!loading && onRefreshListener != null) {
			loading = true;
			onRefreshListener.loadMore();
		}
	}

	/** 本次加载结束 */
	public void stopLoading() {
		// Must follow each loadMore, after success or failure, or no further loadMore calls are
		// made.
		loading = false;
	}
}
