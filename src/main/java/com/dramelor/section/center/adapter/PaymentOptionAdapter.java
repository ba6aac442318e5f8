/*
 * Adapts a list of strings for an AdapterView, one payment_item row per label, with the label in
 * its title view.
 */
package com.dramelor.section.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;

import java.util.List;

public class PaymentOptionAdapter extends BaseAdapter {
    private Context context;
    private List<String> labels;

    public PaymentOptionAdapter(Context context, List<String> labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0.
        return labels != null && labels.size() > 0 ? labels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, ignoring convertView. It is inflated against parent
        // without being attached to it.
        View view = LayoutInflater.from(context).inflate(R.layout.payment_item, parent, false);
        TextView textView = (TextView)view.findViewById(R.id.title);
        textView.setText(labels.get(position));
        return view;
    }
}
