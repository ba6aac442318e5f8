/*
 * Lists plain strings as rows of the language_bar_item layout. Each inflated view gets a holder
 * caching its TextView, stored in the view's tag and read back when the view is reused.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Null or empty gives a count of zero, so no row is requested.
	 */
	private List<String> items;

	public LanguageAdapter(List<String> items, Context context) {
		this.items = items;
		this.context = context;
	}

	class LanguageViewHolder {
		TextView text;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		LanguageViewHolder vh = null;
		if (view == null) {
			vh = new LanguageViewHolder();
			view = View.inflate(context, R.layout.language_bar_item, null);
			vh.text = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(vh);
		} else {
			vh = (LanguageViewHolder) view.getTag();
		}
		// Text is set on every call because a recycled view still shows the string of the row it
		// held before.
		vh.text.setText(items.get(position));
		return view;
	}

	@Override
	public int getCount() {
		int count =0;
		if(items!=null&&items.size()!=0){
			count =items.size();
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return getLabel(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	public String getLabel(int pos) {
		return null;
	}
}
