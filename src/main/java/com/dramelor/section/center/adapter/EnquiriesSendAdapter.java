/*
 * Shows sent enquiries in a RecyclerView, one row per Enquiry, with a star coloured by
 * buyColourSign, the title and the create and end times. onCreateViewHolder inflates the row and
 * builds a holder that finds its views once and forwards taps on the row's RelativeLayout to the
 * listener. onBindViewHolder fills the views for a position. The list is held by reference, and
 * changing it through setItems or addItems does not notify the adapter, so the caller must do so.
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
import com.dramelor.section.center.model.Enquiry;

import java.util.List;

public class EnquiriesSendAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * May be null, in which case getItemCount returns 0.
     */
    private List<Enquiry> items;
    private OnEnquiriesSendClickListener listener;

    public EnquiriesSendAdapter(Context context, List<Enquiry> items, OnEnquiriesSendClickListener listener) {
        this.context = context;
        this.listener = listener;

        this.items = items;
    }

    public List<Enquiry> getItems() {
        return items;
    }

    public void setItems(List<Enquiry> items) {
        this.items = items;
    }

    /**
     * If no list is held, the argument becomes the held list. Otherwise its items are appended to
     * the held list in place, so a list passed in earlier grows too.
     */
    public void addItems(List<Enquiry> items) {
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

        // buyColourSign must not be null, and values other than "0" to "4" keep the star the
        // reused row last showed. Unlike the received-enquiry rows, no buy number or customer name
        // is bound here.
        Enquiry item = items.get(position);

        // star level "0".."4" selects the star colour
        if(item.buyColourSign.equals("0")){
            ((EnquiriesSendViewHolder)holder).starIcon.setImageResource(R.drawable.mail_gray_star);
        }else if(item.buyColourSign.equals("1")){
            ((EnquiriesSendViewHolder)holder).starIcon.setImageResource(R.drawable.mail_red_star);
        }else if(item.buyColourSign.equals("2")){
            ((EnquiriesSendViewHolder)holder).starIcon.setImageResource(R.drawable.mail_orange_star);
        }else if(item.buyColourSign.equals("3")){
            ((EnquiriesSendViewHolder)holder).starIcon.setImageResource(R.drawable.mail_blue_star);
        }else if(item.buyColourSign.equals("4")){
            ((EnquiriesSendViewHolder)holder).starIcon.setImageResource(R.drawable.mail_green_star);
        }

        ((EnquiriesSendViewHolder)holder).title.setText(item.title);
        ((EnquiriesSendViewHolder)holder).sendDateText.setText(MyTimeUtils.formatTime(item.createTime));
        ((EnquiriesSendViewHolder)holder).endDateText.setText(MyTimeUtils.formatTime(item.endTime));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with a null parent drops the root's layout params, so width MATCH_PARENT and
        // height WRAP_CONTENT are applied here.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.usercenter_enquiries_send_item, null);
        view.setLayoutParams(params);

        return new EnquiriesSendViewHolder(view, listener);
    }

    public static class EnquiriesSendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout layout;
        public TextView title;
        public ImageView starIcon;
        public TextView sendDateText;
        public TextView endDateText;

        public OnEnquiriesSendClickListener listener;


        public EnquiriesSendViewHolder(View itemView, OnEnquiriesSendClickListener listener) {
            super(itemView);

            this.listener = listener;

            starIcon = (ImageView)itemView.findViewById(R.id.iv_icon_send);
            layout = (RelativeLayout)itemView.findViewById(R.id.rl_enquiries_send);
            title = (TextView)itemView.findViewById(R.id.tv_title);
            sendDateText = (TextView)itemView.findViewById(R.id.tv_date_send_text);
            endDateText = (TextView)itemView.findViewById(R.id.tv_date_end_text);

            // Only the RelativeLayout is registered, so onClick needs no id check.
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when the listener is null. getPosition() passes the row's current
            // position.
            if(listener != null){
                listener.onItemClick(v,getPosition());
            }
        }
    }



    public interface OnEnquiriesSendClickListener {
        public void onItemClick(View v,int position);
    }
}
