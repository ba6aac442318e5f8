/*
 * A ListView with a hidden header that slides down when the user drags down from the top. The
 * header is hidden by a negative top padding, and setHeaderOffset changes that padding to reveal
 * it. dispatchTouchEvent watches the drag; once a pull starts, it cancels the list's own gesture
 * and reports the header position through onPull, then onRelease. addPullHeader must run before
 * the offset methods, which use headerView.
 */
package com.dramelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 列表在顶部时下拉露出的头部: 头部靠上内边距移动, 手指移动距离是头部露出距离的两倍.
 * 子类决定何时能拉 (canPull), 拉动时 (onPull) 和松手后 (onRelease) 做什么.
 */
public abstract class PullableHeaderListView extends ListView {

	/** 手指移动距离与头部露出距离之比 */
	private static final float PULL_RATIO = 2f;

	private View headerView;

	/**
	 * The header's base top and bottom padding, added back around the offset.
	 */
	private int headerPadding;

	/**
	 * Measured header height including padding; its negative is the fully hidden offset.
	 */
	protected int headerHeight;

	private int touchSlop;

	private float startY;

	private boolean pulling;

	public PullableHeaderListView(Context context) {
		super(context);
	}

	public PullableHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 加上隐藏的头部 (上下内边距 padding) */
	protected void addPullHeader(View header, int padding) {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		headerView = header;
		headerPadding = padding;
		header.setPadding(0, padding, 0, padding);
		// Measured with unspecified specs so its height is known before layout and it can be
		// hidden from the start.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderOffset(-headerHeight);
		// Added as a header that cannot be selected.
		addHeaderView(header, null, false);
	}

	/** offset: 头部顶端相对列表顶端的位置, -headerHeight 为完全隐藏 */
	protected void setHeaderOffset(int offset) {
		// Example: height 60 and padding 10 with offset -60 give top padding -50, which moves the
		// content up out of view.
		headerView.setPadding(0, offset + headerPadding, 0, headerPadding);
	}

	protected int getHeaderOffset() {
		return headerView.getPaddingTop() - headerPadding;
	}

	/** 现在能否开始下拉 */
	protected abstract boolean canPull();

	/** 拉动中: offset 为按手指算出的头部位置 (不小于 -headerHeight) */
	protected abstract void onPull(int offset);

	/** 松手 (up 为 false 时是手势被取消) */
	protected abstract void onRelease(boolean up);

	private boolean atTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		// At top when the first row is at or below the list's top padding; an empty list counts as
		// at top.
		return first == null || first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - startY;
				// A pull starts on a downward move past touch slop, when the subclass allows it
				// and the list is at its top. startY and dy are reset so the header moves from
				// where the pull began.
				if (!pulling && canPull() && dy > touchSlop && atTop()) {
					pulling = true;
					startY = ev.getY();
					dy = 0;
					// A copy of the event sent as ACTION_CANCEL ends the list's own scroll or
					// press, so the drag neither scrolls nor clicks.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (pulling) {
					// Example: headerHeight 60 and a 40 px drag give 40 / 2 - 60 = -40; the max
					// keeps upward drags from going past -60.
					onPull(Math.max(-headerHeight, (int) (dy / PULL_RATIO) - headerHeight));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					// Consumes the up or cancel so the list does not see the end of a gesture it
					// was told was cancelled.
					onRelease(ev.getActionMasked() == MotionEvent.ACTION_UP);
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
