/*
 * Turns a replaceable list of ClubPost records into list rows. setItems swaps the list the adapter
 * reads, and getCount returns 0 for a null or empty list. getItem and getView index the list
 * directly, so they are only valid for positions below getCount.
 */
package com.dramelor.section.channel.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.channel.model.ClubPost;

import java.util.List;

/**
 * List adapter for club posts. Each row shows five text fields of a ClubPost, and rows are
 * recycled through a PostViewHolder kept in the view tag.
 */
public class ClubPostListAdapter extends BaseAdapter {

    private List<ClubPost> items;
    /**
     * Used as the Context when inflating row layouts.
     */
    private Activity activity;

    public ClubPostListAdapter(List<ClubPost> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    public List<ClubPost> getItems() {
        return items;
    }

    /**
     * Only replaces the reference and does not call notifyDataSetChanged, so the caller must do
     * that for the list view to redraw with the new posts.
     */
    public void setItems(List<ClubPost> items) {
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

        ClubPost post = items.get(position);
        PostViewHolder holder = null;

        if (convertView == null) {

            // Inflation and the five findViewById lookups happen once per new row view; later
            // binds reuse the cached holder.
            convertView = View.inflate(activity, R.layout.channel_club_post_list_item, null);
            holder = new PostViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.post_list_item_title_tv);
            holder.replyView = (TextView) convertView.findViewById(R.id.post_list_item_reply_tv);
            holder.viewCountView = (TextView) convertView.findViewById(R.id.post_list_item_view_amount_tv);
            holder.authorView = (TextView) convertView.findViewById(R.id.post_list_item_author_tv);
            holder.dateView = (TextView) convertView.findViewById(R.id.post_list_item_date_tv);

            convertView.setTag(holder);

        } else {

            holder = (PostViewHolder) convertView.getTag();

        }

        // Field-to-view mapping: value6 is the title, value11 the replies, value12 the view count,
        // value7 the author and value8 the date. All five are set on every call, so a recycled row
        // is fully overwritten.
        holder.titleView.setText(post.getValue6());
        holder.replyView.setText(post.getValue11());
        holder.viewCountView.setText(post.getValue12());
        holder.authorView.setText(post.getValue7());
        holder.dateView.setText(post.getValue8());

        return convertView;
    }

    public static class PostViewHolder {
        TextView titleView,
                replyView,
                viewCountView,
                authorView,
                dateView;
    }

}
