/*
 * Shows MailItem rows in a RecyclerView. onCreateViewHolder inflates a row and builds a
 * MailViewHolder, which finds its views once and reports title taps and checkbox changes, with the
 * row position, to the OnMailItemListener. onBindViewHolder fills the subject, the sender name and
 * a text into the views and resets the checkbox. setItems and addItems do not notify the adapter,
 * so the caller must do so after changing the list.
 */
package com.dramelor.section.center.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.center.model.MailItem;

import java.util.List;

/**
 * Adapter for mail rows built from MailItem. The list is kept by reference, so a change the
 * caller makes to it shows up on the next bind.
 */
public class MailAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<MailItem> items;
    private OnMailItemListener listener;

    public MailAdapter(Context context, List<MailItem> items, OnMailItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<MailItem> items) {
        this.items = items;
    }

    public List<MailItem> getItems() {
        return items;
    }

    /**
     * With no list held, the argument is adopted as is. Otherwise its items are appended to the
     * held list, which may be the caller's list.
     */
    public void addItems(List<MailItem> items) {
        if (this.items == null) {
            setItems(items);
        } else {
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The checkbox is unchecked on every bind. Its listener is already attached in the
        // holder's constructor, so unchecking a reused row that was checked reports
        // onCheckChanged(false) for this position to the listener. The tip icon is always the same
        // drawable, and the date view shows getType().
        MailItem item = items.get(position);

        ((MailViewHolder)holder).title.setText(item.getSubject());
        ((MailViewHolder)holder).checkBox.setChecked(false);
        ((MailViewHolder)holder).tipIcon.setImageResource(R.drawable.mail_touming_icon);
        ((MailViewHolder)holder).userName.setText(item.getName());
        ((MailViewHolder)holder).date.setText(item.getType());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent on inflate discards the root layout params, so full width and content
        // height are set here.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.usercenter_mail_item, null);
        view.setLayoutParams(params);
        return new MailViewHolder(view, listener);
    }

    public static class MailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public TextView title;
        public CheckBox checkBox;
        public ImageView tipIcon;
        public TextView userName;
        public TextView date;
        public ImageView starIcon;

        public OnMailItemListener listener;

        public MailViewHolder(View itemView, OnMailItemListener listener) {
            super(itemView);

            this.listener = listener;

            title = (TextView)itemView.findViewById(R.id.usercenter_tv_mail_title);
            checkBox = (CheckBox)itemView.findViewById(R.id.usercenter_cb_mail);
            tipIcon = (ImageView)itemView.findViewById(R.id.usercenter_im_mail_tip);
            userName = (TextView)itemView.findViewById(R.id.usercenter_tv_mail_user);
            date = (TextView)itemView.findViewById(R.id.usercenter_tv_mail_date);
            starIcon = (ImageView)itemView.findViewById(R.id.usercenter_im_mail_star);

            // Only the title and the checkbox are wired to the listener here.
            title.setOnClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both callbacks skip a null listener and pass getPosition(), the row's current
            // position.
            if (listener != null) {
                listener.onItemClick(v, getPosition());
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (listener != null) {
                listener.onCheckChanged(buttonView, isChecked, getPosition());
            }
        }
    }

    public interface OnMailItemListener {
        public void onItemClick(View view, int pos);
        public void onCheckChanged(CompoundButton buttonView, boolean isChecked, int pos);
    }
}
