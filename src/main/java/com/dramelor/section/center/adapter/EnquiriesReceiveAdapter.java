/*
 * Shows received enquiries in a RecyclerView, one row per Enquiry. onCreateViewHolder inflates the
 * row and builds a holder that finds its child views once and sends taps on the row's
 * RelativeLayout to the listener passed to the constructor. onBindViewHolder then fills those
 * views from the Enquiry at the given position. The list is held by reference, and setItems and
 * addItems do not notify the adapter, so the caller must call a notify method afterwards for the
 * RecyclerView to redraw.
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

public class EnquiriesReceiveAdapter extends RecyclerView.Adapter{

    private Context context;

    /**
     * May be null. getItemCount then reports 0, so the RecyclerView never asks to bind a row.
     */
    private List<Enquiry> items;
    private OnEnquiriesReceiveClickListener listener;

    public EnquiriesReceiveAdapter(Context context, List<Enquiry> items, OnEnquiriesReceiveClickListener listener) {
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
     * When no list is held yet, the given list itself is adopted, so later appends change the
     * caller's list. Otherwise the new items are appended in place to the held list, which may
     * also be the caller's list from the constructor.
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
        // position must be below getItemCount(). sellColourSign must not be null, and a value
        // other than "0" to "4" leaves whatever star the reused row already shows.
        Enquiry item = items.get(position);

        // star level "0".."4" selects the star colour
        if(item.sellColourSign.equals("0")){
            ((EnquiriesReceiveViewHolder)holder).starIcon.setImageResource(R.drawable.mail_gray_star);
        }else if(item.sellColourSign.equals("1")){
            ((EnquiriesReceiveViewHolder)holder).starIcon.setImageResource(R.drawable.mail_red_star);
        }else if(item.sellColourSign.equals("2")){
            ((EnquiriesReceiveViewHolder)holder).starIcon.setImageResource(R.drawable.mail_orange_star);
        }else if(item.sellColourSign.equals("3")){
            ((EnquiriesReceiveViewHolder)holder).starIcon.setImageResource(R.drawable.mail_blue_star);
        }else if(item.sellColourSign.equals("4")){
            ((EnquiriesReceiveViewHolder)holder).starIcon.setImageResource(R.drawable.mail_green_star);
        }

        // Both branches set visibility because holders are reused. Without the VISIBLE branch, a
        // row last bound to an enquiry of type 2 would keep the buy number hidden for any other
        // type.
        if(item.inquiryType == 2){
            ((EnquiriesReceiveViewHolder)holder).buyNumberLabel.setVisibility(View.GONE);
            ((EnquiriesReceiveViewHolder)holder).buyNumber.setVisibility(View.GONE);
        }else {
            ((EnquiriesReceiveViewHolder)holder).buyNumberLabel.setVisibility(View.VISIBLE);
            ((EnquiriesReceiveViewHolder)holder).buyNumber.setVisibility(View.VISIBLE);
        }

        ((EnquiriesReceiveViewHolder)holder).title.setText(item.title);
        ((EnquiriesReceiveViewHolder)holder).customerName.setText(item.buyUserName);
        ((EnquiriesReceiveViewHolder)holder).buyNumber.setText(item.buyNum);
        ((EnquiriesReceiveViewHolder)holder).sendDate.setText(MyTimeUtils.formatTime(item.createTime));
        ((EnquiriesReceiveViewHolder)holder).endDate.setText(MyTimeUtils.formatTime(item.endTime));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated without a parent, which drops the layout params of its root, so full
        // width and content height are set here explicitly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.usercenter_enquiries_receive_item, null);
        view.setLayoutParams(params);

        return new EnquiriesReceiveViewHolder(view,listener);
    }


    public static class EnquiriesReceiveViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public RelativeLayout enquiryLayout;
        public TextView title;
        public ImageView starIcon;
        public TextView customerName;
        public TextView buyNumber;
        public TextView sendDate;
        public TextView endDate;
        public TextView buyNumberLabel;

        public OnEnquiriesReceiveClickListener listener;

        public EnquiriesReceiveViewHolder(View itemView,OnEnquiriesReceiveClickListener listener) {
            super(itemView);

            this.listener = listener;

            starIcon = (ImageView)itemView.findViewById(R.id.iv_enquiriesreceive_star);
            title = (TextView)itemView.findViewById(R.id.tv_enquiriesreceive_title);
            customerName = (TextView)itemView.findViewById(R.id.tv_coustomer_name);
            enquiryLayout = (RelativeLayout) itemView.findViewById(R.id.rl_EnquiriesRecieve);
            buyNumber = (TextView)itemView.findViewById(R.id.tv_buy_number);
            buyNumberLabel = (TextView)itemView.findViewById(R.id.tv_buy_number_lab);
            sendDate = (TextView)itemView.findViewById(R.id.tv_send_date);
            endDate = (TextView)itemView.findViewById(R.id.tv_end_date);

            // Only the row's RelativeLayout is wired to onClick.
            enquiryLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The id check limits the callback to taps on that layout. getPosition() gives the
            // row's current position, which the listener can use to index getItems().
            if(listener != null && v.getId() == enquiryLayout.getId()){
                listener.onItemClick(v,getPosition());
            }
        }
    }

    public interface OnEnquiriesReceiveClickListener {
        public void onItemClick(View v,int position);
    }
}
