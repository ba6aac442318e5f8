/*
 * Lists countries by name and marks the selected ones with a colour and an icon, reading
 * everything from the list it was given. getView reuses a row through a view holder stored in the
 * row's tag and restyles the row on each call.
 */
package com.dramelor.section.purchase_sale.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.home.model.CountryInfo;

import java.util.List;

/**
 * 国家选择列表适配器
 */

public class CountryListAdapter extends BaseAdapter{

    /**
     * Kept by reference, so changes a caller makes to the list or to an item's selected flag show
     * after notifyDataSetChanged.
     */
    private List<CountryInfo> countries = null;
    private Activity activity;

    public CountryListAdapter(List<CountryInfo> countries, Activity activity) {
        this.countries = countries;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder countryViewHolder;
        CountryInfo countryInfo = countries.get(position);
        if(convertView == null){
            convertView = View.inflate(activity, R.layout.select_country_item,null);
            countryViewHolder = new CountryViewHolder();
            countryViewHolder.nameText = (TextView) convertView.findViewById(R.id.sc_item_country_tv);
            countryViewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.sc_item_country_select_iv);
            convertView.setTag(countryViewHolder);
        }else {
            countryViewHolder = (CountryViewHolder) convertView.getTag();
        }

        countryViewHolder.nameText.setText(countryInfo.getName());

        // Both branches set the colour and the icon, so a recycled row never keeps the previous
        // country's state.
        if (countryInfo.isSelected()) {
            countryViewHolder.nameText.setTextColor(UIUtils.getColor(R.color.title_blue));
            countryViewHolder.selectIcon.setImageResource(R.drawable.select);
        } else {
            countryViewHolder.nameText.setTextColor(UIUtils.getColor(R.color.chat_send_color));
            countryViewHolder.selectIcon.setImageResource(R.drawable.is_select);
        }
        return convertView;
    }

    /**
     * Caches the two child views so findViewById runs only when a row is first inflated.
     */
    static class CountryViewHolder{
        ImageView selectIcon;
        TextView nameText;
    }
}
