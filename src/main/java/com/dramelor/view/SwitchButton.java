/*
 * A toggle drawn as a rounded track with a white round thumb: green with the thumb on the right
 * when on, gray with it on the left when off. A click flips the state, redraws and calls the
 * listener. setChecked changes the state and redraws without calling the listener, so setting it
 * from data does not trigger change handling.
 */
package com.dramelor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮: 点击切换开/关并通知监听者; setChecked 只设置状态, 不通知.
 */
public class SwitchButton extends View implements View.OnClickListener {

	/** 开关状态改变监听 */
	public interface OnChangeListener {
		void onChange(SwitchButton btn, boolean isCheck);
	}

	/**
	 * Track colors for on and off.
	 */
	private static final int COLOR_ON = Color.rgb(0x4C, 0xB8, 0x4C);
	private static final int COLOR_OFF = Color.rgb(0xCC, 0xCC, 0xCC);

	private boolean checked;

	private OnChangeListener listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Listens to its own clicks; any later setOnClickListener from outside replaces this, and
		// clicks then no longer toggle.
		setClickable(true);
		setOnClickListener(this);
	}

	public void setChecked(boolean checked) {
		// Redraws only on an actual change.
		if (this.checked != checked) {
			this.checked = checked;
			invalidate();
		}
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// State and redraw come before the listener, so isCheck is the new value.
		checked = !checked;
		invalidate();
		if (listener != null) {
			listener.onChange(this, checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default 52x30 dp; resolveSize uses the parent's exact size, or caps the default at an
		// at-most bound.
		int width = resolveSize((int) (52 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// Half the height makes both track ends semicircles.
		float radius = h / 2f;
		// 底色
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(checked ? COLOR_ON : COLOR_OFF);
		rect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块: 开在右, 关在左
		float inset = Math.max(2f, h / 15f);
		float thumbRadius = radius - inset;
		// The thumb's center is one track radius in from the chosen end, so it shares that end's
		// curve center.
		float cx = checked ? left + w - radius : left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, thumbRadius, paint);
	}
}
