/*
 * An ExpandableListView that draws a header view over its top edge showing the group of the first
 * visible row. The view is its own scroll listener and forwards events to any listener set by
 * callers. On each scroll with items, refreshHeader finds the first visible group, lets
 * OnHeaderUpdateListener fill the header, and shifts it up when the next group's row reaches it.
 * onMeasure sizes the header like a child, and dispatchDraw paints it after the rows.
 */
package com.dramelor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题固定在顶部的 ExpandableListView: 顶部始终画出当前第一个可见分组的标题,
 * 下一个分组滚上来时把它顶出去. 标题 View 由 OnHeaderUpdateListener 创建和填充.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/**
	 * Creates the header view once; configurePinnedHeader then refills it with the current first
	 * visible group on every refresh.
	 */
	public interface OnHeaderUpdateListener {
		/** 创建固定标题 View (与分组行同样的布局) */
		View createPinnedHeader();

		/** 用分组 position 的数据填充固定标题 */
		void configurePinnedHeader(View headerView, int position);
	}

	private OnHeaderUpdateListener headerUpdateListener;

	/**
	 * Caller's listener; gets each scroll event after this view has handled it.
	 */
	private OnScrollListener scrollListener;

	private View headerView;

	/**
	 * Header size taken from the measure pass in onMeasure and used whenever the header is laid
	 * out.
	 */
	private int headerWidth;

	private int headerHeight;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Calls super so the list reports scroll events here; the overridden setter below only
		// stores the caller's listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Leaves this view installed as the list's listener; l is called from onScroll and
		// onScrollStateChanged instead.
		this.scrollListener = l;
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		this.headerUpdateListener = listener;
		if (listener == null) {
			// A null listener turns the pinned header off.
			headerView = null;
			headerWidth = headerHeight = 0;
			return;
		}
		headerView = listener.createPinnedHeader();
		refreshHeader();
		// requestLayout gets the new header measured; postInvalidate redraws so it shows without
		// waiting for a scroll.
		requestLayout();
		postInvalidate();
	}

	/** 第一个可见行所属的分组, 没有时为 -1 */
	private int firstVisibleGroup() {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter == null || adapter.getGroupCount() == 0) {
			return -1;
		}
		// Converts the flat position of the first visible row to a packed position; its group part
		// is the same for a group row and its child rows.
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		return getPackedPositionGroup(packed);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is not added as a child, so it is measured here with the list's own specs
			// to learn its size.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			int top = headerView.getTop();
			// Keeps the top set by refreshHeader, which holds the push-up offset, and only updates
			// width and height.
			headerView.layout(0, top, headerWidth, top + headerHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the rows so it covers them; skipped when no group is visible.
		if (headerView != null && firstVisibleGroup() >= 0) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	/** 填充固定标题并计算被下一个分组顶出的距离 */
	private void refreshHeader() {
		if (headerView == null) {
			return;
		}
		int firstGroup = firstVisibleGroup();
		if (firstGroup < 0) {
			return;
		}
		int offset = 0;
		// Group of the row just below the first visible one; the push applies only when that row
		// starts the next group.
		int nextGroup = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition() + 1));
		// getChildAt(1) is the row after the first visible one, so at least two children are
		// needed.
		if (nextGroup == firstGroup + 1 && getChildCount() > 1) {
			View next = getChildAt(1);
			// Example: headerHeight 48 and a next row top of 30 give offset 18, so the header
			// spans -18 to 30 and its bottom meets the next group's row.
			if (next.getTop() <= headerHeight) {
				offset = headerHeight - next.getTop();
			}
		}
		headerView.layout(0, -offset, headerWidth, headerHeight - offset);
		if (headerUpdateListener != null) {
			headerUpdateListener.configurePinnedHeader(headerView, firstGroup);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With no items the header is not refreshed.
		if (totalItemCount > 0) {
			refreshHeader();
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
