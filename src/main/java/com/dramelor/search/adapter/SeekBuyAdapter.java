/*
 * Adapts a list of ProductDetail purchase requests into ListView rows showing title, composed
 * address, publish time and deadline. The list is fixed in the constructor. getView inflates a row
 * on first use and wraps its four TextViews in a SeekBuyHolder kept in the view's tag. It then
 * blanks every field and fills those the item supplies.
 */
package com.dramelor.search.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.MyTimeUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.search.model.ProductDetail;

import java.util.List;

/**
 * Description:买家求购搜索列表数据适配器<br>
 */

public class SeekBuyAdapter extends BaseAdapter {

    private Context context;
    private List<ProductDetail> items;

    public SeekBuyAdapter(Context context, List<ProductDetail> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        // A null or empty list both give 0 rows.
        return (items == null || items.size() == 0) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Typed accessor that getItem and getView both go through. It throws for a position outside
     * the list.
     */
    public ProductDetail getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is fetched first. A null entry is allowed and leaves a fully blank row.
        ProductDetail item = getItemAt(position);
        SeekBuyHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.seek_buy_list_style_item, null);
            holder = new SeekBuyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SeekBuyHolder) convertView.getTag();
        }

        // Blanking all four views first lets each branch below set text only when data exists,
        // while a recycled row never shows stale values.
        holder.titleView.setText("");
        holder.addressView.setText("");
        holder.publishedView.setText("");
        holder.deadlineView.setText("");
        if (item != null) {
            if (StringUtils.isNotEmpty(item.title)) {
                // The title is rendered as HTML, so tags in it become styled text.
                holder.titleView.setText(Html.fromHtml(item.title));
            }
            // The block runs when any of the four parts is present. The address joins the present
            // parts in country, province, city, street order, with a space after each of the first
            // three. For example, country "China", empty province, city "Hangzhou" and empty
            // address give "China Hangzhou " with the trailing space kept.
            if (StringUtils.isNotEmpty(item.country) || StringUtils.isNotEmpty(item.province)
                    || StringUtils.isNotEmpty(item.city) || StringUtils.isNotEmpty(item.address)) {
                String address = "";
                address += StringUtils.isNotEmpty(item.country) ? item.country + " " : "";
                address += StringUtils.isNotEmpty(item.province) ? item.province + " " : "";
                address += StringUtils.isNotEmpty(item.city) ? item.city + " " : "";
                address += StringUtils.isNotEmpty(item.address) ? item.address : "";
                holder.addressView.setText(address);
            }
            if (StringUtils.isNotEmpty(item.publishTime)) {
                // Both times are formatted by MyTimeUtils.formatDateStrToDate. An empty string
                // leaves the view blank.
                holder.publishedView.setText(MyTimeUtils.formatDateStrToDate(item.publishTime));
            }
            if (StringUtils.isNotEmpty(item.deadlineTime)) {
                holder.deadlineView.setText(MyTimeUtils.formatDateStrToDate(item.deadlineTime));
            }
        }


        return convertView;
    }

    class SeekBuyHolder {
        public TextView titleView;
        public TextView addressView;
        public TextView publishedView;
        public TextView deadlineView;

        /**
         * The four views are looked up once here, when the row is first inflated.
         */
        public SeekBuyHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.seekBuyListItemTitleTV);
            addressView = (TextView) convertView.findViewById(R.id.seekBuyListItemAddressTV);
            publishedView = (TextView) convertView.findViewById(R.id.seekBuyListItemPublishedTimeTV);
            deadlineView = (TextView) convertView.findViewById(R.id.seekBuyListItemDeadLineTimeTV);
        }
    }

}
