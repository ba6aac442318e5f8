/*
 * ListView adapter for club rows showing an image, title, join status, description and two further
 * text values. getView creates one ClubViewHolder per inflated row. The holder is also the click
 * listener of the row's status image and forwards those clicks to the ClubActionListener given to
 * the adapter's constructor. Each bind writes the row position into the status image's tag, so a
 * listener can recover the club from the clicked view. Which join control or status text appears
 * depends on value10 and on whether LocaleManager reports a user.
 */
package com.dramelor.section.channel.adapter;

import android.app.Activity;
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
import com.dramelor.section.channel.model.Club;

import java.util.List;

public class ClubAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount returns 0; setClubs swaps the reference without calling
     * notifyDataSetChanged.
     */
    private List<Club> clubs;
    private Activity activity;
    private ClubActionListener actionListener;

    public interface ClubActionListener {
        public void onActionClick(View v);
    }

    public class ClubViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView titleView;
        TextView statusView;
        TextView contentView;
        TextView amountView;
        TextView memberView;

        ImageView statusImageView;
        
        ClubActionListener actionListener;
        
        public ClubViewHolder(ClubActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public void onClick(View v) {
            // Only the status image id is forwarded; clicks from any other view are ignored, as
            // are all clicks when the listener is null.
            switch (v.getId()) {
            case R.id.dis_club_item_status_img:
                if (actionListener != null) {
                    actionListener.onActionClick(v);
                }
                break;

            default:
                break;
            }
        }
    }

    public ClubAdapter(List<Club> clubs, Activity activity, ClubActionListener actionListener) {
        this.clubs = clubs;
        this.activity = activity;
        this.actionListener = actionListener;
    }

    public List<Club> getClubs() {
        return clubs;
    }

    public void setClubs(List<Club> clubs) {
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
        ClubViewHolder holder;
        Club info = clubs.get(position);
        if (convertView == null) {
            convertView = View.inflate(activity,
                    R.layout.channel_club_discovery_club_item, null);
            // The listener is copied into the holder once, when the row is first inflated;
            // recycled rows keep the holder from their creation.
            holder = new ClubViewHolder(actionListener);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.dis_club_item_img);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.dis_club_item_title_tv);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.dis_club_item_status_tv);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.dis_club_item_content_tv);
            holder.amountView = (TextView) convertView
                    .findViewById(R.id.dis_club_item_amount_tv);
            holder.memberView = (TextView) convertView
                    .findViewById(R.id.dis_club_item_member_tv);
            holder.statusImageView = (ImageView) convertView
                    .findViewById(R.id.dis_club_item_status_img);
            holder.statusImageView.setOnClickListener(holder);
            convertView.setTag(holder);
        } else {
            holder = (ClubViewHolder) convertView.getTag();
        }
        // Set on every bind, not just at creation, because a recycled row's image would otherwise
        // carry the position of the row it last showed.
        holder.statusImageView.setTag(position);
        // value6 is a path appended to fileHostUrl; when it is empty the default image is set
        // directly.
        if (StringUtils.isNotEmpty(info.getValue6())) {
            ImageLoaderUtils.displayImage(holder.imageView,
                    ServerUrls.fileHostUrl + info.getValue6(),
                    ImageLoaderUtils.getWholeOptions(false,R.drawable.default_image_320x320));
        } else {
            holder.imageView.setImageResource(R.drawable.default_image_320x320);
        }

        holder.titleView.setText(info.getValue4());
        // With a user present: empty value10 shows the join button, "1" the joined button, and "2"
        // hides the button and shows the audit string. Any other value hides the button and shows
        // a fixed text literal. Without a user the join button is always shown.
        if (LocaleManager.hasUser()) {
            if (StringUtils.isEmpty(info.getValue10())) {
                holder.statusImageView.setVisibility(View.VISIBLE);
                holder.statusImageView
                        .setImageResource(R.drawable.channel_club_btn_join);
                // Status text is cleared whenever the button is visible so a recycled row drops
                // the previous row's label.
                holder.statusView.setText("");
            } else if (info.getValue10().equals("1")) {
                holder.statusImageView.setVisibility(View.VISIBLE);
                holder.statusImageView
                        .setImageResource(R.drawable.channel_club_btn_joined_h);
                holder.statusView.setText("");
            } else if (info.getValue10().equals("2")) {
                holder.statusImageView.setVisibility(View.GONE);
                holder.statusView.setText(R.string.audit);
            } else {
                holder.statusImageView.setVisibility(View.GONE);
                holder.statusView.setText("审核未通过");
            }
        } else {
            holder.statusImageView.setVisibility(View.VISIBLE);
            holder.statusImageView
                    .setImageResource(R.drawable.channel_club_btn_join);
            holder.statusView.setText("");
        }
        holder.contentView.setText(info.getValue5());
        holder.amountView.setText(info.getValue7());
        holder.memberView.setText(info.getValue8());

        return convertView;
    }
}
