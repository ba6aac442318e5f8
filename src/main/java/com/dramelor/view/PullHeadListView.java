package com.dramelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 下拉露出操作栏的列表: 列表在顶部时下拉露出 "多选" 和 "一键已读" 两个按钮,
 * 拉过一半松手后操作栏保持打开, 点击按钮回调 OnButtonClickListener 并收起操作栏.
 */
public class PullHeadListView extends ListView {

	/** 操作栏按钮回调 */
	public interface OnButtonClickListener {
		/** 多选 */
		void onMultiSelectClick();

		/** 一键已读 */
		void onReadAllClick();
	}

	private static final float PULL_RATIO = 2f;

	private OnButtonClickListener onButtonClickListener;

	private LinearLayout headerView;

	private int headerHeight;

	private int headerPadding;

	private int touchSlop;

	private float startY;

	private boolean pulling;

	private boolean headerOpen;

	public PullHeadListView(Context context) {
		super(context);
		init(context);
	}

	public PullHeadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullHeadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerPadding = (int) (6 * context.getResources().getDisplayMetrics().density);
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setGravity(Gravity.CENTER);

		Button multiSelect = new Button(context);
		multiSelect.setText("Select");
		multiSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeHeader();
				if (onButtonClickListener != null) {
					onButtonClickListener.onMultiSelectClick();
				}
			}
		});
		Button readAll = new Button(context);
		readAll.setText("Mark all as read");
		readAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeHeader();
				if (onButtonClickListener != null) {
					onButtonClickListener.onReadAllClick();
				}
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(headerPadding, 0, headerPadding, 0);
		headerView.addView(multiSelect, lp);
		headerView.addView(readAll, new LinearLayout.LayoutParams(lp));
		headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight() + 2 * headerPadding;
		setHeaderOffset(-headerHeight);
		addHeaderView(headerView, null, false);
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	private void closeHeader() {
		headerOpen = false;
		setHeaderOffset(-headerHeight);
	}

	/** offset: 操作栏顶端相对列表顶端的位置, -headerHeight 为完全隐藏 */
	private void setHeaderOffset(int offset) {
		headerView.setPadding(0, offset + headerPadding, 0, headerPadding);
	}

	private int getHeaderOffset() {
		return headerView.getPaddingTop() - headerPadding;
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
				if (!pulling && !headerOpen && dy > touchSlop && atTop()) {
					pulling = true;
					startY = ev.getY();
					dy = 0;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (pulling) {
					setHeaderOffset(Math.min(0, Math.max(-headerHeight, (int) (dy / PULL_RATIO) - headerHeight)));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					if (getHeaderOffset() > -headerHeight / 2) {
						headerOpen = true;
						setHeaderOffset(0);
					} else {
						closeHeader();
					}
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
