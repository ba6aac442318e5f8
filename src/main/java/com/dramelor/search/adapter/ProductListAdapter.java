/*
 * Binds ProductDetail entries into RecyclerView list rows. Each row shows a picture, title,
 * minimum order, price, champion and push badges, up to five trust icons and area text.
 * onCreateViewHolder wraps each inflated row in a ProductListViewHolder that holds the click
 * listener. For a non-null product, onBindViewHolder sets every view it binds in each branch, so
 * recycled rows carry nothing over. setProducts swaps the held list without notifying, so the
 * caller does that.
 */
package com.dramelor.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.MoneyUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.holder.ProductListViewHolder;
import com.dramelor.search.model.ProductDetail;

import java.util.List;

/**
 * Description:产品列表类适配器<br>
 */

public class ProductListAdapter extends RecyclerView.Adapter {


    private Context context;

    private List<ProductDetail> products;

    public List<ProductDetail> getProducts() {
        return products;
    }

    private ProductListClickListener listener;

    public void setProducts(List<ProductDetail> products) {
        this.products = products;
    }

    public ProductListAdapter(Context context, List<ProductDetail> products, ProductListClickListener listener) {
        this.context = context;
        this.products = products;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list both report zero items.
        return products == null || products.size() == 0 ? 0 : products.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductDetail product = products.get(position);

        // A null entry in the list is skipped without touching the row's views.
        if (product != null) {

            // The cast holds because onCreateViewHolder only builds ProductListViewHolder
            // instances.
            ProductListViewHolder listViewHolder = (ProductListViewHolder) holder;
            ImageLoaderUtils.displayImage(listViewHolder.picture, product.imageUrl, ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));
            // The title goes through Html.fromHtml, so tags in it render as styling.
            listViewHolder.titleView.setText(Html.fromHtml(product.title));

            // Shown only when both parts are non-empty, and joined with no separators. For
            // example, quantity "100" and unit "Pieces" give "100Pieces" followed by the batch
            // string.
            if (StringUtils.isNotEmpty(product.minOrderQuantity) && StringUtils.isNotEmpty(product.minOrderUnit)) {
                listViewHolder.minimumView.setText(product.minOrderQuantity + product.minOrderUnit + UIUtils.getString(R.string.batch));
            } else {
                listViewHolder.minimumView.setText("");
            }
            // Same zero test as the grid: "0", "0.0" and "0.00" count as no price and show the
            // negotiable text with a blank currency.
            if (StringUtils.isNotEmpty(product.price) && !product.price.equals("0") && !product.price.equals("0.0") && !product.price.equals("0.00")) {
                listViewHolder.priceView.setText(product.price);
                if (StringUtils.isNotEmpty(product.currencyMark)) {
                    listViewHolder.currencyView.setText(MoneyUtils.getMoneySignByMark(product.currencyMark));
                } else {
                    listViewHolder.currencyView.setText("");
                }
            } else {
                listViewHolder.priceView.setText(UIUtils.getString(R.string.no_price_negotiation));
                listViewHolder.currencyView.setText("");
            }

            if (product.isChampion()) {
                listViewHolder.championIcon.setVisibility(View.VISIBLE);
            } else {
                listViewHolder.championIcon.setVisibility(View.GONE);
            }
            if (product.isPushed()) {
                listViewHolder.pushView.setVisibility(View.VISIBLE);
            } else {
                listViewHolder.pushView.setVisibility(View.GONE);
            }

            // Clearing all five slots first removes a previous product's icons when this product
            // has fewer or none.
            listViewHolder.clearTrustIcons();
            // Only lists of one to five URLs are drawn, into slots from 0 upward in list order.
            // Any other size leaves every slot empty. trustIconUrls must not be null.
            if (product.trustIconUrls.size() > 0 && product.trustIconUrls.size() <= 5) {
                for (int i = 0; i < product.trustIconUrls.size(); i++) {
                    ImageLoaderUtils.displayImage(listViewHolder.trustIcons[i], product.trustIconUrls.get(i), ImageLoaderUtils.getWholeOptions(true, true));
                }
            }

            listViewHolder.areaView.setText(product.getAreaText());


        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The width and height params are set by hand because the row is inflated with no parent
        // to supply them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View itemView = LayoutInflater.from(context).inflate(R.layout.product_list_style_item, null);
        itemView.setLayoutParams(params);
        return new ProductListViewHolder(itemView, listener);
    }

    /**
     * 点击监听接口
     */
    public interface ProductListClickListener {

        /**
         * position is the layout position the holder reads when the row's root layout is tapped.
         */
        public void onItemClick(View view, int position);
    }
}
