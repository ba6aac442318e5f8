/*
 * Shows a list of countries as plain text rows, one country name per row, for the language bar. It
 * keeps no holder and binds the name directly on each call.
 */
package com.dramelor.section.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.home.model.CountryInfo;

import java.util.List;

/**
 * 语言栏所显示的adapter
 */
public class LanguageBarAdapter extends BaseAdapter {


    private Context context;
    private List<CountryInfo> items;
    public LanguageBarAdapter(Context context,List<CountryInfo> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The count is read straight from the list, so the list must not be null.
        return this.items.size();
    }

    public CountryInfo getItemAt(int index){
        return this.items.get(index);
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CountryInfo item = getItemAt(i);
        if(view == null){
            view = LayoutInflater.from(this.context).inflate(R.layout.language_bar_item, null);
        }
        // Without a holder, the TextView is found again on every bind, and its text is always
        // overwritten, so recycled rows show the right name.
        TextView tv = (TextView) view.findViewById(R.id.tv_name);
        tv.setText(item.getName());
        return view;
    }


}
