/*
 * Binds the left-hand category rows and marks one row as selected: the selected row gets a blue
 * title and a visible triangle, and every other row gets a grey title with the triangle hidden.
 * The activity moves the mark with setSelectedPosition and reads tapped rows from its own list,
 * not through getItem.
 */
package com.dramelor.section.category.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.category.b.CategoryItem;

import java.util.List;

/**
 * 类的第二级别Adapter
 */
public class CategoryLevel2Adapter extends BaseAdapter {

    private List<CategoryItem> items;

    private Context context;

    /**
     * Defaults to 0, so the first row is marked before any tap; this matches the activity, which
     * loads row 0's children first.
     */
    private int selectedPosition;

    public CategoryLevel2Adapter(List<CategoryItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public List<CategoryItem> getItems() {
        return items;
    }

    /**
     * Does not notify; the caller must call notifyDataSetChanged afterwards.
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
        // With null or empty items no row is reported.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView and the activity read rows from the list
        // directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryLevel2ViewHolder holder;

        // 转化器与样式
        if (convertView == null) {
            // Inflated only when no recycled view is offered; the holder is kept in the tag for
            // reuse.
            convertView = View.inflate(context, R.layout.category_level2cn, null);
            holder = new CategoryLevel2ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.category_level_title);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.category_item_ll);
            holder.leftTriangle = (ImageView) convertView.findViewById(R.id.left_triangle);
            convertView.setTag(holder);
        } else {
            holder = (CategoryLevel2ViewHolder) convertView.getTag();
        }

        // Both branches set the colour and the triangle's visibility, because a recycled row may
        // still carry the other state.
        if (this.getSelectedPosition() == position) {

            holder.title.setTextColor(UIUtils.getColor(R.color.title_blue));
            holder.leftTriangle.setVisibility(View.VISIBLE);
        } else {
            holder.title.setTextColor(UIUtils.getColor(R.color.text_color_4D4D4D));
            holder.leftTriangle.setVisibility(View.GONE);
        }
        // 数据
        holder.title.setText(items.get(position).name);

        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Notifying makes every visible row run getView again, which moves the highlight to the new
     * position.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * ViewHolder
     */
    public static class CategoryLevel2ViewHolder {
        TextView title;

        RelativeLayout itemLayout;

        ImageView leftTriangle;
    }
}
