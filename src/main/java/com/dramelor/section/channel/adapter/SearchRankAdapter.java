/*
 * Shows one row per ClassifyItem, with a bundled icon and a name made from value1 followed by the
 * trade_rank string. New rows are inflated through the inflater built in the constructor and then
 * reused through a holder in the view tag. getCount reads the list size directly, so the list
 * passed in must not be null.
 */
package com.dramelor.section.channel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.channel.model.ClassifyItem;

import java.util.List;

public class SearchRankAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	private List<ClassifyItem> items = null;
	
	public SearchRankAdapter(List<ClassifyItem> items, Activity activity) {
		this.items = items;
		this.activity = activity;
		// Built once here, so getView does not have to look up an inflater for every new row.
		inflater = LayoutInflater.from(activity);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ClassifyItem item = items.get(position);
		SearchRankViewHolder holder = null;

		if (convertView == null) {
			holder = new SearchRankViewHolder();
			convertView = inflater.inflate(R.layout.channel_search_rank_item, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.search_rank_item_img);
			holder.nameView = (TextView) convertView.findViewById(R.id.search_rank_item_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (SearchRankViewHolder) convertView.getTag();
		}

		// iconId is what ImageLoaderUtils.getImageResourceById turns into a bundled
		// drawable. It is not a URL, so nothing is loaded over the network here.
		if (StringUtils.isNotEmpty(item.getIconId())) {
			holder.iconView.setImageResource(ImageLoaderUtils.getImageResourceById(item.getIconId()));
		} else {
			// Clearing the drawable keeps a recycled row from showing another item's icon.
			holder.iconView.setImageDrawable(null);
		}
		
		// String concatenation adds no space. A value1 of X gives X followed directly by the
		// trade_rank text, and a null value1 gives the text null followed by it.
		holder.nameView.setText(item.getValue1() + activity.getResources().getString(R.string.trade_rank));

		return convertView;
	}

	static class SearchRankViewHolder {
		ImageView iconView; // 图标
		TextView nameView;  // 标题
	}

}
