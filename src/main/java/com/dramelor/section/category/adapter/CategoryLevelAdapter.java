/*
 * Binds CategoryItem names to rows that show only a title. Row views are recycled through a holder
 * stored in each view's tag, and a null or empty list produces zero rows.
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
 * 分类级别Adapter
 */
public class CategoryLevelAdapter extends BaseAdapter {

    private List<CategoryItem> items;

    private Context context;

    public CategoryLevelAdapter(List<CategoryItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Leaves items null; until setItems is called, getCount reports zero and getView is not
     * reached.
     */
    public CategoryLevelAdapter(Context context) {
        this.context = context;
    }

    public List<CategoryItem> getItems() {
        return items;
    }

    /**
     * Only replaces the list; the caller has to call notifyDataSetChanged before the change
     * appears.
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
        // Returns null for every position, so any caller has to read rows from getItems instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryLevelViewHolder holder;

        // 转化器与样式
        if (convertView == null) {
            // Inflated only when no recycled view is offered; the holder is kept in the tag for
            // reuse.
            convertView = View.inflate(context, R.layout.category_level, null);
            holder = new CategoryLevelViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.category_level_title);
            convertView.setTag(holder);
        } else {
            holder = (CategoryLevelViewHolder) convertView.getTag();
        }

        // 数据
        holder.title.setText(items.get(position).name);

        return convertView;
    }

    /**
     * ViewHolder
     */
    public static class CategoryLevelViewHolder {
        TextView title;
    }
}
