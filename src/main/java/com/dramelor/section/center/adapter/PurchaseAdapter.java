/*
 * Supplies ListView rows for PurchaseRequestItem records. Each row shows a title, an offer count,
 * creation and end dates, and a checkbox. getView reuses a PurchaseViewHolder stored as the tag of
 * a recycled row, binds the item at the position, and reports checkbox changes with that position
 * through OnItemCheckedListener. The type fixed at construction is compared with
 * PurchaseManagementActivity constants to decide whether the checkbox and the price field are
 * visible.
 */
package com.dramelor.section.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.center.activity.seekbuy.PurchaseManagementActivity;
import com.dramelor.section.center.model.PurchaseRequestItem;

import java.util.List;

/**
 * 我的购买
 */
public class PurchaseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PurchaseRequestItem> items;
    private OnItemCheckedListener listener;
    /**
     * List category fixed for the adapter's life and compared with PurchaseManagementActivity
     * request constants in getView.
     */
    private int type;

    public PurchaseAdapter(Context context, int type, List<PurchaseRequestItem> items, OnItemCheckedListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        this.type = type;
    }

    public static class PurchaseViewHolder {
        TextView titleView;
        TextView priceView;
        TextView createTimeView;
        TextView endTimeView;
        CheckBox checkBox;
    }

    public interface OnItemCheckedListener {
        void onItemChecked(int position, boolean isChecked);
    }

    public void setItems(List<PurchaseRequestItem> items) {
        this.items = items;
    }

    /**
     * Appends in place, or adopts the given list when none is set yet; the caller must call
     * notifyDataSetChanged.
     */
    public void addItems(List<PurchaseRequestItem> list) {
        if (this.items == null) {
            setItems(list);
        } else {
            this.items.addAll(list);
        }
    }

    public List<PurchaseRequestItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // Reads the list directly, so items must be non-null before the ListView asks for its
        // count.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        PurchaseViewHolder holder = null;
        // Inflating with the parent and false keeps the XML layout parameters without attaching
        // the view. The holder is stored as the tag, so recycled views skip the lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.usercenter_purchase_item, parent, false);
            holder = new PurchaseViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.usercenter_puritem_title);
            holder.priceView = (TextView) view.findViewById(R.id.puritem_price);
            holder.createTimeView = (TextView) view.findViewById(R.id.puritem_createtime);
            holder.endTimeView = (TextView) view.findViewById(R.id.puritem_endtime);
            holder.checkBox = (CheckBox) view.findViewById(R.id.usercenter_puritem_checkbox);
            view.setTag(holder);
        } else {
            holder = (PurchaseViewHolder) view.getTag();
        }

        PurchaseRequestItem item = this.items.get(position);
        // A new listener is set on every bind, before setChecked, so a recycled checkbox reports
        // its new position. It calls the constructor's listener without a null check, so that
        // listener must be non-null.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean bool) {
                listener.onItemChecked(position, bool);
            }
        });
        holder.titleView.setText(item.getTitle());
        holder.priceView.setText(item.getOfferCount());

        String createtime = item.getCreateTime();
        // Only the text before the first space is shown: for a string "day time" the view shows
        // "day", and a string without spaces is shown whole.
        String[] ctspl = createtime.split(" ");
        holder.createTimeView.setText(ctspl[0]);

        // "-" means there is no end time and is shown as is; other values are cut at the first
        // space like the creation time.
        if (item.getEndTime().equals("-")) {
            holder.endTimeView.setText("-");
        } else {
            String endtime = item.getEndTime();
            String[] etspl = endtime.split(" ");
            holder.endTimeView.setText(etspl[0]);
        }
        holder.checkBox.setChecked(item.isChecked());
        // Rows in the REQUEST_CHECKING list show no checkbox; every other type shows one.
        if (type == PurchaseManagementActivity.REQUEST_CHECKING) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        // The price is hidden for the reserved, not-passed, checking and expired lists, and shown
        // for any other type.
        if(type == PurchaseManagementActivity.REQUEST_RESERVED || type == PurchaseManagementActivity.REQUEST_UNPASS_CHECK
                || type == PurchaseManagementActivity.REQUEST_CHECKING || type == PurchaseManagementActivity.REQUEST_EXPIRED){
            holder.priceView.setVisibility(View.GONE);
        }else{
            holder.priceView.setVisibility(View.VISIBLE);
        }
        return view;
    }

}
