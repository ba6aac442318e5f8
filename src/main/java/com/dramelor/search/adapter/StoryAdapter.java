/*
 * Shows a shop's stories as rows of title, read count, post time and a verification label. Rows
 * are inflated once and their views cached in a holder tag for reuse by recycled rows. getItem
 * always returns null and getItemId always returns 0, so row data is reachable only through the
 * list given to the constructor.
 */
package com.dramelor.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.search.model.ShopStory;

import java.util.List;

/**
 * 店铺故事适配器类
 */
public class StoryAdapter extends BaseAdapter {

    /**
     * Filled once when a row is inflated and attached to it as its tag.
     */
    class StoryViewHolder {
        private TextView titleView;
        private TextView statusView;
        private TextView readsView;
        private TextView postTimeView;
    }

    private Context context;
    /**
     * May be null; getCount then returns 0.
     */
    private List<ShopStory> stories;

    /**
     * @param context Context
     * @param stories ShopStory
     */
    public StoryAdapter(Context context, List<ShopStory> stories) {
        this.context = context;
        this.stories = stories;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        if (stories != null && stories.size() > 0) {
            return stories.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new StoryViewHolder();
            // Only a fresh row is inflated. A recycled convertView already carries its holder.
            convertView = View.inflate(context, R.layout.shop_story_item, null);

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.readsView = (TextView) convertView.findViewById(R.id.tv_reads);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_verification_status);
            viewHolder.postTimeView = (TextView) convertView.findViewById(R.id.tv_post_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StoryViewHolder) convertView.getTag();
        }

        // Title, reads and post time are rewritten on every bind, so a recycled row always shows
        // the current story.
        viewHolder.titleView.setText(stories.get(position).title);
        viewHolder.readsView.setText(stories.get(position).times);
        viewHolder.postTimeView.setText(stories.get(position).publishDate);

        // status must be non-null. Only "pass" writes the verified label, and any other value
        // clears this view.
        if (stories.get(position).isPass.equals("pass")) {
            viewHolder.statusView.setText("已核实");
        } else {
            viewHolder.statusView.setText("");
        }

        return convertView;
    }
}
