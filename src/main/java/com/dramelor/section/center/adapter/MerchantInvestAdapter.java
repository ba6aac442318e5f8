/*
 * Shows MerchantInvestItem rows in a ListView. getView reuses a row through the holder kept in its
 * tag and attaches a checkbox listener that reports the row position and new state to
 * OnMerchantInvestCheckListener. It then loads the image and fills the title, the type, the
 * trimmed create and end times and the check state. setItems and addItems do not notify the
 * adapter, so the caller must call notifyDataSetChanged afterwards.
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
import com.dramelor.section.center.model.MerchantInvestItem;

import java.util.List;

/**
 * Adapter for MerchantInvestItem rows. The mode is set only in the constructor and decides which parts of
 * each row are shown.
 */
public class MerchantInvestAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MerchantInvestItem> items;

    private OnMerchantInvestCheckListener listener;

    private int mode;

    public MerchantInvestAdapter(Context context, int mode, List<MerchantInvestItem> items,
                                 OnMerchantInvestCheckListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
        this.mode = mode;
    }

    public void setItems(List<MerchantInvestItem> items) {
        this.items = items;
    }

    /**
     * A null held list is replaced by the argument. Otherwise the argument's items are appended in
     * place.
     */
    public void addItems(List<MerchantInvestItem> items) {
        if (this.items == null) {
            setItems(items);
        } else {
            this.items.addAll(items);
        }
    }

    public List<MerchantInvestItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // Unlike addItems, this needs items to be non-null, and a null list throws here.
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
        MerchantInvestHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the row's XML layout
            // params without adding it to the list.
            convertView = inflater.inflate(R.layout.usercenter_merchantinvest_item, parent, false);
            holder = new MerchantInvestHolder();
            holder.title = (TextView)convertView.findViewById(R.id.usercenter_mer_title);
            holder.price = (TextView)convertView.findViewById(R.id.usercenter_mer_price);
            holder.priceLayout = (LinearLayout)convertView.findViewById(R.id.usercenter_mer_ll_price);
            holder.createTime = (TextView)convertView.findViewById(R.id.usercenter_mer_createtime);
            holder.endTime = (TextView)convertView.findViewById(R.id.usercenter_mer_endtime);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.usercenter_mer_checkbox);
            holder.checkLayout = (LinearLayout)convertView.findViewById(R.id.usercenter_mer_ll_checkbox);
            holder.image = (ImageView)convertView.findViewById(R.id.usercenter_mer_img);
            convertView.setTag(holder);
        } else {
            holder = (MerchantInvestHolder)convertView.getTag();
        }
        MerchantInvestItem item = items.get(position);
        // Replaced on every bind so a reused row reports its new position, and the listener must
        // be non-null. Because it is attached before setChecked below, a state change on a reused
        // box also reaches the listener.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onItemChecked(position,isChecked);
            }
        });

        // Loads the image URL with options built around a default drawable.
        ImageLoaderUtils.displayImage(holder.image,item.getImageUrl(),
                ImageLoaderUtils.getWholeOptions(true,
                        R.drawable.default_image_320x320));
        holder.title.setText(item.getTitle());
        // The price view shows getType().
        holder.price.setText(item.getType());

        // only the date part of "date time" is shown
        String[] create = item.getCreateTime().split(" ");
        // getCreateTime() must not be null. For example "A B" shows "A", and a value with no space
        // is shown whole.
        holder.createTime.setText(create[0]);

        // getEndTime() must not be null. "-" is shown unchanged. Any other value keeps only the part
        // before the first space.
        if(item.getEndTime().equals("-")){
            holder.endTime.setText(item.getEndTime());
        }else {
            String[] end = item.getEndTime().split(" ");
            holder.endTime.setText(end[0]);
        }
        holder.checkBox.setChecked(item.isChecked());

        // Visibility is never reset. Since mode is fixed per adapter, every row of one adapter is
        // treated alike.
        if (mode == 1004) {
            holder.checkLayout.setVisibility(View.GONE);
        }

        // Modes 1002 to 1005 hide the price block, and all other modes leave it as inflated.
        if(mode == 1002 ||
                mode == 1003 ||
                mode == 1004 ||
                mode == 1005) {
            holder.priceLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class MerchantInvestHolder {
        ImageView image;
        TextView title;
        TextView price;
        LinearLayout priceLayout;
        TextView createTime;
        TextView endTime;
        CheckBox checkBox;
        LinearLayout checkLayout;
    }

    /**
     * Called from the checkbox listener with the row position and the new checked state.
     */
    public interface OnMerchantInvestCheckListener {
        public void onItemChecked(int position, boolean isChecked);
    }
}
