/*
 * Lists CountryInfo regions by name in a ListView, each with a continent map chosen from its
 * continent code. setRegions swaps the list, and getRegions returns it for lookups by position.
 * Row views are inflated once and reused through a RegionHolder kept in the view tag.
 */
package com.dramelor.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.home.model.CountryInfo;

import java.util.List;

/**
 * Description:二级地址选择器的适配器<br>
 */

public class RegionBelongAdapter extends BaseAdapter {

    private Context context = null;
    private List<CountryInfo> regions;

    public RegionBelongAdapter(Context context) {
        this.context = context;
    }

    public void setRegions(List<CountryInfo> regions) {
        this.regions = regions;
    }

    public List<CountryInfo> getRegions() {
        return regions;
    }

    @Override
    public int getCount() {
        // A null or empty list both give 0, so getView is never asked for a row without data.
        return regions != null && regions.size() != 0 ? regions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegionHolder holder = null;
        // The region is fetched before the view is prepared, so a bad position fails before
        // inflation.
        CountryInfo region = regions.get(position);
        if (convertView == null) {
            holder = new RegionHolder();
            // The layout is inflated with a null parent, so the ListView supplies default layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.move_continent_item, null);
            holder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.relative_left);
            holder.continentIcon = (ImageView) convertView.findViewById(R.id.iv_continet);
            holder.nameView = (TextView) convertView.findViewById(R.id.province_name);
            convertView.setTag(holder);
        } else {
            holder = (RegionHolder) convertView.getTag();
        }
        holder.nameView.setText(region.getName());

        // The continent code must be a decimal integer string, since a null or non-numeric code
        // makes parseInt throw NumberFormatException. Codes 1 to 7 pick, in order, the Asia,
        // Europe, North America, South America, Africa, Oceania and Antarctica maps. Any other
        // number matches no case and leaves the icon's background as it was.
        switch (Integer.parseInt(region.getContinentCode())) {
            case 1:
                holder.continentIcon.setBackgroundResource(R.drawable.asia_map);
                break;
            case 2:
                holder.continentIcon.setBackgroundResource(R.drawable.european_map);
                break;
            case 3:
                holder.continentIcon.setBackgroundResource(R.drawable.north_america_map);
                break;
            case 4:
                holder.continentIcon.setBackgroundResource(R.drawable.south_america_map);
                break;
            case 5:
                holder.continentIcon.setBackgroundResource(R.drawable.africa_map);
                break;
            case 6:
                holder.continentIcon.setBackgroundResource(R.drawable.oceania_map);
                break;
            case 7:
                holder.continentIcon.setBackgroundResource(R.drawable.antarctica_map);
                break;
        }
        return convertView;
    }

    class RegionHolder {
        RelativeLayout leftLayout;
        ImageView continentIcon;
        TextView nameView;
        TextView spareView;
    }

}
