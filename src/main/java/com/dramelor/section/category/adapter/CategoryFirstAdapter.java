/*
 * Binds a list of CategoryItem to rows that each show an icon and a title. A row view is inflated
 * only when no recycled view is offered, and its holder, kept in the view's tag, keeps the child
 * views for reuse.
 */
package com.dramelor.section.category.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.category.b.CategoryItem;

import java.util.List;

/**
 * 分类的第一级别数据Adapter
 */
public class CategoryFirstAdapter extends BaseAdapter {

    private List<CategoryItem> items;

    private Context context;

    public CategoryFirstAdapter(List<CategoryItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * This constructor leaves items null until setItems is called, and getCount reports zero until
     * then.
     */
    public CategoryFirstAdapter(Context context) {
        this.context = context;
    }

    public List<CategoryItem> getItems() {
        return items;
    }

    /**
     * Only replaces the list; the caller has to call notifyDataSetChanged for the change to be
     * drawn.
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
        // Reads items directly; getView calls this only for positions below getCount, so items is
        // non-empty whenever it is reached.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryFirstViewHolder holder;

        CategoryItem item = (CategoryItem) getItem(position);

        // 转化器与样式
        if (convertView == null) {
            // A recycled view already carries its holder in the tag, which saves repeating the
            // findViewById lookups on every bind.
            convertView = View.inflate(context, R.layout.category_item_first, null);
            holder = new CategoryFirstViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.lv_first_img);
            holder.title = (TextView) convertView.findViewById(R.id.lv_first_title);
            convertView.setTag(holder);
        } else {
            holder = (CategoryFirstViewHolder) convertView.getTag();
        }

        // 数据
        if (StringUtils.isNotEmpty(item.iconUrl)) {//when iconURL exist show image
            // iconUrl is resolved to a local drawable resource, not loaded over the network. When
            // it is empty, the image view is cleared.
            holder.image.setImageResource(ImageLoaderUtils.getImageResourceById(item.iconUrl));
        } else {
            holder.image.setImageDrawable(null);
        }
        holder.title.setText(item.name);

        return convertView;
    }

    /**
     * 类的第一级别ViewHolder
     */
    class CategoryFirstViewHolder {
        ImageView image;

        TextView title;

        /**
         * Never filled in getView; only image and title are bound.
         */
        TextView subtitle;
    }
}
