/*
 * Lists continent names from CountryInfo entries and highlights one row. The selected index is
 * held in the adapter. getView compares each position with it to choose the title_blue text on a
 * white background, or the 4D4D4D text on the DFDFDF background. A null list shows no rows.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.home.model.CountryInfo;

import java.util.List;

public class ContinentAdapter extends BaseAdapter {
	
	private Context context;
	private List<CountryInfo> items;
	/**
	 * Index of the highlighted row. As an int field it starts at 0, so the first row is
	 * highlighted until setSelected is called.
	 */
	private int selected;

	public ContinentAdapter(List<CountryInfo> items, Context context) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null? 0:items.size();
	}
	
	public CountryInfo getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CountryInfo countryInfo = getItemAt(position);
		ContinentViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.worldwide_sale_continent_item, null);
			holder = new ContinentViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.continent_item);
			convertView.setTag(holder);
		} else {
			holder = (ContinentViewHolder) convertView.getTag();
		}
		
		if (position == 0) {
			holder.textView.setTextColor(UIUtils.getColor(R.color.title_blue));
			holder.textView.setBackgroundColor(UIUtils.getColor(R.color.white));
		}
		
		// Both branches set the text colour and the background, so a recycled row that was once
		// highlighted gets the unselected look back.
		if (getSelected() == position) {
			holder.textView.setTextColor(UIUtils.getColor(R.color.title_blue));
			holder.textView.setBackgroundColor(UIUtils.getColor(R.color.white));
		} else {
			holder.textView.setTextColor(UIUtils.getColor(R.color.text_color_4D4D4D));
			holder.textView.setBackgroundColor(UIUtils.getColor(R.color.text_black_DFDFDF));
		}
		
		// An empty or missing name sets blank text rather than leaving the previous name on a
		// recycled row.
		if (StringUtils.isNotEmpty(countryInfo.getContinentName())) {
			holder.textView.setText(countryInfo.getContinentName());
		} else {
			holder.textView.setText("");
		}
		
		return convertView;
	}

	public int getSelected() {
		return selected;
	}

	/**
	 * Only stores the index. The list has to be refreshed before the new highlight shows.
	 */
	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	class ContinentViewHolder {
		TextView textView; // 洲名称
	}

}
