package com.dramelor.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * Custom ScrollView that listens for scroll changes.
 */
public class LazyScrollView extends ScrollView {
	/**
	 * Drag distance is halved before moving the content, so the content trails the finger.
	 */
	private static float DAMPING_RATIO = 0.5f;
	private static long RESET_DURATION = 200;

	private ScrollViewListener scrollViewListener = null;
	private OnPullDownListener pullDownListener;

	private float downY;
	private View contentView = null;
	private Rect contentRect = new Rect();

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Must get the contentView, or there may be something bad resulted.
		if(getChildCount()>0)
			contentView = getChildAt(0);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrolled(this, x, y, oldx, oldy);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// If no child was found at inflate, none of this runs and the view scrolls normally.
		if(contentView!=null)
		{
			switch (ev.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// Marks the initial touch position.
					downY = ev.getY();
					break;

				case MotionEvent.ACTION_UP:
					// Resets position.
					if(isOffsetFromOrigin())
						resetPosition();
					break;

				case MotionEvent.ACTION_MOVE:
					// 移动的位移
					int offsetY = (int) (ev.getY()-downY);

					if(canPull(offsetY)) {
						// The compound assignment truncates to int, so a raw offset of -181
						// becomes -90.
						offsetY *= DAMPING_RATIO;
						// Fires only when the finger has moved up about 180px, and again on every
						// move event past that point.
						if(offsetY<=-90 && pullDownListener!=null)
							pullDownListener.onPullDown();
						contentView.layout(contentRect.left, contentRect.top+offsetY, contentRect.right, contentRect.bottom+offsetY);
					}
					break;

			}
		}
		// Always forwarded, so normal scrolling still runs alongside the manual offset.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (contentView != null) {
			// Saves the origin position of the contentView (Not incorporating touch-effect).
			contentRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
		}
	}
	
	/**
	 * @param offsetY the offset value of moving.
	 * @return true if the ScrollView has reached bottom or contentView is still small enough.
	 */
	private boolean canPull(int offsetY) {
		int scrollY = getScrollY();
		int contentHeight = contentView.getHeight();
		int displayHeight = getHeight();
		// True when scrolled to the bottom and dragging up, or whenever the content fits inside
		// the view, in either direction.
		if(scrollY+displayHeight>=contentHeight && offsetY<0 || contentHeight <=displayHeight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resets content view position with an animation.
	 */
	private void resetPosition() {
		// Built before the relayout below, since it reads the current displaced top.
		TranslateAnimation anim = new TranslateAnimation(0.0F, 0.0F, contentView.getTop(), contentRect.top);
		int nowTop = contentView.getTop();
		int height = getHeight();

		// For example, 200px away in a 1000px view gives a ratio of 0.8 and 160 ms.
		float ratio = 1 - Math.abs((nowTop-contentRect.top))/ (height*1.0f);
		// Shorter animation the farther contentView is from its origin position
		anim.setDuration((long) (RESET_DURATION*ratio));
		contentView.startAnimation(anim);
		// Set origin position after animation.
		contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
	}

	/**
	 * @return true if the contentView is not at it's origin position.
	 */
	private boolean isOffsetFromOrigin(){
		return contentView.getTop()!=contentRect.top;
	}

	public void setOnScrollListener(OnPullDownListener listener) {
		this.pullDownListener = listener;
	}

	public interface ScrollViewListener {
		void onScrolled(LazyScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public interface OnPullDownListener {
		void onPullDown();
	}
}
