/*
 * A ViewPager that takes the height of its tallest child page plus padding unless it is given an
 * exact height. It measures once normally so the pages exist, then measures each child at the
 * pager's content width with no height limit. Finally it measures again with that result, capped
 * by any at-most bound, as an exact height.
 */
package com.dramelor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度自适应的 ViewPager: wrap_content 时高度取最高的页面.
 */
public class SmartHeightViewPager extends ViewPager {

	public SmartHeightViewPager(Context context) {
		super(context);
	}

	public SmartHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先按原尺寸测量一次, ViewPager 在此时创建页面
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An exact height from the layout is kept as it is.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			return;
		}
		int childWidthSpec = MeasureSpec.makeMeasureSpec(
				Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Unbounded height gives each page its natural height at the pager's content width.
			child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// With no children, or only zero-height ones, the first measure stands.
		if (height > 0) {
			height += getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				// Example: pages 300 and 420 tall with 10 px top and bottom padding give 440,
				// which is cut to 400 under AT_MOST 400.
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
