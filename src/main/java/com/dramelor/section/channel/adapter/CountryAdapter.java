/*
 * ListView adapter listing countries, where the one whose code equals
 * LocaleManager.getCountryCode() is drawn in title_blue with a visible check mark. The list starts
 * null and is supplied through setCountries, so getCount returns 0 until then. Each row with a
 * code also loads a flag from countryImagePathUrl1 + code + ".png", e.g. code "JP" gives
 * countryImagePathUrl1 + "JP.png".
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.home.model.CountryInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CountryAdapter extends BaseAdapter {

    private List<CountryInfo> countries;
    private Context context;

    public CountryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list reference only; it does not call notifyDataSetChanged itself.
     */
    public void setCountries(List<CountryInfo> countries) {
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries != null ? countries.size() : 0;
    }

    public CountryInfo getCountry(int position) {
        // No null check, so this is only valid after setCountries has supplied a list covering
        // position.
        return countries.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getCountry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder;
        CountryInfo country = countries.get(position);
        if (convertView == null) {
            holder = new CountryViewHolder();
            convertView = View.inflate(context,
                    R.layout.worldwide_sale_country_item, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.country_item);
            holder.checkView = (ImageView) convertView
                    .findViewById(R.id.country_item_iv);
            holder.flagView = (ImageView) convertView.findViewById(R.id.country_flag_iv);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }
        if (country != null) {
            holder.nameView.setText(country.getName());
            if (StringUtils.isNotEmpty(country.getCode())) {
                // Colour and check mark are set in both branches because recycled rows keep
                // whatever the previous row set.
                if (country.getCode().equals(
                        LocaleManager.getCountryCode())) {
                    holder.nameView.setTextColor(UIUtils
                            .getColor(R.color.title_blue));
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.nameView.setTextColor(UIUtils
                            .getColor(R.color.text_color_4D4D4D));
                    holder.checkView.setVisibility(View.GONE);
                }
                
                ImageLoaderUtils.displayImage(holder.flagView,
                        ServerUrls.countryImagePathUrl1
                                + country.getCode() + ".png",
                        ImageLoaderUtils.getWholeOptions(true,R.drawable.china));
            } else {
                holder.nameView.setTextColor(UIUtils
                        .getColor(R.color.text_color_4D4D4D));
                holder.checkView.setVisibility(View.GONE);
                // Cancels any flag load still pending for this recycled ImageView and clears it,
                // so a flag requested for an earlier row cannot appear on a row with no code.
                ImageLoader.getInstance().cancelDisplayTask(holder.flagView);
                holder.flagView.setImageDrawable(null);
            }
        }

        return convertView;
    }

    class CountryViewHolder {
        TextView nameView;
        ImageView checkView;
        ImageView flagView;
    }

}
