/*
 * Adds a clear icon on the right of an edit field. The icon shows only while the field has focus
 * and holds text, and tapping it empties the field. Focus and text-change callbacks, registered on
 * the view itself, toggle the icon, and onTouchEvent hit-tests the icon's area when the touch is
 * released.
 */
package com.dramelor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dramelor.R;

/**  
 * 
 *         自定义带清楚按钮的edittext
 * 
 */
public class ClearEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {
	/**
	 * 删除按钮
	 */
	private Drawable clearDrawable;
	/**
	 * 控件是否有焦点
	 */
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Index 2 is the right drawable. One set in XML is reused; otherwise the default icon is
		// loaded.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {

			clearDrawable = getResources().getDrawable(R.drawable.lao_delete);
		}
		// setCompoundDrawables uses the drawable's own bounds, so the bounds must be set before
		// the icon is shown.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// The view registers itself as its own focus listener. Another class calling
		// setOnFocusChangeListener later would replace it and stop the icon from toggling.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The right drawable is present only while the icon is visible, so taps are ignored
			// while it is hidden.
			if (getCompoundDrawables()[2] != null) {

				int touchX = (int)event.getX();
				int distanceFromFieldToTopOfScreen = (int)event.getY();
				int clearDrawableHeight = getCompoundDrawables()[2].getBounds().height();
				// The tap band is centered vertically. With a height of 100 and a 40-pixel icon,
				// the band spans y 31 to 69.
				int touchableUpperBoundY = (getHeight() - clearDrawableHeight) / 2;
				// Horizontally, the hit area runs from where the total right padding, which
				// includes the icon, begins to the inner edge of the plain right padding.
				boolean touchable = touchX > (getWidth() - getTotalPaddingRight())
						&& (touchX < ((getWidth() - getPaddingRight())));
				touchable &= ((distanceFromFieldToTopOfScreen > touchableUpperBoundY) && (distanceFromFieldToTopOfScreen < clearDrawableHeight + touchableUpperBoundY));
				if (touchable) {
					// Emptying the text fires onTextChanged, which hides the icon. The event still
					// goes on to the superclass.
					this.setText("");
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 设置删除图片
	 */
	protected void setClearIconVisible(boolean visible) {
		  Drawable right = visible ? clearDrawable : null;
		  setCompoundDrawables(getCompoundDrawables()[0],
		    getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Without focus the icon stays hidden, even when the text is changed in code.
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	
	
}
