/*
 * Holds the buttons of one row's swipe menu in the order they were added, together with the row's
 * view type, so a menu is reused only for rows of the same type.
 */
package com.dramelor.view.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单, 由 SwipeMenuCreator 填入按钮
 */
public class SwipeMenu {

	private Context context;

	/**
	 * Order matches addMenuItem calls; getMenuItem throws IndexOutOfBoundsException for indexes
	 * outside the list.
	 */
	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	/** 所属行的 view type */
	private int viewType;

	public SwipeMenu(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		// Returns the list itself, so changes made through it change this menu.
		return menuItems;
	}

	public SwipeMenuItem getMenuItem(int index) {
		return menuItems.get(index);
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}
