/*
 * Feeds a list widget one text row per StationCountry in a replaceable list, each row showing the
 * entry's country name, or blank text when the name is empty. Rows come from the simple_item
 * layout and are reused through a small holder that caches the TextView; HomeItemAdapter builds
 * and reads the same holder type.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.channel.model.StationCountry;

import java.util.List;

/**
 * Lists StationCountry entries as single-line text rows that show getCountryName().
 */
public class ChannelItemAdapter extends BaseAdapter {
	private Context context;

	/**
	 * May be null, in which case getCount reports zero rows and no entry is requested.
	 */
	private List<StationCountry> entries;

	public ChannelItemAdapter(Context context, List<StationCountry> entries) {
		this.context = context;
		this.entries = entries;
	}

	public List<StationCountry> getEntries() {
		return entries;
	}

	/**
	 * Replaces the list without notifying observers, so a caller must call notifyDataSetChanged
	 * for the widget to redraw.
	 */
	public void setEntries(List<StationCountry> entries) {
		this.entries = entries;
	}

	@Override
	public int getCount() {
		int count =0;
		if(entries!=null&&entries.size()!=0){
			count =entries.size();
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return getEntry(arg0);
	}

	/**
	 * Assumes pos lies inside the list; there is no bounds or null check here.
	 */
	public StationCountry getEntry(int pos) {
		return entries.get(pos);
	}
	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		if (view == null) {
			// Only a freshly inflated view gets a holder tag, and a recycled view keeps that tag,
			// which is why the cast below holds.
			view = View.inflate(context, R.layout.simple_item, null);
			ChannelViewHolder besideVh = new ChannelViewHolder();
			besideVh.text = (TextView) view.findViewById(R.id.simple_item_tv);
			view.setTag(besideVh);
		}
		ChannelViewHolder vh = (ChannelViewHolder) view.getTag();
		if (StringUtils.isNotEmpty(getEntry(arg0).getCountryName())) {
			vh.text.setText(getEntry(arg0).getCountryName());
		} else {
			vh.text.setText("");
		}
		return view;
	}

	/**
	 * Static and package-visible so HomeItemAdapter can create and cast the same holder for the
	 * same layout.
	 */
	public static class ChannelViewHolder {
		TextView text;
	}
}
