/*
 * Feeds a list widget with product rows showing an image, a title, and a price with its currency
 * note. getView inflates one row layout and caches its four views in a holder stored as the row's
 * tag, so recycled rows skip findViewById. setItems only replaces the list reference, so the
 * widget sees the new data only when the adapter is notified. Prices that are empty or spelled as
 * zero show the negotiable-price string instead of a number.
 */
package com.dramelor.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.model.Product;

import java.util.List;

/**
 * 搜索列表适配器类
 */
public class SearchResultAdapter extends BaseAdapter {

    /**
     * Holds the four row views, looked up once per inflated row.
     */
    class SearchResultViewHolder {

        private ImageView logoView;
        private TextView titleView;
        private TextView priceView;
        private TextView currencyView;

        public SearchResultViewHolder(View view) {
            this.logoView = (ImageView) view.findViewById(R.id.img_logo);
            this.titleView = (TextView) view.findViewById(R.id.title_tv);
            this.priceView = (TextView) view.findViewById(R.id.price_tv);
            this.currencyView = (TextView) view.findViewById(R.id.price_currency_tv);

            // Set once at creation, because every row uses the same red and a recycled row keeps
            // it.
            priceView.setTextColor(UIUtils.getColor(R.color.red));
        }
    }


    private Context context;
    /**
     * May be null; getCount then returns 0.
     */
    private List<Product> items;


    /**
     * @param context Context
     * @param items   Product
     */
    public SearchResultAdapter(Context context, List<Product> items) {
        this.context = context;
        this.items = items;
    }

    public List<Product> getItems() {

        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        if (items != null && items.size() > 0) {
            return items.size();
        }

        return 0;
    }

    /**
     * No bounds or null check. Callers must pass a position in getCount's range.
     */
    public Product getProduct(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row index doubles as the id, so an id refers to a different product after setItems
        // or reordering.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product product = items.get(position);
        SearchResultViewHolder viewHolder;

        if (convertView == null) {
            // A fresh row is inflated only when there is nothing to recycle. The holder it gets is
            // stored as its tag and read back on later reuse.
            convertView = View.inflate(context, R.layout.shop_product_after_search_item, null);
            viewHolder = new SearchResultViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchResultViewHolder) convertView.getTag();
        }

        // The URL is written to the image view's tag on every bind, so the tag matches the product
        // currently shown.
        viewHolder.logoView.setTag(product.imgUrl);
        ImageLoaderUtils.displayImage(viewHolder.logoView, product.imgUrl,
                ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));
        viewHolder.titleView.setText(product.title);

        if (StringUtils.isNotEmpty(product.price)) {
            // Only these three exact spellings count as no price. For example, "0.000" fails all
            // three checks, so it is shown as a number with its currency.
            if (product.price.equals("0.0") || product.price.equals("0") || product.price.equals("0.00")) {
                viewHolder.priceView.setText(context.getResources().getString(R.string.no_price_negotiation));
                // Currency is cleared so a recycled row does not keep the previous product's note.
                viewHolder.currencyView.setText("");
            } else {
                viewHolder.priceView.setText(product.price);
                viewHolder.currencyView.setText(product.currencyRemark);
            }
        } else {
            // A null or empty price also shows the negotiable text, and currency is cleared.
            viewHolder.priceView.setText(context.getResources().getString(R.string.no_price_negotiation));
            viewHolder.currencyView.setText("");
        }

        return convertView;
    }
}
