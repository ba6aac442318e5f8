/*
 * Shows search history keywords as one-line rows, one TextView per row, from a list that
 * setKeywords replaces wholesale.
 */
package com.dramelor.search.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;

import java.util.List;

/**
 * Description:搜索界面搜索记录列表的适配器<br>
 */

public class HistoryAdapter extends BaseAdapter {

    private Activity activity;
    private List<String> keywords;

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public HistoryAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so getView and getKeyword are never reached while no
        // keywords are set.
        return keywords != null ? keywords.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getKeyword(position);
    }

    /**
     * Typed lookup used by both getItem and getView. It throws for an index outside the list.
     */
    public String getKeyword(int i) {
        return keywords.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HistoryHolder holder = null;
        // The layout is inflated once per row view, and its title view is kept in the tag so
        // recycled rows skip findViewById.
        if (view == null) {
            view = View.inflate(activity, R.layout.home_search_history_item, null);
            holder = new HistoryHolder();
            holder.titleView = (TextView) view.findViewById(R.id.searchHistoryItemTitleTV);
            view.setTag(holder);
        } else {
            holder = (HistoryHolder) view.getTag();
        }

        holder.titleView.setText(getKeyword(i));
        return view;
    }

    class HistoryHolder {
        TextView titleView;
    }
}
