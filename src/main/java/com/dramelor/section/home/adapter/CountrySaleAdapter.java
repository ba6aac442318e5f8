/*
 * Supplies text cells for the grid of sales rankings by country. Each cell shows the entry's name
 * on a background drawable chosen by its channel code. Cells reuse one TextView kept in a holder
 * that is tagged on the view. An entry missing its code or its name shows as a blank cell with no
 * background.
 */
package com.dramelor.section.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.StringUtils;
import com.dramelor.view.vo.ChannelInfo;

import java.util.List;

/**
 * 各国销量排行
 */
public class CountrySaleAdapter extends BaseAdapter {
    public List<ChannelInfo> items;
    public Context context;

    public CountrySaleAdapter(Context context, List<ChannelInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The count is read straight from the list, so the list must not be null.
        return this.items.size();
    }

    public ChannelInfo getItemAt(int index) {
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
        CountrySaleViewHolder holder;
        if (view == null) {
            holder = new CountrySaleViewHolder();
            view = View.inflate(context, R.layout.item_home_grid_view, null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_country_sale_1);
            view.setTag(holder);
        } else {
            holder = (CountrySaleViewHolder) view.getTag();
        }
        ChannelInfo info = getItemAt(i);

        if (info != null) {
            String channelCode = info.getCode();
            String name = info.getName();
            // Text and background are reset first, and resource 0 removes the background, so a
            // recycled cell never keeps the previous entry's look.
            holder.nameView.setText("");
            holder.nameView.setBackgroundResource(0);
            if(StringUtils.isNotEmpty(channelCode) && StringUtils.isNotEmpty(name)){
                holder.nameView.setText(name);
                // Codes "-1" and "10" share channel_bg_color_1, and each other listed code has its
                // own drawable. An unlisted code still shows the name, but with no background.
                switch(channelCode){
                    case "01":
                        holder.nameView.setBackgroundResource(R.drawable.channel_bg_color_2);
                        break;
                    case "-1":
                        holder.nameView.setBackgroundResource(R.drawable.channel_bg_color_1);
                        break;
                    case "04":
                        holder.nameView.setBackgroundResource(R.drawable.channel_bg_color_4);
                        break;
                    case "05":
                        holder.nameView.setBackgroundResource(R.drawable.channel_bg_color_6);
                        break;
                    case "06":
                        holder.nameView.setBackgroundResource(R.drawable.channel_bg_color_5);
                        break;
                    case "10":
                        holder.nameView.setBackgroundResource(R.drawable.channel_bg_color_1);
                        break;
                    case "09":
                        holder.nameView.setBackgroundResource(R.drawable.channel_bg_color_3);
                        break;
                }
            }



        }


        return view;
    }

    /**
     * Holds the cell's only view, the name text, so that recycled cells skip the lookup.
     */
    class CountrySaleViewHolder {
        TextView nameView;
    }
}
