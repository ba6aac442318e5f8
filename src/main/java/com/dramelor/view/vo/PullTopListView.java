package com.dramelor.view.vo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表: 列表在顶部时下拉露出头部, 拉过头部高度后松手回调 onRefresh(),
 * 调用方完成后调用 onRefreshComplete() 收起头部.
 */
public class PullTopListView extends ListView {

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 手指移动距离与头部露出距离之比 */
	private static final float PULL_RATIO = 2f;

	private OnRefreshListener onRefreshListener;

	private TextView headerView;

	private int headerHeight;

	private int touchSlop;

	private float startY;

	private boolean pulling;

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
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(Color.GRAY);
		headerView.setText("\u2193");
		headerView.setPadding(0, padding, 0, padding);
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		setHeaderOffset(-headerHeight);
		addHeaderView(headerView, null, false);
	}

	/** 小写 o 与调用方保持一致 */
	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** 刷新结束, 收起头部 */
	public void onRefreshComplete() {
		refreshing = false;
		headerView.setText("\u2193");
		setHeaderOffset(-headerHeight);
	}

	/** offset: 头部顶端相对列表顶端的位置, -headerHeight 为完全隐藏 */
	private void setHeaderOffset(int offset) {
		int padding = headerView.getPaddingBottom();
		headerView.setPadding(0, offset + padding, 0, padding);
	}

	private int getHeaderOffset() {
		return headerView.getPaddingTop() - headerView.getPaddingBottom();
	}

	private boolean atTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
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
				if (!pulling && !refreshing && dy > touchSlop && atTop()) {
					pulling = true;
					startY = ev.getY();
					dy = 0;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (pulling) {
					int offset = Math.max(-headerHeight, (int) (dy / PULL_RATIO) - headerHeight);
					setHeaderOffset(offset);
					headerView.setText(offset >= 0 ? "\u2191" : "\u2193");
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					if (getHeaderOffset() >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
						refreshing = true;
						setHeaderOffset(0);
						headerView.setText("\u2026");
						if (onRefreshListener != null) {
							onRefreshListener.onRefresh();
						}
					} else {
						setHeaderOffset(-headerHeight);
					}
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
