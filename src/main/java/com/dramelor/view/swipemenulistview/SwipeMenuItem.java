/*
 * Holds how one menu button looks: title, icon, background, title color, title size and width.
 * SwipeMenuLayout reads these values to build each button and adds up the widths to get the menu
 * width. The Context given to the constructor is used only to load the icon from a resource id.
 */
package com.dramelor.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮
 */
public class SwipeMenuItem {

	private Context context;

	private String title;

	private Drawable icon;

	private Drawable background;

	private int titleColor;

	/** 标题字号 (px) */
	private int titleSize;

	/** 宽度 (px) */
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	@SuppressWarnings("deprecation")
	public void setIcon(int resId) {
		this.icon = context.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleSize() {
		return titleSize;
	}

	/**
	 * A value of 0 or less keeps the TextView's default size, because SwipeMenuLayout only applies
	 * a positive size.
	 */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * The width becomes the button's layout width and is added into the menu width. A width of 0
	 * gives an invisible button that adds nothing to how far the row can swipe.
	 */
	public void setWidth(int width) {
		this.width = width;
	}
}
