/*
 * ListView adapter that turns a list of ChannelInfo into rows of an icon and a name. getView
 * inflates a row only when there is no recycled view, caching its two child views in a
 * ChannelViewHolder stored as the row's tag. It then picks the icon from the channel id. Id "-1"
 * shows the current station's country flag from the server, while the other listed ids map to
 * bundled drawables.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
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
import com.dramelor.view.vo.ChannelInfo;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    /**
     * Held by reference and read directly; getCount has no null check, so the list passed to the
     * constructor must be non-null.
     */
    private List<ChannelInfo> channels = null;
    private LayoutInflater inflater;

    public ChannelAdapter(List<ChannelInfo> channels, Context context) {
        this.channels = channels;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {

        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder = null;
        ChannelInfo channel = channels.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.channel_item, null);
            holder = new ChannelViewHolder();
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.channel_icon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.channel_name);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }
        // getId() must be non-null because equals is called on it. For id "-1" the flag URL is
        // countryImagePathUrl2 + country code + ".png", e.g. code "FR" gives countryImagePathUrl2
        // + "FR.png". home_channel_01 is passed as the loader option drawable, and it is also set
        // directly when there is no station or its code is empty.
        if (channel.getId().equals("-1")) {
            if (LocaleManager.getStation() != null
                    && StringUtils.isNotEmpty(LocaleManager.getStation().getCountryCode())) {
                ImageLoaderUtils.displayImage(holder.iconView,
                        ServerUrls.countryImagePathUrl2
                                + LocaleManager.getStation().getCountryCode() + ".png",
                        ImageLoaderUtils.getWholeOptions(true, R.drawable.home_channel_01));
            } else {
                holder.iconView.setImageResource(R.drawable.home_channel_01);
            }
        } else if (channel.getId().equals("01")) {
            holder.iconView.setImageResource(R.drawable.home_channel_02);
        } else if (channel.getId().equals("06")) {
            holder.iconView.setImageResource(R.drawable.home_channel_05);
        } else if (channel.getId().equals("04")) {
            holder.iconView.setImageResource(R.drawable.home_channel_04);
        } else if (channel.getId().equals("10")) {
            holder.iconView.setImageResource(R.drawable.home_channel_06);
        } else if (channel.getId().equals("05")) {
            holder.iconView.setImageResource(R.drawable.home_channel_07);
        } else if (channel.getId().equals("09")) {
            holder.iconView.setImageResource(R.drawable.home_channel_03);
        } else if (channel.getId().equals("08")) {
            holder.iconView.setImageResource(R.drawable.home_channel_08);
        } else if (channel.getId().equals("03")) {
            holder.iconView.setImageResource(R.drawable.home_channel_09);
        }

        // The name is set on every bind, so a recycled row always shows its current channel's
        // name.
        holder.nameView.setText(channel.getName());
        return convertView;
    }

    static class ChannelViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}
