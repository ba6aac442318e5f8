/*
 * ViewPager whose swiping can be turned off with setNoScroll(true): both touch handlers then
 * return false, so the pager neither intercepts nor consumes touches, while setCurrentItem still
 * changes pages from code.
 */
package com.dramelor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 
 * 自定义控件，重写ViewPager类，可通过setNoScroll禁止左右滑动
 */
public class NoScrollViewPager extends ViewPager {
	/**
	 * False by default, so the pager swipes like a plain ViewPager until set.
	 */
	private boolean noScroll = false;
	
	public NoScrollViewPager(Context context) {
		super(context);
	}
	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}
	
	/**
	 * Only delegates; noScroll does not block scroll position changes made here.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if(noScroll)
			return false;
		else
			return super.onTouchEvent(arg0);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if(noScroll)
			return false;
		else
			return super.onInterceptTouchEvent(arg0);
	}
	
	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}
	
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}
}
