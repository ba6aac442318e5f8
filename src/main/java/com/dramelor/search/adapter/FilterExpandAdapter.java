/*
 * Feeds a ListView with one row per SearchResult, showing the result's name on the left and its
 * selected value on the right. setItems replaces the backing list, and the caller refreshes the
 * list view afterwards. Each row view is inflated once and then reused through an ExpandItemHolder
 * kept in the view's tag.
 */
package com.dramelor.search.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.search.model.SearchResult;

import java.util.List;

/**
 * Description:筛选页面右侧分类目录及高级设置选项列表的适配器<br>
 */

public class FilterExpandAdapter extends BaseAdapter {

    Context context;
    List<SearchResult> items;

    public List<SearchResult> getItems() {
        return items;
    }

    public void setItems(List<SearchResult> items) {
        this.items = items;
    }

    public FilterExpandAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is ever
        // called.
        return items == null ? 0 : items.size();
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
        ExpandItemHolder holder = null;

        Log.i("sss", "" + position);

        // A new row inflates the layout and caches its two TextViews in the tag. A recycled row
        // reads them back instead of searching its view tree again.
        if (convertView == null) {
            holder = new ExpandItemHolder();
            convertView = View.inflate(context, R.layout.item_expandlistview, null);
            holder.groupText = (TextView) convertView.findViewById(R.id.tv_group);
            holder.childText = (TextView) convertView.findViewById(R.id.tv_child);
            convertView.setTag(holder);
        } else {
            holder = (ExpandItemHolder) convertView.getTag();
        }

        // The name "brand" is swapped for a localized string resource. Any other name, including
        // null, is shown as it stands.
        if (items.get(position).name != null && items.get(position).name.equals("brand")) {
            holder.groupText.setText(R.string.sproduct_brand);
        } else {
            holder.groupText.setText(items.get(position).name);
        }
        if (items.get(position).selectedValue != null) {
            holder.childText.setText(items.get(position).selectedValue);
        } else {
            // Clearing the text keeps a recycled row from still showing the previous item's
            // selected value.
            holder.childText.setText("");
        }

        return convertView;
    }

    public class ExpandItemHolder {
        TextView groupText;
        TextView childText;
    }
}
