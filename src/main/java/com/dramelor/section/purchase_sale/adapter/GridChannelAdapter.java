/*
 * Fills a grid of channels, showing each channel's name and picking a local icon from a fixed set
 * of channel ids. Rows are inflated once and reused through a view holder kept in the row's tag.
 * getItem and getView both read the list through getChannel.
 */
package com.dramelor.section.purchase_sale.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.view.vo.ChannelInfo;

import java.util.List;

/**
 * 供求模块 首页顶部菜单栏Adapter
 */
public class GridChannelAdapter extends BaseAdapter {
    public Context context;
    /**
     * Public and kept by reference, so a caller may replace or edit it and then call
     * notifyDataSetChanged.
     */
    public List<ChannelInfo> channels;

    public GridChannelAdapter(Context ctx, List<ChannelInfo> channels) {
        context = ctx;
        this.channels = channels;
    }

    @Override
    public int getCount() {

        // The size is read on every call, so the grid follows the list's current length.
        return channels.size();
    }

    @Override
    public Object getItem(int position) {

        return getChannel(position);
    }

    /**
     * Plain list access, so a position outside the list throws IndexOutOfBoundsException.
     */
    public ChannelInfo getChannel(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder gridViewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_xx_grid_view, null);
            gridViewHolder = new GridViewHolder();
            gridViewHolder.iconView = (ImageView) convertView.findViewById(R.id.homeChannelGVItemIV);
            gridViewHolder.nameText = (TextView) convertView.findViewById(R.id.homeChannelGVItemTV);
            convertView.setTag(gridViewHolder);
        } else {
            gridViewHolder = (GridViewHolder) convertView.getTag();
        }
        ChannelInfo channel = getChannel(position);

        // A null entry leaves the recycled view as it was.
        if (channel != null) {
            gridViewHolder.nameText.setText(channel.getName());//名称

            // Ids are matched as exact strings, so "6" does not match "06". An empty id, or one
            // outside these six cases, leaves the icon untouched.
            if (StringUtils.isNotEmpty(channel.getId())) {//id
                switch (channel.getId()) {
                    case "-2":// 国家介绍
                        gridViewHolder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.country_introduct));
                        break;
                    case "06": //库存尾货---供求
                        gridViewHolder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.xx_kucunweihuo));
                        break;
                    case "05"://招商加盟--供求
                        gridViewHolder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.xx_zhanshangjiameng));
                        break;
                    case "04"://加工定制--供求
                        gridViewHolder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.xx_jiagongdingzhi));
                        break;
                    case "09": //展会讯息--供求
                        gridViewHolder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.xx_huizhan));
                        break;
                    case "10"://二手市场--供求
                        gridViewHolder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.xx_ershoushichang));
                        break;
                }
            }

        }
        return convertView;
    }

    /**
     * Holds the icon and name views, found once per inflated row.
     */
    class GridViewHolder {
        ImageView iconView;
        TextView nameText;
    }
}
