/*
 * Binds club search results to list rows. The list is held by reference and can be swapped with
 * setItems, and getCount returns 0 for a null or empty list. For each row, getView reuses or
 * inflates the layout, loads the cover from the file host when value6 is set, and fills the title,
 * content, amount and member texts from value4, value5, value7 and value8.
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
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.channel.model.Club;

import java.util.List;

/**
 * List adapter for club search results. Each Club row shows a cover image and four text
 * fields.
 */
public class SearchClubAdapter extends BaseAdapter {

    private List<Club> items;
    /**
     * Used as the Context when inflating row layouts.
     */
    private Activity activity;

    public SearchClubAdapter(List<Club> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    public List<Club> getItems() {
        return items;
    }

    /**
     * No notify call here; the caller must refresh the list view after swapping.
     */
    public void setItems(List<Club> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Club club = items.get(position);
        SearchClubViewHolder holder = null;

        if (convertView == null) {

            convertView = View.inflate(activity, R.layout.channel_club_search_club_item, null);
            holder = new SearchClubViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.search_club_item_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.search_club_item_title_tv);
            holder.contentView = (TextView) convertView.findViewById(R.id.search_club_item_content_tv);
            holder.amountView = (TextView) convertView.findViewById(R.id.search_club_item_amount_tv);
            holder.memberView = (TextView) convertView.findViewById(R.id.search_club_item_member_tv);

            convertView.setTag(holder);

        } else {

            holder = (SearchClubViewHolder) convertView.getTag();

        }

        // value6 is appended directly to ServerUrls.fileHostUrl with no separator added, so the
        // two together must already form a complete URL.
        if (StringUtils.isNotEmpty(club.getValue6())) {

            ImageLoaderUtils.displayImage(holder.imageView, ServerUrls.fileHostUrl + club.getValue6(),
                    ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));

        } else {

            // Resetting to the default image keeps a recycled row from showing another club's
            // cover.
            holder.imageView.setImageResource(R.drawable.default_image_320x320);

        }

        // The four texts are set on every bind, so a reused row is fully overwritten.
        holder.titleView.setText(club.getValue4());
        holder.contentView.setText(club.getValue5());
        holder.amountView.setText(club.getValue7());
        holder.memberView.setText(club.getValue8());

        return convertView;
    }

    /**
     * This is a non-static inner class, so each holder carries a reference to its enclosing
     * adapter.
     */
    public class SearchClubViewHolder {
        ImageView imageView;
        TextView titleView,
                contentView,
                amountView,
                memberView;
    }
}
