/*
 * Binds QuotedItem records of received quotation letters to RecyclerView rows. Each row shows a
 * colour star, a title, the seller's name, a price string and two formatted dates.
 * onCreateViewHolder gives the shared OnItemClickListener to each ReceiveViewHolder, which reports
 * clicks on its container layout with the holder's current position. The list is held by
 * reference, and none of the mutators notifies the adapter.
 */
package com.dramelor.section.center.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.MyTimeUtils;
import com.dramelor.section.center.model.QuotedItem;

import java.util.List;

/**
 * 接收的信件列表adapter
 */
public class QuotedReceiveAdapter extends RecyclerView.Adapter {

    /**
     * Used only to obtain the LayoutInflater when creating rows.
     */
    private Context context;
    private OnItemClickListener listener;
    /**
     * May be null; getItemCount then reports zero rows.
     */
    private List<QuotedItem> items;

    public QuotedReceiveAdapter(Context context, List<QuotedItem> items, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public List<QuotedItem> getItems() {
        return items;
    }

    public void setItems(List<QuotedItem> items) {
        this.items = items;
    }

    /**
     * Appends in place, or adopts the given list when none is set yet, so later calls grow that
     * caller-owned list.
     */
    public void addItems(List<QuotedItem> list) {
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
        QuotedItem item = items.get(position);
        ReceiveViewHolder itemViewHolder = (ReceiveViewHolder) holder;
        // For received letters the star comes from buyColourSign; "0" to "4" select gray, red,
        // orange, blue and green, and any other value sets no image.
        if (item.buyColourSign.equals("0")) {
            itemViewHolder.iconView.setImageResource(R.drawable.mail_gray_star);
        } else if (item.buyColourSign.equals("1")) {
            itemViewHolder.iconView.setImageResource(R.drawable.mail_red_star);
        } else if (item.buyColourSign.equals("2")) {
            itemViewHolder.iconView.setImageResource(R.drawable.mail_orange_star);
        } else if (item.buyColourSign.equals("3")) {
            itemViewHolder.iconView.setImageResource(R.drawable.mail_blue_star);
        } else if (item.buyColourSign.equals("4")) {
            itemViewHolder.iconView.setImageResource(R.drawable.mail_green_star);
        }

        itemViewHolder.titleView.setText(item.title);
        itemViewHolder.customerView.setText(item.sellUserName);
        // Joins currency, price and unit. For example "$", "12" and "kg" give "$12/kg"; a null
        // field appears as the text "null" through string concatenation.
        String price = item.currencyRemark + item.price + "/" + item.unitName;
        itemViewHolder.priceView.setText(price);
        // Both times go through MyTimeUtils.formatTime before they are shown.
        itemViewHolder.sendDateView.setText(MyTimeUtils.formatTime(item.createTime));
        itemViewHolder.endDateView.setText(MyTimeUtils.formatTime(item.endTime));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null root makes inflate ignore the row's XML layout attributes, so width and height
        // are set explicitly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(
                R.layout.usercenter_quoted_receive_item, null);
        view.setLayoutParams(params);
        return new ReceiveViewHolder(view, listener);
    }


    /**
     * Looks up the row's child views once and makes the container layout the row's single click
     * target.
     */
    public static class ReceiveViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public ImageView iconView;
        public TextView titleView;
        public TextView customerView;
        public TextView priceView;
        public TextView sendDateView;
        public TextView endDateView;
        public RelativeLayout container;

        public OnItemClickListener listener;

        public ReceiveViewHolder(View view, OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            iconView = (ImageView) view.findViewById(R.id.le_iv_icon_send);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            customerView = (TextView) view.findViewById(R.id.tv_coustomer_name);
            priceView = (TextView) view.findViewById(R.id.tv_price);
            sendDateView = (TextView) view.findViewById(R.id.tv_send_date);
            endDateView = (TextView) view.findViewById(R.id.tv_end_date);
            container = (RelativeLayout) view
                    .findViewById(R.id.rl_quoted_receive);
            // Only the container is clickable, so clicks on its children reach this handler only
            // if those children do not consume them.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // This listener is registered only on the container, so the id check passes for
                // every click it receives.
                if (v.getId() == R.id.rl_quoted_receive) {
                    listener.onItemClick(v, getPosition());
                }
            }

        }

    }
}
