/*
 * Feeds a list view with one title row per ExhibitionCategory. The list passed in is kept by
 * reference and read on every getCount, getItem and getView call, so it must be non-null. getView
 * inflates a row only when no recycled view is offered, and otherwise takes the view holder back
 * from the view's tag.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.channel.model.ExhibitionCategory;

import java.util.List;

/**
 * List adapter showing the getName text of each ExhibitionCategory as a category title.
 */
public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ExhibitionCategory> items = null;
	
	public CategoryAdapter(List<ExhibitionCategory> items, Context context) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so an id does not stay with its category if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ExhibitionCategory category = items.get(position);
		CategoryViewHolder holder = null;

		if (convertView == null) {
			holder = new CategoryViewHolder();
			// Inflating with a null parent means the layout params on the XML root are not
			// applied; the list view gives the row its own defaults.
			convertView = inflater.inflate(R.layout.channel_exhibition_category_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.categoty_name_tv);
			// Storing the holder in the tag lets the recycled-view branch reach the TextView
			// without another findViewById.
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}

		// Set on both new and recycled rows, so a reused row never keeps an old title.
		holder.titleView.setText(category.getName());

		return convertView;
	}

	static class CategoryViewHolder {
		TextView titleView; // 标题
	}

}
