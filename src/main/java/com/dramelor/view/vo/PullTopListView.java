/*
 * Adds a small text header above the list, whose content is an arrow or an ellipsis. The header is
 * driven through the pull hooks of PullableHeaderListView. A header offset of -headerHeight hides
 * the header and 0 shows it fully. onPull follows the finger, and onRelease either starts a
 * refresh or hides the header again. While refreshing, canPull returns false, so no new pull
 * starts until the caller calls onRefreshComplete.
 */
package com.dramelor.view.vo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dramelor.view.PullableHeaderListView;

/**
 * 下拉刷新列表: 列表在顶部时下拉露出头部, 拉过头部高度后松手回调 onRefresh(),
 * 调用方完成后调用 onRefreshComplete() 收起头部.
 */
public class PullTopListView extends PullableHeaderListView {

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;

	private TextView headerView;

	private boolean refreshing;

	public PullTopListView(Context context) {
		super(context);
		init(context);
	}

	public PullTopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullTopListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(Color.GRAY);
		headerView.setText("\u2193");
		// Passes 12 dp converted to pixels; at a density of 2.0 that is 24 px.
		addPullHeader(headerView, (int) (12 * context.getResources().getDisplayMetrics().density));
	}

	/** 小写 o 与调用方保持一致 */
	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** 刷新结束, 收起头部 */
	public void onRefreshComplete() {
		refreshing = false;
		headerView.setText("\u2193");
		// Hides the header again and shows the down arrow, ready for the next pull.
		setHeaderOffset(-headerHeight);
	}

	@Override
	protected boolean canPull() {
		return !refreshing;
	}

	@Override
	protected void onPull(int offset) {
		setHeaderOffset(offset);
		// The arrow turns up once the header is fully out (offset 0 or more), which is the point
		// where releasing will refresh.
		headerView.setText(offset >= 0 ? "\u2191" : "\u2193");
	}

	/** 拉过头部高度后松手才刷新 */
	@Override
	protected void onRelease(boolean up) {
		// Refreshes only when the header was fully pulled out and the release is upward. Otherwise
		// the header is hidden again.
		if (getHeaderOffset() >= 0 && up) {
			refreshing = true;
			setHeaderOffset(0);
			headerView.setText("\u2026");
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh();
			}
		} else {
			setHeaderOffset(-headerHeight);
		}
	}
}
