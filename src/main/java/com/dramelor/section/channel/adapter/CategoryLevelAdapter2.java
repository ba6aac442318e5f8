/*
 * Shows one title line per ItemGroup, using the category_level layout. getCount treats a null list
 * as empty, but getItem and getView index the list directly, so they only work for positions below
 * getCount. Rows are recycled through a CategoryLevelViewHolder stored in the view tag.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.channel.model.ItemGroup;

import java.util.List;

public class CategoryLevelAdapter2 extends BaseAdapter {

    private List<ItemGroup> items;
    private Context context;

    public CategoryLevelAdapter2(List<ItemGroup> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows; for a non-empty list the size is
        // returned unchanged.
        return (items != null && items.size() > 0) ? items.size() : 0;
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

        ItemGroup itemGroup = items.get(position);
        CategoryLevelViewHolder holder = null;

        if (convertView == null) {

            // A row is inflated only when the list view has no recycled view to offer.
            convertView = View.inflate(context, R.layout.category_level, null);
            holder = new CategoryLevelViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.category_level_title);

            convertView.setTag(holder);
        } else {
            holder = (CategoryLevelViewHolder) convertView.getTag();
        }

        // Set on every call, new or recycled, so the title always matches the current position.
        holder.titleView.setText(itemGroup.getTitle());

        return convertView;
    }

    public static class CategoryLevelViewHolder {
        TextView titleView; // 标题
    }
}
