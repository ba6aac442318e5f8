/*
 * ListView adapter for the user's clubs, each row showing an image, title, optional status label,
 * content and an amount text. The image path comes from value9, the title from value7, the content
 * from value8 and the amount from value11. value6 decides the status label.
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
import com.dramelor.section.channel.model.MyClub;

import java.util.List;

public class MyClubAdapter extends BaseAdapter {
    
    /**
     * May be null, giving a count of 0; setClubs does not notify.
     */
    private List<MyClub> clubs;
    private Activity activity;
    
    public class MyClubViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView statusView;
        TextView contentView;
        TextView amountView;
    }
    
    public MyClubAdapter(List<MyClub> clubs, Activity activity) {
        this.clubs = clubs;
        this.activity = activity;
    }
    
    public List<MyClub> getClubs() {
        return clubs;
    }

    public void setClubs(List<MyClub> clubs) {
        this.clubs = clubs;
    }

    @Override
    public int getCount() {
        return clubs == null || clubs.size() <= 0 ? 0 : clubs.size();
    }

    @Override
    public Object getItem(int position) {
        return clubs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyClubViewHolder holder;
        MyClub info = clubs.get(position);
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.channel_club_my_club_item, null);
            holder = new MyClubViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.my_club_item_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.my_club_item_title_tv);
            holder.statusView = (TextView) convertView.findViewById(R.id.my_club_item_status_tv);
            holder.contentView = (TextView) convertView.findViewById(R.id.my_club_item_content_tv);
            holder.amountView = (TextView) convertView.findViewById(R.id.my_club_item_amount_tv);
            convertView.setTag(holder);
        } else {
            holder = (MyClubViewHolder) convertView.getTag();
        }
        // value9 is a path appended to fileHostUrl; an empty value sets the default image
        // directly.
        if (StringUtils.isNotEmpty(info.getValue9())) {
            ImageLoaderUtils.displayImage(holder.imageView,
                    ServerUrls.fileHostUrl + info.getValue9(),
                    ImageLoaderUtils.getWholeOptions(false,R.drawable.default_image_320x320));
        } else {
            holder.imageView.setImageResource(R.drawable.default_image_320x320);
        }
        // value6 must be non-null since equals is called on it. Only "2" shows the label, built as
        // the audit string in parentheses, e.g. "(" + text + ")". Any other value sets it to GONE
        // so it takes no space.
        if (info.getValue6().equals("2")) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText("(" + activity.getResources().getString(R.string.audit) + ")");
        } else {
            holder.statusView.setVisibility(View.GONE);
        }
        // Text fields are set on every bind so recycled rows always show the current club.
        holder.titleView.setText(info.getValue7());
        holder.contentView.setText(info.getValue8());
        holder.amountView.setText(info.getValue11());
        return convertView;
    }

}
