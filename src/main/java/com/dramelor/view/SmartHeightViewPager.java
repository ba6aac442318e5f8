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
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int childWidthSpec = MeasureSpec.makeMeasureSpec(
					Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()),
					MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
							? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			if (height > 0) {
				height += getPaddingTop() + getPaddingBottom();
				if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
					height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
				}
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
