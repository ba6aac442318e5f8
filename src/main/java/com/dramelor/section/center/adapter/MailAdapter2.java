/*
 * Binds a list of MailItem objects to RecyclerView rows. Each row shows a title, a checkbox, a
 * send-status icon, a user name, a date and a coloured star. onCreateViewHolder inflates the row
 * and gives the shared MailItemListener to each new MailViewHolder, which looks up its child views
 * once. onBindViewHolder then fills those views from the item at the bound position. Title clicks
 * and checkbox changes go back through the listener with the holder's current position. No method
 * here calls a notify method, so the caller must notify the adapter after changing the list.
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
 * 邮件列表数据适配器
 */
public class MailAdapter2 extends RecyclerView.Adapter {

    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    private Context context;
    /**
     * Held by reference and may be null, in which case getItemCount reports no rows.
     */
    private List<MailItem> items;
    /**
     * Handed to every holder at creation; when null, the holder callbacks do nothing.
     */
    private MailItemListener listener;

    public MailAdapter2(Context context, List<MailItem> items, MailItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Carries row events out of the adapter; position is the holder's position at the moment of
     * the event.
     */
    public interface MailItemListener {
        void onItemCheckedChanged(CompoundButton buttonView, boolean isChecked, int position);

        void onItemClick(View view, int position);
    }

    /**
     * Replaces the reference without copying it; the caller must notify the adapter afterwards.
     */
    public void setItems(List<MailItem> list) {
        this.items = list;
    }

    public List<MailItem> getItems() {
        return this.items;
    }

    /**
     * Appends in place, or adopts the given list when none is set yet, so later calls grow that
     * caller-owned list object. Example: a list of 10 items plus 5 more gives 15 rows.
     */
    public void addItems(List<MailItem> list) {
        if (this.items == null) {
            setItems(list);
        } else {
            this.items.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A recycled holder still shows another row's data, so every view is rewritten here.
        MailItem item = items.get(position);
        MailViewHolder itemViewHolder = (MailViewHolder) holder;
        itemViewHolder.titleView.setText(item.getGarbage());
        // If the new state differs from the current one, setChecked fires the holder's listener,
        // so binding can also report onItemCheckedChanged.
        itemViewHolder.checkBox.setChecked(item.isChecked());
        // The send-status string chooses the tip icon from three drawables; any other value sets
        // no image.
        if (item.getSendStatus().equals("0")) {
            itemViewHolder.tipView.setImageResource(R.drawable.mail_send_sucess);
        } else if (item.getSendStatus().equals("1")) {
            itemViewHolder.tipView.setImageResource(R.drawable.mail_send_fail);
        } else if (item.getSendStatus().equals("-1")) {
            itemViewHolder.tipView.setImageResource(R.drawable.mail_touming_icon);
        }
        itemViewHolder.userView.setText(item.getUserName());

        itemViewHolder.dateView.setText(item.getDate());
        // The star string "0" to "4" picks one of five star drawables, the same mapping the
        // quoted-letter adapters use for their colour signs.
        if (item.getStar().equals("0")) {
            itemViewHolder.starView
                    .setImageResource(R.drawable.mail_gray_star);
        } else if (item.getStar().equals("1")) {
            itemViewHolder.starView.setImageResource(R.drawable.mail_red_star);
        } else if (item.getStar().equals("2")) {
            itemViewHolder.starView
                    .setImageResource(R.drawable.mail_orange_star);
        } else if (item.getStar().equals("3")) {
            itemViewHolder.starView.setImageResource(R.drawable.mail_blue_star);
        } else if (item.getStar().equals("4")) {
            itemViewHolder.starView
                    .setImageResource(R.drawable.mail_green_star);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout attributes from the XML, so a full-width,
        // wrap-height size is set here.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.usercenter_mail_item, null);
        view.setLayoutParams(params);
        return new MailViewHolder(view, listener);
    }

    /**
     * Keeps the child view references found once per inflated row and forwards title clicks and
     * checkbox changes to the listener.
     */
    public static class MailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        public TextView titleView;
        public MailItemListener listener;
        public CheckBox checkBox;
        public ImageView tipView;
        public TextView userView;
        public TextView dateView;
        public ImageView starView;

        public MailViewHolder(View view, MailItemListener listener) {
            super(view);
            this.listener = listener;

            titleView = (TextView) view
                    .findViewById(R.id.usercenter_tv_mail_title);
            checkBox = (CheckBox) view.findViewById(R.id.usercenter_cb_mail);
            tipView = (ImageView) view
                    .findViewById(R.id.usercenter_im_mail_tip);
            userView = (TextView) view
                    .findViewById(R.id.usercenter_tv_mail_user);
            dateView = (TextView) view
                    .findViewById(R.id.usercenter_tv_mail_date);
            starView = (ImageView) view
                    .findViewById(R.id.usercenter_im_mail_star);

            // Only the title and the checkbox get listeners, so taps elsewhere in the row are not
            // reported.
            titleView.setOnClickListener(this);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition is read when the click happens, so it reflects the row's current place
            // rather than the place at binding.
            if (listener != null) listener.onItemClick(v, getPosition());
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (listener != null)
                listener.onItemCheckedChanged(buttonView, isChecked, getPosition());
        }
    }

}
