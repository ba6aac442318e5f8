/*
 * Binds the right-hand child categories to rows that show only a title. The activity creates it
 * once and then swaps the list through setItems followed by notifyDataSetChanged.
 */
package com.dramelor.section.category.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.category.b.CategoryItem;

import java.util.List;

/**
 * 类的第三级别Adapter
 */
public class CategoryLevel3Adapter extends BaseAdapter {

    private List<CategoryItem> items;

    private Context context;

    public CategoryLevel3Adapter(List<CategoryItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public List<CategoryItem> getItems() {
        return items;
    }

    /**
     * Only replaces the reference; without a later notifyDataSetChanged the list view keeps
     * drawing the old rows.
     */
    public void setItems(List<CategoryItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // data有数据，且items大小大于0
        if (items != null && items.size() > 0) {
            return items.size();
        }
        // With null or empty items no rows are reported.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; the activity's click listener reads children from the
        // parent item instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryLevel3ViewHolder holder;

        // 转化器与样式
        if (convertView == null) {
            // Inflated only when no recycled view is offered; the holder saved in the tag spares
            // the lookup for recycled rows.
            convertView = View.inflate(context, R.layout.category_level3cn, null);
            holder = new CategoryLevel3ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.category_level_title);
            convertView.setTag(holder);
        } else {
            holder = (CategoryLevel3ViewHolder) convertView.getTag();
        }

        // 数据
        holder.title.setText(items.get(position).name);

        return convertView;
    }

    /**
     * ViewHolder
     */
    public static class CategoryLevel3ViewHolder {
        TextView title;
    }
}
