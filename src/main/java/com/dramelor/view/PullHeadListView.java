/*
 * A pull-down list whose hidden header is a row of two equal-width buttons. Pulling moves the
 * header with the finger but never past fully shown. On release the header stays open if more than
 * half of it shows, otherwise it hides. While it is open no new pull starts, and either button
 * hides it before calling the listener.
 */
package com.dramelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 下拉露出操作栏的列表: 列表在顶部时下拉露出 "多选" 和 "一键已读" 两个按钮,
 * 拉过一半松手后操作栏保持打开, 点击按钮回调 OnButtonClickListener 并收起操作栏.
 */
public class PullHeadListView extends PullableHeaderListView {

	/** 操作栏按钮回调 */
	public interface OnButtonClickListener {
		/** 多选 */
		void onMultiSelectClick();

		/** 一键已读 */
		void onReadAllClick();
	}

	/**
	 * May be null; the buttons then only close the header.
	 */
	private OnButtonClickListener onButtonClickListener;

	/**
	 * True while the bar is held open; canPull returns false then, which blocks new pulls.
	 */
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
		// 6 dp in pixels, used for the buttons' side margins and the header's top and bottom
		// padding.
		int headerPadding = (int) (6 * context.getResources().getDisplayMetrics().density);
		LinearLayout headerView = new LinearLayout(context);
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
		// Width 0 with weight 1 splits the row equally between the two buttons.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(headerPadding, 0, headerPadding, 0);
		headerView.addView(multiSelect, lp);
		// Copies the params so each button has its own instance.
		headerView.addView(readAll, new LinearLayout.LayoutParams(lp));
		addPullHeader(headerView, headerPadding);
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	/**
	 * Clears headerOpen so a pull can start again; offset -headerHeight hides the header
	 * completely.
	 */
	private void closeHeader() {
		headerOpen = false;
		setHeaderOffset(-headerHeight);
	}

	@Override
	protected boolean canPull() {
		return !headerOpen;
	}

	@Override
	protected void onPull(int offset) {
		// Capped at 0, the fully shown position, so pulling further adds no gap above the header.
		setHeaderOffset(Math.min(0, offset));
	}

	/** 拉过一半松手后操作栏保持打开 */
	@Override
	protected void onRelease(boolean up) {
		// Example: headerHeight 60 gives a threshold of -30, so a release at -20 opens the bar and
		// one at -40 hides it. A cancelled gesture (up false) is treated the same way.
		if (getHeaderOffset() > -headerHeight / 2) {
			headerOpen = true;
			setHeaderOffset(0);
		} else {
			closeHeader();
		}
	}
}
