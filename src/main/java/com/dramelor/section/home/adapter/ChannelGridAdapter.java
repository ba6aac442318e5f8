/*
 * Supplies grid cells for the home page channels, each showing the channel's name and an icon
 * chosen by its code. Most codes map to a bundled drawable. Code "-1" instead loads an image over
 * the network from a URL built from the current station's image name. Cells reuse their views
 * through a holder stored as the view's tag.
 */
package com.dramelor.section.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.view.vo.ChannelInfo;

import java.util.List;

/**
 * 首页频道中的List
 */
public class ChannelGridAdapter extends BaseAdapter {

    public List<ChannelInfo> items;
    public Context context;

    public ChannelGridAdapter(Context context, List<ChannelInfo> items) {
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
        ChannelViewHolder holder;
        if (view == null) {
            // First use of a cell: it is inflated and its two views are kept in a holder tagged on
            // it.
            view = View.inflate(context, R.layout.item_home_china_grid_view, null);
            holder = new ChannelViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.homeChannelGVItemIV);
            holder.nameView = (TextView) view.findViewById(R.id.homeChannelGVItemTV);
            view.setTag(holder);
        } else {
            holder = (ChannelViewHolder) view.getTag();
        }

        ChannelInfo info = getItemAt(i);

        if (info != null) {
            holder.nameView.setText(info.getName());
            // The icon is cleared first, so a recycled cell does not keep the previous channel's
            // icon when the code is empty or matches no case.
            holder.iconView.setImageDrawable(null);
            if (StringUtils.isNotEmpty(info.getCode())) {
                String channelCode = info.getCode();
                // Codes with no case here, such as "02", "03" or "07", leave the icon empty.
                switch (channelCode) {
                    // Codes and drawable numbers don't line up: "01" shows home_channel_02, "05"
                    // shows home_channel_07, and "09" shows home_channel_03.
                    case "01":
                        holder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.home_channel_02));
                        break;
                    case "-1":
                        // 当前站点的图片，由站点图片名拼接出地址
                        if(LocaleManager.getStation() != null && StringUtils.isNotEmpty(LocaleManager.getStation().getImageName())){
                            // This runs only when there is a station with a non-empty image name;
                            // otherwise the icon stays cleared from above. home_channel_01 is
                            // passed to the loader as its default image.
                            ImageLoaderUtils.displayImage(holder.iconView, ServerUrls.countryImagePathUrl2 + LocaleManager.getStation().getImageName() + ".png", ImageLoaderUtils.getWholeOptions(true, R.drawable.home_channel_01));
                        }
                        break;
                    case "04":
                        holder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.home_channel_04));
                        break;
                    case "05":
                        holder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.home_channel_07));
                        break;
                    case "06":
                        holder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.home_channel_05));
                        break;
                    case "08":
                        holder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.home_channel_08));
                        break;
                    case "09":
                        holder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.home_channel_03));
                        break;
                    case "10":
                        holder.iconView.setImageDrawable(UIUtils.getDrawable(R.drawable.home_channel_06));
                        break;
                }
            }
        }


        return view;
    }

    /**
     * Holds a cell's icon and name views so that recycled cells skip the lookups.
     */
    class ChannelViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
