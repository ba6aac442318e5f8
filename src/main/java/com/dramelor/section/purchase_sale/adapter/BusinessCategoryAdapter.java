/*
 * Feeds a list widget with one row per ClassifyItem, showing its classifyName and marking selected
 * items by text color and a select icon. Each row is inflated once and then recycled through a
 * ViewHolder kept in the row's tag, so getView only has to rebind the text, the color and the icon
 * visibility.
 */
package com.dramelor.section.purchase_sale.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.channel.model.ClassifyItem;

import java.util.List;

/**
 * Lists ClassifyItem entries by classifyName. Selected entries show in blue with the select icon,
 * and the rest use the other color with the icon hidden.
 */
public class BusinessCategoryAdapter extends BaseAdapter{
	/**
	 * The list is held by reference and read directly by getCount and getView, so it must not be
	 * null, and changes to it appear only after the host calls notifyDataSetChanged.
	 */
	private List<ClassifyItem> items = null;
	private Activity activity;

	public BusinessCategoryAdapter(List<ClassifyItem> list, Activity activity) {
		super();
		this.items = list;
		this.activity = activity;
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
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		ViewHolder viewHolder;
		ClassifyItem info = items.get(position);
		// Only a fresh row pays for inflation and view lookups; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.select_main_business_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.smb_item_cate_tv);
			viewHolder.selectIcon = (ImageView)convertView.findViewById(R.id.smb_item_cate_select_iv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.nameText.setText(info.classifyName);
		// Both branches set the color and the visibility, because a recycled row may still carry
		// the other state.
		if (info.isSelected()) {
			viewHolder.nameText.setTextColor(UIUtils.getColor(R.color.title_blue));
			viewHolder.selectIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.nameText
					.setTextColor(UIUtils.getColor(R.color.chat_send_color));
			// INVISIBLE rather than GONE keeps the icon's space reserved in the row.
			viewHolder.selectIcon.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView nameText;
		ImageView selectIcon;
	}

}
