/*
 * ListView adapter that ClubHotSpotFragment builds from its parsed HotPost list, showing an image,
 * the title and the content text of each post. getView reuses recycled rows through a
 * HotSpotViewHolder kept in the row tag. It then chooses the image source and sets the two texts.
 */
package com.dramelor.section.channel.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.util.HtmlUtil;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.channel.model.HotPost;

import java.util.List;

public class HotSpotAdapter extends BaseAdapter {

    /**
     * The list object passed in is held by reference, so notifyDataSetChanged redraws from that
     * same list; setHotSpots swaps the reference without notifying.
     */
    private List<HotPost> hotSpots;
    private Activity activity;

    public static class HotSpotViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView contentView;
    }

    public HotSpotAdapter(List<HotPost> hotSpots, Activity activity) {
        this.hotSpots = hotSpots;
        this.activity = activity;
    }

    public List<HotPost> getHotSpots() {
        return hotSpots;
    }

    public void setHotSpots(List<HotPost> hotSpots) {
        this.hotSpots = hotSpots;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows.
        return hotSpots == null || hotSpots.size() <= 0 ? 0 : hotSpots.size();
    }

    @Override
    public Object getItem(int position) {
        return hotSpots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotSpotViewHolder holder;
        // position must lie within the list; getView does no bounds or null check.
        HotPost info = hotSpots.get(position);
        if (convertView == null) {
            convertView = View.inflate(activity,
                    R.layout.channel_club_hot_spot_item, null);
            holder = new HotSpotViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.hot_spot_item_img);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.hot_spot_item_title_tv);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.hot_spot_item_content_tv);
            convertView.setTag(holder);
        } else {
            holder = (HotSpotViewHolder) convertView.getTag();
        }
        // Image priority: filePath is used as a full URL. Otherwise clubLogo
        // is prefixed with fileHostUrl. If neither is set, the default image is shown.
        if (StringUtils.isNotEmpty(info.getFilePath())) {
            ImageLoaderUtils.displayImage(holder.imageView, info.getFilePath(),
                    ImageLoaderUtils.getWholeOptions(false,R.drawable.default_image_320x320));
        } else if (StringUtils.isEmpty(info.getClubLogo())) {
            holder.imageView.setImageResource(R.drawable.default_image_320x320);
        } else {
            ImageLoaderUtils.displayImage(holder.imageView,
                    ServerUrls.fileHostUrl + info.getClubLogo(),
                    ImageLoaderUtils.getWholeOptions(false,R.drawable.default_image_320x320));
        }
        holder.titleView.setText(info.getTitle());
        // The content goes through HtmlUtil.delHTMLTag before display, while the title is set as
        // received.
        holder.contentView.setText(HtmlUtil.delHTMLTag(info.getContent()));
        return convertView;
    }

}
