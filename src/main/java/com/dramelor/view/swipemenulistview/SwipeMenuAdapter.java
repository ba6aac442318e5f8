/*
 * Wraps a ListAdapter so each row is the wrapped view placed in a SwipeMenuLayout, with a menu
 * built by the list's SwipeMenuCreator. A recycled layout is reused only when its menu's view type
 * and creator version match; otherwise a new layout and menu are made. Menu clicks go to the list,
 * and all other adapter calls go straight to the wrapped adapter, so counts, ids and view types
 * are unchanged.
 */
package com.dramelor.view.swipemenulistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * 包装列表的 Adapter: 每一行放进 SwipeMenuLayout, 并由 SwipeMenuCreator 生成菜单.
 */
class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuLayout.OnMenuItemClickListener {

	private ListAdapter adapter;

	/**
	 * Source of the menu creator and its version, and the receiver of menu clicks.
	 */
	private SwipeMenuListView listView;

	SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwipeMenuLayout layout = null;
		int viewType = adapter.getItemViewType(position);
		if (convertView instanceof SwipeMenuLayout) {
			layout = (SwipeMenuLayout) convertView;
			// A recycled layout is dropped when it has no menu, was built for another view type,
			// or was built before the creator changed, so each row shows a menu made for it.
			if (layout.getMenu() == null || layout.getMenu().getViewType() != viewType
					|| layout.creatorVersion != listView.getCreatorVersion()) {
				layout = null;
			}
		}
		if (layout == null) {
			// Passing null makes the wrapped adapter create a fresh content view for the new
			// layout.
			View content = adapter.getView(position, null, parent);
			layout = new SwipeMenuLayout(content, createMenu(parent, viewType), this);
			// Records the creator version so later reuse can detect a changed creator.
			layout.creatorVersion = listView.getCreatorVersion();
		} else {
			// Closes any open menu at once, so it does not stay open over another row's data.
			layout.closeNow();
			// The wrapped adapter may return a different view than the one passed in;
			// setContentView takes whatever it returns.
			layout.setContentView(adapter.getView(position, layout.getContentView(), parent));
		}
		// The position is updated on every bind so menu clicks report the row shown now.
		layout.setPosition(position);
		return layout;
	}

	private SwipeMenu createMenu(ViewGroup parent, int viewType) {
		SwipeMenu menu = new SwipeMenu(parent.getContext());
		menu.setViewType(viewType);
		// Without a creator the menu stays empty.
		if (listView.getMenuCreator() != null) {
			listView.getMenuCreator().create(menu);
		}
		return menu;
	}

	@Override
	public void onItemClick(SwipeMenuLayout layout, SwipeMenu menu, int index) {
		// Forwarded to the list with the clicked layout, the row's menu and the button index.
		listView.onMenuItemClick(layout, menu, index);
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return adapter;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return adapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return adapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
		return adapter.isEmpty();
	}
}
