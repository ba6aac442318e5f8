/*
 * Shows SupplyProductItem rows in a ListView. getView reuses a row through the holder in its tag
 * and attaches a checkbox listener that reports the row position and new state to
 * OnProductCheckListener. It then loads the image and fills the title, the type, the enquiry
 * count, the trimmed create and end times and the check state. setItems and addItems do not notify
 * the adapter, so the caller must call notifyDataSetChanged afterwards.
 */
package com.dramelor.section.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.center.model.SupplyProductItem;

import java.util.List;

/**
 * Adapter for SupplyProductItem rows. The mode is set only in the constructor and decides which parts of
 * each row are shown.
 */
public class ProductAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SupplyProductItem> items;

    private OnProductCheckListener listener;

    private int mode;

    public ProductAdapter(Context context, int mode, List<SupplyProductItem> items,
                          OnProductCheckListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        this.mode = mode;
    }

    public void setItems(List<SupplyProductItem> items) {
        this.items = items;
    }

    /**
     * When no list is held, the argument becomes the list. Otherwise its items are appended in
     * place, so a list passed in earlier grows with it.
     */
    public void addItems(List<SupplyProductItem> items) {
        if (this.items == null) {
            setItems(items);
        } else {
            this.items.addAll(items);
        }
    }

    public List<SupplyProductItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // items must be non-null here, unlike in addItems.
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductHolder holder;
        if (convertView == null) {
            // attachToRoot false keeps the XML layout params and leaves adding the row to the
            // ListView.
            convertView = inflater.inflate(R.layout.usercenter_product_item, parent, false);
            holder = new ProductHolder();
            holder.title = (TextView)convertView.findViewById(R.id.usercenter_pro_title);
            holder.type = (TextView)convertView.findViewById(R.id.usercenter_pro_type);
            holder.typeLayout = (LinearLayout)convertView.findViewById(R.id.usercenter_pro_ll_type);
            holder.inquiries = (TextView)convertView.findViewById(R.id.usercenter_pro_inquires);
            holder.inquiriesLayout = (LinearLayout)convertView.findViewById(R.id.usercenter_pro_ll_inquires);
            holder.createTime = (TextView)convertView.findViewById(R.id.usercenter_pro_createtime);
            holder.endTime = (TextView)convertView.findViewById(R.id.usercenter_pro_endtime);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.usercenter_pro_checkbox);
            holder.image = (ImageView)convertView.findViewById(R.id.usercenter_pro_img);
            convertView.setTag(holder);
        } else {
            holder = (ProductHolder)convertView.getTag();
        }

        SupplyProductItem item = items.get(position);
        // Replaced on every bind so a reused row reports its new position, and the listener must
        // be non-null. Since it is attached before setChecked below, a changed state on a reused
        // box also reaches it.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onItemChecked(position, isChecked);
            }
        });

        // When the URL is empty no image is loaded, and the row's image is cleared.
        if(!StringUtils.isEmpty(item.getImageUrl())) {
            ImageLoaderUtils.displayImage(holder.image, item.getImageUrl());
        } else {
            ImageLoaderUtils.displayImage(holder.image, null);
        }


        holder.title.setText(item.getTitle());
        holder.type.setText(item.getType());
        holder.inquiries.setText(item.getEnquiryCount());

        // only the date part of "date time" is shown
        String[] create = item.getCreateTime().split(" ");
        // getCreateTime() must not be null. "A B" shows "A", and a value with no space is shown
        // whole.
        holder.createTime.setText(create[0]);

        // getEndTime() must not be null. "-" is shown as is, and other values keep the part before
        // the first space.
        if(item.getEndTime().equals("-")){
            holder.endTime.setText(item.getEndTime());
        }else {
            String[] end = item.getEndTime().split(" ");
            holder.endTime.setText(end[0]);
        }
        holder.checkBox.setChecked(item.isChecked());

        // Here the checkbox itself is hidden, not a surrounding layout, and it is never made
        // visible again. Mode is fixed per adapter, so all its rows match.
        if (mode == 1004) {
            holder.checkBox.setVisibility(View.GONE);
        }
        // Modes 1002, 1003, 1004 and 1008 hide the enquiry count block, and other modes leave it
        // as inflated.
        if (mode == 1002 ||
                mode == 1003 ||
                mode == 1004 ||
                mode == 1008) {
            holder.inquiriesLayout.setVisibility(View.GONE);
        }


        return convertView;
    }

    public static class ProductHolder {
        ImageView image;
        TextView title;
        TextView type;
        LinearLayout typeLayout;
        TextView inquiries;
        LinearLayout inquiriesLayout;
        TextView createTime;
        TextView endTime;
        CheckBox checkBox;
    }

    /**
     * Called with the row position and the new checked state whenever a row's checkbox changes,
     * including changes made by setChecked during binding.
     */
    public interface OnProductCheckListener {
        public void onItemChecked(int position, boolean isChecked);
    }
}
