/*
 * Shows MailItem rows in a ListView, with the icons chosen by a mode fixed at construction.
 * getView reuses a row through the holder stored in its tag and rebinds click and check listeners
 * that capture the row position. It then fills the texts, the checkbox and the tip and star icons.
 * A tap on the row reports the position to OnMailClickListener, and a checkbox change writes the
 * new state into the MailItem and reports it to OnMailCheckListener.
 */
package com.dramelor.section.center.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.MyTimeUtils;
import com.dramelor.section.center.model.MailItem;

import java.util.List;

public class MailListAdapter extends BaseAdapter {

    private Context context;

    private List<MailItem> items;
    private OnMailClickListener clickListener;
    private OnMailCheckListener checkListener;

    /**
     * Mode 1 and modes 2 and 4 each select a set of tip icons, and mode 3 shows a transparent
     * star. Any other mode leaves the tip icon untouched.
     */
    private int mode = 0;

    public MailListAdapter(Context context, List<MailItem> items,
                           OnMailClickListener clickListener,
                           OnMailCheckListener checkListener,
                           int mode) {
        this.context = context;
        this.mode = mode;
        this.items = items;
        this.clickListener = clickListener;
        this.checkListener = checkListener;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMail(position);
    }

    /**
     * Throws if items is null or position is out of range. Because getCount returns 0 for a null
     * list, the ListView does not call here in that case.
     */
    public MailItem getMail(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MailItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.usercenter_mail_item, null);
            holder = new MailItemHolder();
            holder.title = (TextView)convertView.findViewById(R.id.usercenter_tv_mail_title);
            holder.layout = (RelativeLayout)convertView.findViewById(R.id.userMailItemRL);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.usercenter_cb_mail);
            holder.tipIcon = (ImageView)convertView.findViewById(R.id.usercenter_im_mail_tip);
            holder.userName = (TextView)convertView.findViewById(R.id.usercenter_tv_mail_user);
            holder.date = (TextView)convertView.findViewById(R.id.usercenter_tv_mail_date);
            holder.starIcon = (ImageView) convertView.findViewById(R.id.usercenter_im_mail_star);
            convertView.setTag(holder);
        } else {
            holder = (MailItemHolder)convertView.getTag();
        }

        final MailItem item = getMail(position);
        // Listeners are replaced on every call because a reused row must report its new position.
        // Both listeners must be non-null, as they are called without a check.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                items.get(position).setChecked(isChecked);
                checkListener.onCheckChanged(isChecked);
            }
        });
        // This runs after the new check listener is attached. When the reused box's state differs
        // from item.isEnabled(), the listener fires at once, storing the value with setChecked and
        // notifying checkListener.
        holder.checkBox.setChecked(item.isEnabled());
        holder.title.setText(item.getSubject());
        holder.userName.setText(item.getName());
        // The date view shows getType() formatted as a time.
        holder.date.setText(MyTimeUtils.formatTime(item.getType()));

        // the status icon depends on the list mode
        switch (mode) {
            // getPrice() must not be null. Here "0" and "1" pick the send success and fail icons
            // and "-1" a transparent one. Any other value keeps the icon the reused row last
            // showed.
            case 1:
                if(item.getPrice().equals("0")){
                    holder.tipIcon.setImageResource(R.drawable.mail_send_sucess);
                }else if(item.getPrice().equals("1")){
                    holder.tipIcon.setImageResource(R.drawable.mail_send_fail);
                }else if(item.getPrice().equals("-1")){
                    holder.tipIcon.setImageResource(R.drawable.mail_touming_icon);
                }

                break;
            // Modes 2 and 4 share one mapping: "0" read, "1" unread, "2" return, "-1" transparent.
            case 2:
            case 4:
                if (item.getPrice().equals("0")) {
                    holder.tipIcon.setImageResource(R.drawable.mail_read);
                } else if (item.getPrice().equals("1")) {
                    holder.tipIcon.setImageResource(R.drawable.mail_unread);
                } else if (item.getPrice().equals("2")) {
                    holder.tipIcon.setImageResource(R.drawable.mail_return);
                }else if(item.getPrice().equals("-1")){
                    holder.tipIcon.setImageResource(R.drawable.mail_touming_icon);
                }
                break;
        }
        // Outside mode 3, getImage() must not be null, and "0" to "4" pick the star colour. Other
        // values keep the previous star.
        if(mode != 3) {
            if (item.getImage().equals("0")) {
                holder.starIcon.setImageResource(R.drawable.mail_gray_star);
            } else if (item.getImage().equals("1")) {
                holder.starIcon.setImageResource(R.drawable.mail_red_star);
            } else if (item.getImage().equals("2")) {
                holder.starIcon.setImageResource(R.drawable.mail_orange_star);
            } else if (item.getImage().equals("3")) {
                holder.starIcon.setImageResource(R.drawable.mail_blue_star);
            } else if (item.getImage().equals("4")) {
                holder.starIcon.setImageResource(R.drawable.mail_green_star);
            }
        }else{
            holder.starIcon.setImageResource(R.drawable.mail_touming_star);
        }
        return convertView;
    }

    static class MailItemHolder {
        TextView title;
        CheckBox checkBox;
        TextView userName;
        TextView date;
        RelativeLayout layout;
        ImageView starIcon;
        ImageView tipIcon;
    }

    public interface OnMailCheckListener {
        public void onCheckChanged(boolean isChecked);
    }

    public interface OnMailClickListener {
        public void onItemClick(int pos);
    }

}
