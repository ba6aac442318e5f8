/*
 * Shows one row per AccountCashItem in the account-details table layout. Recycled rows are reused
 * through a ViewHolder stored as the row's tag. The list is held by reference, and setAccounts
 * only swaps it without calling notifyDataSetChanged, so the caller has to trigger the redraw.
 * getCount calls size() directly, so the list must not be null.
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
import com.dramelor.common.util.MoneyUtils;
import com.dramelor.section.center.model.AccountCashItem;

import java.util.List;

/**
 * 我的账户
 */
public class AccountAdapter extends BaseAdapter {

    private List<AccountCashItem> accounts;
    private Activity activity;

    public AccountAdapter(Activity activity, List<AccountCashItem> items) {
        this.activity = activity;
        this.accounts = items;
    }

    public void setAccounts(List<AccountCashItem> accounts) {
        this.accounts = accounts;
    }

    public List<AccountCashItem> getAccounts() {
        return accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    public AccountCashItem getAccount(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The item is fetched before the row is bound, so a position outside the list throws
        // before any view work is done.
        AccountCashItem temp = accounts.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.member_center_account_manager_detail_table,
                    null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.snText = (TextView) convertView.findViewById(R.id.tv_sn);
            holder.useageText = (TextView) convertView.findViewById(R.id.tv_useage);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(temp.tranTypeName);
        holder.snText.setText(temp.tranNumber);
        holder.dateText.setText(temp.tranTime);
        // The usage column combines the summary with the station name looked up from the item's
        // language code, in the form summary(station name).
        holder.useageText.setText(temp.tranSummary + "("
                + LanguageStringUtils.getLanguageStationNameByCode(temp.language) + ")");
        // The amount always gets a leading minus and is followed by the currency name looked up
        // from the currency mark; for example, money 50 with its mark becomes "-50" plus that
        // name.
        holder.priceText.setText("-" + temp.money + MoneyUtils.getMoneyNameByMark(accounts.get(position).currency));
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        TextView snText;
        TextView useageText;
        TextView dateText;
        TextView stateText;
        TextView priceText;
    }
}
