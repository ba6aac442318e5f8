/*
 * Binds CategoryItem names to single-text cells for a grid, recycling cell views through a holder
 * stored in each view's tag. The list can be given at construction or later through setItems.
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
 * 使用GridView显示分类的Adapter
 */
public class CategoryLevelGridViewAdapter extends BaseAdapter {

    private List<CategoryItem> items;

    private Context context;

    /**
     * Leaves items null; getCount then reports zero until a list is provided.
     */
    public CategoryLevelGridViewAdapter(Context context) {
        this.context = context;
    }

    public CategoryLevelGridViewAdapter(Context context,List<CategoryItem> items){
        this.context = context;
        this.items = items;
    }

    public List<CategoryItem> getItems() {
        return items;
    }

    /**
     * Does not notify; call notifyDataSetChanged after this so the grid redraws.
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
        // A null or empty list gives an empty grid, so getView never indexes into it.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; read the cells from getItems instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryLevelGridViewHolder holder;
        if (convertView == null) {
            // A cell is inflated only when no recycled view is offered; otherwise its stored
            // holder is reused.
            convertView = View.inflate(context, R.layout.simple_item, null);
            holder = new CategoryLevelGridViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.simple_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (CategoryLevelGridViewHolder) convertView.getTag();
        }

        // 数据
        holder.title.setText(items.get(position).name);
        return convertView;
    }

    /**
     * GridView的ViewHolder
     */
    public static class CategoryLevelGridViewHolder {
        TextView title;
    }
}
