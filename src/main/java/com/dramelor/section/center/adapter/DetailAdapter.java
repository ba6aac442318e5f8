/*
 * Shows one AccountCashItem per row in the same table layout as the account list, using a
 * DetailHolder kept as each row's tag for reuse. It differs from AccountAdapter only in the amount
 * column, which shows the virtual-currency value with the lao_yuan label instead of money with a
 * currency name. setItems just replaces the reference, so the caller must refresh the list. The
 * list must not be null, because getCount calls size() directly.
 */
package com.dramelor.section.center.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.LanguageStringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.center.model.AccountCashItem;

import java.util.List;

public class DetailAdapter extends BaseAdapter {

    private List<AccountCashItem> items;
    private Activity activity;

    public DetailAdapter(Activity activity, List<AccountCashItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItems(List<AccountCashItem> items) {
        this.items = items;
    }

    public List<AccountCashItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public AccountCashItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids change if items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailHolder holder;
        // The item is read before the row is inflated or reused, so an invalid position fails
        // before any view work.
        AccountCashItem item = items.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.member_center_account_manager_detail_table, null);
            holder = new DetailHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.snText = (TextView) convertView.findViewById(R.id.tv_sn);
            holder.useageText = (TextView) convertView.findViewById(R.id.tv_useage);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (DetailHolder) convertView.getTag();
        }
        holder.nameText.setText(item.tranTypeName);
        holder.snText.setText(item.tranNumber);
        holder.dateText.setText(item.tranTime);
        // The usage text has the form summary(station name), where the station name comes from the
        // item's language code.
        holder.useageText.setText(item.tranSummary + "("
                + LanguageStringUtils.getLanguageStationNameByCode(item.language) + ")");
        // The amount gets a leading minus followed by the lao_yuan string; for example,
        // virtualCurrency 30 becomes "-30" plus that string.
        holder.priceText.setText("-" + item.virtualCurrency + UIUtils.getString(R.string.lao_yuan));
        return convertView;
    }

    class DetailHolder {
        TextView nameText;
        TextView snText;
        TextView useageText;
        TextView dateText;
        TextView stateText;
        TextView priceText;
    }
}
