/*
 * Binds ProductDetail entries into grid cells of a RecyclerView. onCreateViewHolder inflates a
 * cell and wraps it in a ProductGridViewHolder that carries the click listener. onBindViewHolder
 * fills that cell's picture, title, badges and price for each position. The product list is held
 * by reference, and setProducts only swaps it, so the caller must notify the adapter after a
 * change. Taps reach the constructor's listener through the holder.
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
import com.dramelor.search.holder.ProductGridViewHolder;
import com.dramelor.search.model.ProductDetail;

import java.util.List;

/**
 * Description:宫格布局适配器<br>
 */

public class ProductGridAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<ProductDetail> products;

    public List<ProductDetail> getProducts() {
        return products;
    }

    private ProductGridClickListener listener;

    public void setProducts(List<ProductDetail> products) {
        this.products = products;
    }

    public ProductGridAdapter(Context context, List<ProductDetail> products, ProductGridClickListener listener) {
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
        // The cast holds because onCreateViewHolder only ever returns ProductGridViewHolder
        // instances.
        ProductGridViewHolder gridViewHolder = (ProductGridViewHolder) holder;
        gridViewHolder.championIcon.setVisibility(product.championVisibility);
        // The picture loads through UIL even without a URL: an empty URL cancels any pending load
        // for this recycled cell and shows the 320x320 default image.
        ImageLoaderUtils.displayImage(gridViewHolder.picture, product.imageUrl, ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));
        // The title is parsed as HTML, so tags in it render as styled text. A null or empty title
        // clears the view, so a recycled cell shows no old title.
        if (StringUtils.isNotEmpty(product.title)) {
            gridViewHolder.titleView.setText(Html.fromHtml(product.title));
        } else {
            gridViewHolder.titleView.setText("");
        }
        if (product.isChampion()) {
            gridViewHolder.championIcon.setVisibility(View.VISIBLE);
        } else {
            gridViewHolder.championIcon.setVisibility(View.GONE);
        }
        if (product.isPushed()) {
            gridViewHolder.pushView.setVisibility(View.VISIBLE);
        } else {
            gridViewHolder.pushView.setVisibility(View.GONE);
        }
        // A price counts as present only when it is non-empty and is not the literal "0", "0.0" or
        // "0.00". For example, "12.50" with a currency mark shows the mark's sign and "12.50".
        // "0.00" shows the negotiable-price text with a blank currency.
        if (StringUtils.isNotEmpty(product.price) && !product.price.equals("0") && !product.price.equals("0.0") && !product.price.equals("0.00")) {
            if (StringUtils.isNotEmpty(product.currencyMark)) {
                gridViewHolder.currencyView.setText(MoneyUtils.getMoneySignByMark(product.currencyMark));
            } else {
                gridViewHolder.currencyView.setText("");
            }
            gridViewHolder.priceView.setText(product.price);
        } else {
            // Both price views are set in each branch, so a recycled cell never keeps the previous
            // product's price or sign.
            gridViewHolder.priceView.setText(UIUtils.getString(R.string.no_price_negotiation));
            gridViewHolder.currencyView.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Match-parent width with wrap-content height makes the cell fill its column. The params
        // are set by hand because the layout is inflated without a parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View itemView = LayoutInflater.from(context).inflate(R.layout.product_grid_style_item, null);
        itemView.setLayoutParams(params);
        return new ProductGridViewHolder(itemView, listener);
    }

    /**
     * item的点击监听接口
     */
    public interface ProductGridClickListener {
        /**
         * position is the value the holder reads when the cell's root layout is tapped.
         */
        public void onItemClick(View view, int position);
    }
}
