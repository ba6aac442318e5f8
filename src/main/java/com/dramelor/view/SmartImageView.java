/*
 * An ImageView whose height follows its width at a set width-to-height ratio; with no ratio or an
 * unbounded width, ImageView measures as usual.
 */
package com.dramelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按宽高比显示的图片: 宽度由布局决定, 高度 = 宽度 / ratio.
 * ratio 未设置 (<=0) 时与普通 ImageView 相同.
 */
public class SmartImageView extends ImageView {

	/** 宽/高 */
	private float ratio = 0f;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置图片宽/高
	 */
	public void setRatio(float ratio) {
		// Remeasures so the new ratio takes effect.
		this.ratio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width gives no size to derive the height from.
		if (ratio <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Rounded to the nearest pixel, e.g. width 300 and ratio 1.5 give 200; the height spec is
		// ignored.
		int height = (int) (width / ratio + 0.5f);
		setMeasuredDimension(width, height);
	}
}
