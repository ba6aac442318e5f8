/*
 * Draws the theme's list divider after each visible child of a RecyclerView and reserves matching
 * space for it: below each item for vertical lists, to the right for horizontal ones.
 * getItemOffsets reserves the gap and onDraw paints into it, and both take the thickness from
 * dividerSize.
 */
package com.dramelor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 列表分割线, 使用主题的 listDivider.
 * orientation: 0 横向列表 (竖线), 1 纵向列表 (横线), 与 LinearLayoutManager 一致.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	/**
	 * Single-attribute array for obtainStyledAttributes; the divider is read back at index 0.
	 */
	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	private Drawable divider;

	private int orientation;

	public ListDividerDecoration(Context context, int orientation) {
		TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
		// The TypedArray must be recycled once the drawable has been read.
		a.recycle();
		this.orientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// A theme without listDivider gives a null drawable: nothing is drawn, and getItemOffsets
		// reserves no space.
		if (divider == null) {
			return;
		}
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			if (orientation == LinearLayoutManager.VERTICAL) {
				// Starts just past the child's bottom margin, inside the gap from getItemOffsets,
				// and spans the parent's width minus its side padding.
				int top = child.getBottom() + params.bottomMargin;
				divider.setBounds(parent.getPaddingLeft(), top,
						parent.getWidth() - parent.getPaddingRight(), top + dividerSize());
			} else {
				// Horizontal list: a vertical bar right of the child's right margin, spanning the
				// parent's height minus its top and bottom padding.
				int left = child.getRight() + params.rightMargin;
				divider.setBounds(left, parent.getPaddingTop(),
						left + dividerSize(), parent.getHeight() - parent.getPaddingBottom());
			}
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (divider == null) {
			outRect.set(0, 0, 0, 0);
		} else if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, dividerSize());
		} else {
			outRect.set(0, 0, dividerSize(), 0);
		}
	}

	/**
	 * Thickness along the scroll axis: intrinsic height for vertical lists, width otherwise. A
	 * drawable with no intrinsic size (<= 0) gets 1 px so the divider still shows.
	 */
	private int dividerSize() {
		int size = orientation == LinearLayoutManager.VERTICAL
				? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
		return size > 0 ? size : 1;
	}
}
