/*
 * Fills a ListView with SubscribeInfo rows showing type, category, area and frequency names, each
 * with modify and delete controls. getView builds or reuses a SubscribeViewHolder kept as the row
 * tag, then attaches fresh click handlers to the modify and delete layouts. Those handlers report
 * the row position through the SubscribeListener given to setListener. That listener must be set
 * before either layout is tapped.
 */
package com.dramelor.section.center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.center.model.SubscribeInfo;

import java.util.List;

/**
 * 订阅列表adapter
 */
public class SubscribeAdapter extends BaseAdapter {

    /**
     * Supplied through setListener rather than the constructor, and read only when a row layout is
     * clicked.
     */
    private SubscribeListener listener;

    public SubscribeAdapter(Context context, List<SubscribeInfo> items) {
        this.context = context;
        this.items = items;
    }

    private Context context;
    private List<SubscribeInfo> items;

    @Override
    public int getCount() {
        // A null or empty list both give zero rows.
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads the list directly, so getItem and getItemId are not used for binding.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubscribeViewHolder holder;
        if (convertView == null) {
            holder = new SubscribeViewHolder();
            // The holder is stored as the tag so recycled rows skip the view lookups below.
            convertView = View.inflate(context, R.layout.subscribe_item, null);
            holder.typeView = (TextView) convertView.findViewById(R.id.type_tv);
            holder.categoryView = (TextView) convertView.findViewById(R.id.category_tv);
            holder.areaView = (TextView) convertView
                    .findViewById(R.id.area_tv);
            holder.frequencyView = (TextView) convertView.findViewById(R.id.frequency_tv);
            holder.motifyView = (ImageView) convertView.findViewById(R.id.motify_btn);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.delete_btn);
            holder.motifyLayout = (LinearLayout) convertView.findViewById(R.id.motify_ll);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.delete_ll);
            convertView.setTag(holder);
        } else {
            holder = (SubscribeViewHolder) convertView.getTag();
        }
        // New handlers are made on each bind and capture that bind's final position. The listener
        // field is read at click time, so a listener set after binding is still used.
        holder.motifyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onMotifyClick(position);
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(position);
            }
        });
        // Each row shows four names taken straight from the SubscribeInfo at this position.
        holder.typeView.setText(items.get(position).infoTypeName);
        holder.categoryView.setText(items.get(position).categoryName);
        holder.areaView.setText(items.get(position).areaName);
        holder.frequencyView.setText(items.get(position).frequencyName);
        return convertView;
    }

    /**
     * Both image views are looked up, but only the two layouts receive click handlers.
     */
    class SubscribeViewHolder {
        private TextView typeView;
        private TextView categoryView;
        private TextView areaView;
        private TextView frequencyView;
        private ImageView motifyView;
        private ImageView deleteView;
        private LinearLayout deleteLayout;
        private LinearLayout motifyLayout;
    }

    public void setListener(SubscribeListener listener) {
        this.listener = listener;

    }

    /**
     * Both callbacks receive the list position of the clicked row.
     */
    public interface SubscribeListener {
        void onMotifyClick(int postion);

        void onDeleteClick(int postion);
    }

}
