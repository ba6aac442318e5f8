/*
 * Extends ListView so that each row, wrapped by SwipeMenuAdapter, can be dragged left to show its
 * menu. dispatchTouchEvent handles the gesture before the list sees the events. A DOWN picks the
 * row under the finger. A mostly horizontal MOVE past the touch slop becomes a swipe and cancels
 * the list's own handling. UP opens or closes the row at half the menu width. openedLayout holds a
 * single opened row, and a DOWN outside its menu only closes that row.
 */
package com.dramelor.view.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 侧滑菜单列表: 向左滑动一行露出由 SwipeMenuCreator 创建的菜单, 点击菜单按钮回调
 * OnMenuItemClickListener (返回 false 时菜单收起). 菜单打开时点击别处先收起菜单.
 */
public class SwipeMenuListView extends ListView {

	/** 菜单按钮点击: position 为数据位置, index 为按钮序号 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;

	/**
	 * Increased by every setMenuCreator call, so a change of creator can be detected by comparing
	 * against the version stored in a row.
	 */
	private int creatorVersion;

	private OnMenuItemClickListener onMenuItemClickListener;

	private int touchSlop;

	private float downX;

	private float downY;

	/** 当前手指下的行 */
	private SwipeMenuLayout touchLayout;

	/** 已打开菜单的行 */
	private SwipeMenuLayout openedLayout;

	private boolean swiping;

	/** 本次手势只用于收起菜单 */
	private boolean swallowGesture;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every non-null adapter is wrapped, so rows come back as SwipeMenuLayout instances that
		// layoutAt can recognise.
		super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
		creatorVersion++;
		if (getAdapter() != null) {
			// Redraws the visible rows so they are rebuilt with the new creator.
			invalidateViews();
		}
	}

	SwipeMenuCreator getMenuCreator() {
		return menuCreator;
	}

	int getCreatorVersion() {
		return creatorVersion;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	void onMenuItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
		boolean keepOpen = false;
		if (onMenuItemClickListener != null) {
			keepOpen = onMenuItemClickListener.onMenuItemClick(layout.getPosition(), menu, index);
		}
		// A listener that returns true keeps the row open. With no listener, keepOpen stays false
		// and the row closes.
		if (!keepOpen && layout.isOpen()) {
			layout.smoothClose();
			if (openedLayout == layout) {
				openedLayout = null;
			}
		}
	}

	private SwipeMenuLayout layoutAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		// pointToPosition returns an adapter position; subtracting the first visible position
		// turns it into a child index. Children that are not SwipeMenuLayout, such as headers,
		// give null.
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			swiping = false;
			swallowGesture = false;
			downX = ev.getX();
			downY = ev.getY();
			SwipeMenuLayout layout = layoutAt(downX, downY);
			// Catches a row that was closed elsewhere, for example by closeNow, so the reference
			// does not hold a row that is no longer open.
			if (openedLayout != null && !openedLayout.isOpen()) {
				// 该行已被复用并收起
				openedLayout = null;
			}
			if (openedLayout != null) {
				// The open menu fills the rightmost menu-width pixels of the row. With a width of
				// 720 and a menu of 270, a DOWN at x of 450 or more counts as on the menu.
				boolean onMenu = layout == openedLayout
						&& downX >= openedLayout.getWidth() - openedLayout.getMenuWidth();
				if (!onMenu) {
					// 菜单打开时点击别处: 只收起菜单
					if (openedLayout.isOpen()) {
						openedLayout.smoothClose();
					}
					openedLayout = null;
					// The DOWN is consumed and never reaches the list, so the rest of this gesture
					// is swallowed as well. Otherwise the list would receive MOVE and UP events
					// without their DOWN.
					swallowGesture = true;
					touchLayout = null;
					return true;
				}
				touchLayout = openedLayout;
			} else {
				// Rows without menu items, where the menu width is 0, are never swiped.
				touchLayout = layout != null && layout.getMenuWidth() > 0 ? layout : null;
			}
		} else if (swallowGesture) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swallowGesture = false;
			}
			return true;
		} else if (touchLayout != null) {
			// dx is positive when the finger moves left, which is the direction that opens the
			// menu.
			float dx = downX - ev.getX();
			float dy = ev.getY() - downY;
			if (action == MotionEvent.ACTION_MOVE) {
				// Small or mostly vertical moves are left to the list for scrolling and clicks.
				// The swipe only starts once the horizontal move passes the slop and is larger
				// than the vertical move.
				if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
					swiping = true;
					// 取消列表和子 View 已开始的点击/滚动
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					// The copied event, turned into a CANCEL, reaches the list and its children,
					// so a press or scroll already under way is dropped.
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					touchLayout.swipe((int) dx);
					return true;
				}
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
				swiping = false;
				// Past half the menu width the row opens; otherwise it closes. With a 270 px menu,
				// a scrollX of 136 opens and 135 closes.
				if (touchLayout.getScrollX() > touchLayout.getMenuWidth() / 2) {
					touchLayout.smoothOpen();
					openedLayout = touchLayout;
				} else {
					touchLayout.smoothClose();
					openedLayout = null;
				}
				touchLayout = null;
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
