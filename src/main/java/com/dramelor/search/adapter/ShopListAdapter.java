/*
 * Lists shop search results. Each row shows a title rendered from HTML, optional business mode,
 * main business and other business lines, and an address. getView inflates the row and caches its
 * views in a holder tag on first use, then reuses that holder for recycled rows. Each optional
 * line sits in its own layout, shown when its text is non-empty and set to GONE otherwise, so
 * empty fields take no space. A null list yields zero rows.
 */
package com.dramelor.search.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.StringUtils;
import com.dramelor.search.model.SearchResultItem;

import java.util.List;

public class ShopListAdapter extends BaseAdapter {

    /**
     * A plain holder of fields, filled once when a row is inflated and then attached to it as its
     * tag.
     */
    class ShopViewHolder {
        TextView titleView;
        TextView businessModeView;
        TextView mainBusinessView;
        TextView otherBusinessView;
        TextView addressView;
        LinearLayout businessModeLayout;
        LinearLayout mainBusinessLayout;
        LinearLayout otherBusinessLayout;
    }

    private Context context;
    /**
     * May be null; getCount treats null and empty alike.
     */
    private List<SearchResultItem> shops;

    /**
     * @param context Context
     * @param shops   SearchResultItem
     */
    public ShopListAdapter(Context context, List<SearchResultItem> shops) {
        this.context = context;
        this.shops = shops;
    }

    public int getCount() {
        if (shops == null || shops.size() == 0) {
            return 0;
        } else {
            return shops.size();
        }
    }

    /**
     * No bounds or null check. position must lie within getCount.
     */
    public SearchResultItem getShop(int position) {
        return shops.get(position);
    }

    public long getItemId(int position) {
        // The row index is used as the id, so ids follow positions, not shops.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getShop(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A null entry is allowed. The row is then returned with whatever text and visibility it
        // held from earlier use.
        SearchResultItem shop = getShop(position);
        ShopViewHolder shopViewHolder;

        if (convertView == null) {
            // Inflated with a null root, so the layout's root params are not applied against the
            // list.
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_list_style_item, null);

            shopViewHolder = new ShopViewHolder();
            shopViewHolder.titleView = ((TextView) convertView.findViewById(R.id.shopListItemTitleTV));
            shopViewHolder.businessModeView = ((TextView) convertView.findViewById(R.id.shopListItemBusinessModeTV));
            shopViewHolder.mainBusinessView = ((TextView) convertView.findViewById(R.id.shopListItemMainBusinessTV));
            shopViewHolder.otherBusinessView = ((TextView) convertView.findViewById(R.id.shopListItemOtherBusinessTV));
            shopViewHolder.addressView = ((TextView) convertView.findViewById(R.id.shopListItemEnterpriseAddressTV));

            shopViewHolder.businessModeLayout = ((LinearLayout) convertView.findViewById(R.id.shopListItemBusinessModeLL));
            shopViewHolder.mainBusinessLayout = ((LinearLayout) convertView.findViewById(R.id.shopListItemMainBusinessLL));
            shopViewHolder.otherBusinessLayout = ((LinearLayout) convertView.findViewById(R.id.shopListItemOtherBusinessLL));

            convertView.setTag(shopViewHolder);
        } else {
            shopViewHolder = (ShopViewHolder) convertView.getTag();
        }

        if (shop != null) {
            if (StringUtils.isNotEmpty(shop.title)) {
                // Html.fromHtml renders markup in the title. For example, a title of "<b>x</b>"
                // shows x in bold, not the raw tags.
                shopViewHolder.titleView.setText(Html.fromHtml(shop.title));
            } else {
                // Cleared so a recycled row does not keep a previous shop's title.
                shopViewHolder.titleView.setText("");
            }

            if (StringUtils.isNotEmpty(shop.businessMode)) {
                // Visibility is set in both branches because a recycled row may arrive either
                // shown or hidden.
                shopViewHolder.businessModeLayout.setVisibility(View.VISIBLE);
                shopViewHolder.businessModeView.setText(shop.businessMode);
            } else {
                // GONE, unlike INVISIBLE, removes the line from layout so the row closes the gap.
                shopViewHolder.businessModeLayout.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(shop.mainBusiness)) {
                shopViewHolder.mainBusinessLayout.setVisibility(View.VISIBLE);
                shopViewHolder.mainBusinessView.setText(shop.mainBusiness);
            } else {
                shopViewHolder.mainBusinessLayout.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(shop.otherBusiness)) {
                shopViewHolder.otherBusinessLayout.setVisibility(View.VISIBLE);
                shopViewHolder.otherBusinessView.setText(shop.otherBusiness);
            } else {
                shopViewHolder.otherBusinessLayout.setVisibility(View.GONE);
            }

            // Address text is written when non-empty. Otherwise the view is cleared.
            if (StringUtils.isNotEmpty(shop.getAddress())) {
                shopViewHolder.addressView.setText(shop.getAddress());
            } else {
                shopViewHolder.addressView.setText("");
            }
        }

        return convertView;
    }
}
