/*
 * Lists CountryInfo entries by name for a ListView. setProvinces swaps the backing list, and
 * getProvinces returns it so a click handler can look up the tapped entry by position. Row views
 * are reused through a ProvinceHolder stored in each view's tag.
 */
package com.dramelor.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.home.model.CountryInfo;

import java.util.List;

/**
 * Description:二级地址选择器中省的适配器<br>
 */

public class MoveProvinceAdapter extends BaseAdapter {


    List<CountryInfo> provinces;
    private Context context;

    public MoveProvinceAdapter(Context context) {
        this.context = context;
    }

    public void setProvinces(List<CountryInfo> provinces) {
        this.provinces = provinces;
    }

    public List<CountryInfo> getProvinces() {
        return provinces;
    }

    @Override
    public int getCount() {
        // A null or empty list both give 0, so getView never runs without entries.
        return provinces != null && provinces.size() > 0 ? provinces.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProvinceHolder holder = null;
        // The entry is read before any view work, so a position past the end fails before anything
        // is inflated.
        CountryInfo province = provinces.get(position);
        if (convertView == null) {
            holder = new ProvinceHolder();
            // With a null parent the layout's root layout params are dropped, and the ListView
            // applies its own defaults.
            convertView = LayoutInflater.from(context).inflate(R.layout.move_province_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_area_name);
            convertView.setTag(holder);
        } else {
            holder = (ProvinceHolder) convertView.getTag();
        }
        holder.nameView.setText(province.getName());
        return convertView;
    }

    static class ProvinceHolder {
        TextView nameView;
    }
}
