/*
 * Wraps one list row's content view and a horizontal strip of menu buttons in a FrameLayout. The
 * strip is laid out just past the row's right edge, and scrolling the whole row left brings it
 * into view. SwipeMenuListView calls swipe during a drag, then smoothOpen, smoothClose or
 * closeNow. The open flag holds the target state before any animation has finished. A click on a
 * button goes to the listener given at construction, with the button's zero-based index.
 * Measuring, drag clamping and opening all use the sum of the item widths.
 */
package com.dramelor.view.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表的一行: 内容在左, 菜单紧接在内容右侧 (屏幕外), 左滑时整行 scrollX 露出菜单.
 */
class SwipeMenuLayout extends FrameLayout {

	/**
	 * Gets the row that was clicked, that row's menu, and the zero-based position of the button in
	 * the strip.
	 */
	interface OnMenuItemClickListener {
		void onItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index);
	}

	private static final int ANIMATION_DURATION = 200;

	private View contentView;

	private LinearLayout menuView;

	private SwipeMenu menu;

	private int position;

	/**
	 * Only smoothOpen sets this to true; smoothClose and closeNow set it to false. swipe reads it
	 * to decide whether a drag starts from the closed or the open position.
	 */
	private boolean open;

	private OnMenuItemClickListener itemClickListener;

	/** 创建菜单时 SwipeMenuCreator 的版本, 换了 creator 的行需重建 */
	int creatorVersion;

	SwipeMenuLayout(View contentView, SwipeMenu menu, OnMenuItemClickListener listener) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menu = menu;
		this.itemClickListener = listener;
		// AbsListView.LayoutParams are used because the row is a direct child of a ListView. Full
		// width, height taken from the content.
		setLayoutParams(new android.widget.AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(contentView);
		menuView = new LinearLayout(getContext());
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		addView(menuView);
		// Must run after menuView has been created and added, because it fills that strip.
		buildMenu();
	}

	private void buildMenu() {
		// Clearing first means a rebuild never duplicates buttons. A null menu leaves an empty
		// strip and a menu width of 0.
		menuView.removeAllViews();
		if (menu == null) {
			return;
		}
		for (int i = 0; i < menu.getMenuItems().size(); i++) {
			SwipeMenuItem item = menu.getMenuItem(i);
			LinearLayout itemView = new LinearLayout(getContext());
			itemView.setOrientation(LinearLayout.VERTICAL);
			itemView.setGravity(Gravity.CENTER);
			itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
					ViewGroup.LayoutParams.MATCH_PARENT));
			itemView.setBackgroundDrawable(item.getBackground());
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.getIcon());
				itemView.addView(icon);
			}
			if (!TextUtils.isEmpty(item.getTitle())) {
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				title.setGravity(Gravity.CENTER);
				title.setTextColor(item.getTitleColor());
				if (item.getTitleSize() > 0) {
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTitleSize());
				}
				itemView.addView(title);
			}
			// A final copy of i, so each click listener reports its own button index.
			final int index = i;
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(SwipeMenuLayout.this, menu, index);
					}
				}
			});
			menuView.addView(itemView);
		}
	}

	View getContentView() {
		return contentView;
	}

	void setContentView(View view) {
		// Adding at index 0 keeps the content as the first child and the menu strip after it.
		if (view != contentView) {
			removeView(contentView);
			contentView = view;
			addView(contentView, 0);
		}
	}

	SwipeMenu getMenu() {
		return menu;
	}

	int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Sums the item widths on every call. For example, items of 150 and 120 px give 270; a null
	 * menu gives 0.
	 */
	int getMenuWidth() {
		int width = 0;
		if (menu != null) {
			for (SwipeMenuItem item : menu.getMenuItems()) {
				width += item.getWidth();
			}
		}
		return width;
	}

	boolean isOpen() {
		return open;
	}

	/** 手指滑动中: dx 为向左滑动的距离 */
	void swipe(int dx) {
		// Worked example with a 270 px menu: a closed row dragged dx=100 scrolls to 100. An open
		// row dragged back by dx=-300 gives 270-300=-30, which is clamped to 0.
		int base = open ? getMenuWidth() : 0;
		int x = Math.max(0, Math.min(getMenuWidth(), base + dx));
		scrollTo(x, 0);
	}

	void smoothOpen() {
		open = true;
		// Starts from the current scrollX, so a row released mid-drag continues from where the
		// finger left it.
		ObjectAnimator.ofInt(this, "scrollX", getScrollX(), getMenuWidth())
				.setDuration(ANIMATION_DURATION).start();
	}

	void smoothClose() {
		open = false;
		ObjectAnimator.ofInt(this, "scrollX", getScrollX(), 0)
				.setDuration(ANIMATION_DURATION).start();
	}

	void closeNow() {
		open = false;
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = contentView.getLayoutParams();
		// A fixed content height is measured exactly. Otherwise the content picks its own height
		// (UNSPECIFIED), and the whole row takes that height.
		int heightSpec = lp != null && lp.height >= 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		contentView.measure(widthMeasureSpec, heightSpec);
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? contentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
		int height = contentView.getMeasuredHeight();
		// The strip is measured at exactly the menu width and the content's height, so the buttons
		// fill the row vertically.
		menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// The measured size ignores the menu, so the strip sits outside the row's bounds until the
		// row scrolls.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		contentView.layout(0, 0, width, contentView.getMeasuredHeight());
		// Example: with a row width of 720 and a menu of 270, the strip spans 720 to 990. A
		// scrollX of 270 shows it on screen from 450 to 720.
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
	}
}
