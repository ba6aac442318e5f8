/*
 * ListView adapter that shows the value2 text of each ClubBoard. It uses the same row layout and
 * text view id as ClubDiscoveryAdapter but has no click handling of its own.
 */
package com.dramelor.section.channel.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.channel.model.ClubBoard;

import java.util.List;

public class DiscoveryAdapter extends BaseAdapter {
    
    /**
     * May be null, in which case getCount returns 0; setItems does not call notifyDataSetChanged.
     */
    private List<ClubBoard> items;
    private Activity activity;
    
    public static class DiscoveryViewHolder {
        TextView nameView;
    }
    
    public DiscoveryAdapter(List<ClubBoard> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }
    
    public List<ClubBoard> getItems() {
        return items;
    }

    public void setItems(List<ClubBoard> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null || items.size() <= 0 ? 0 : items.size();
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
        DiscoveryViewHolder holder;
        ClubBoard info = items.get(position);
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; otherwise its cached
            // DiscoveryViewHolder is read back from the tag.
            convertView = View.inflate(activity, R.layout.channel_club_discovery_item, null);
            holder = new DiscoveryViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.discovery_item_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (DiscoveryViewHolder) convertView.getTag();
        }
        holder.nameView.setText(info.getValue2());
        return convertView;
    }

}
