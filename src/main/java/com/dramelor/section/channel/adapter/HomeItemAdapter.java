/*
 * Shows each CountryInfo as a text row with its name, or blank text when the name is empty. It
 * inflates the same simple_item layout as ChannelItemAdapter and reuses that class's holder, so a
 * view tagged by either adapter carries one holder type. The list is fixed at construction, and a
 * null list yields zero rows.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.home.model.CountryInfo;

import java.util.List;

public class HomeItemAdapter extends BaseAdapter {
	private Context context;

	private List<CountryInfo> entries;

	public HomeItemAdapter(Context context, List<CountryInfo> entries) {
		this.context = context;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (entries != null && entries.size() != 0) {
			count = entries.size();
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return getEntry(arg0);
	}

	public CountryInfo getEntry(int pos) {
		return entries.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		if (view == null) {
			view = View.inflate(context, R.layout.simple_item, null);
			// Borrowed holder type, since both adapters inflate simple_item with the same TextView
			// id.
			ChannelItemAdapter.ChannelViewHolder besideVh = new ChannelItemAdapter.ChannelViewHolder();
			besideVh.text = (TextView) view.findViewById(R.id.simple_item_tv);
			view.setTag(besideVh);
		}
		ChannelItemAdapter.ChannelViewHolder vh = (ChannelItemAdapter.ChannelViewHolder) view.getTag();
		CountryInfo info = getEntry(arg0);
		if (StringUtils.isNotEmpty(info.getName())) {
			vh.text.setText(info.getName());
		} else {
			vh.text.setText("");
		}
		return view;
	}
}
