/*
 * Binds ProductDetail entries to grid cells in a RecyclerView, each showing a picture, an
 * HTML-formatted title and a champion badge whose visibility comes from the product. Every holder
 * gets the listener passed at construction and reports taps on the cell's root layout with the
 * holder's position at tap time. setProducts swaps the list without notifying the RecyclerView, so
 * the caller must do that after a swap.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.search.model.ProductDetail;

import java.util.List;

public class ProductGridAdapter extends RecyclerView.Adapter
{
    public interface OnItemClickListener
    {
        /**
         * Receives the tapped root view and the adapter position of its cell.
         */
        void onItemClick(View view, int position);
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        public ImageView championIcon;
        public LinearLayout rootView;
        public ImageView picture;
        /**
         * Copied from the adapter when the holder is created; when it is null, taps are ignored.
         */
        public OnItemClickListener listener;
        public TextView title;

        public GridViewHolder(View itemView, OnItemClickListener listener)
        {
            super(itemView);
            this.listener = listener;
            this.picture = ((ImageView)itemView.findViewById(R.id.productsItemGridPicIV));
            this.rootView = ((LinearLayout)itemView.findViewById(R.id.searchProductItemGridRootView));
            // The root layout is the click target, so a tap on the cell reports the whole item
            // rather than a child view.
            this.rootView.setOnClickListener(this);
            this.championIcon = ((ImageView)itemView.findViewById(R.id.productsItemGridChampionIV));
            this.title = ((TextView)itemView.findViewById(R.id.productsItemGideTitleTV));
        }

        @Override
        public void onClick(View view)
        {
            if (this.listener != null)
                this.listener.onItemClick(view, getPosition());
        }
    }

    private Context context;
    private OnItemClickListener listener;
    /**
     * May be null, in which case getItemCount returns zero.
     */
    private List<ProductDetail> products;

    public ProductGridAdapter(Context context, List<ProductDetail> products, OnItemClickListener listener)
    {
        this.context = context;
        this.products = products;
        this.listener = listener;
    }

    public List<ProductDetail> getProducts()
    {
        return this.products;
    }

    @Override
    public int getItemCount()
    {
        int i = 0;
        if ((this.products != null) && (this.products.size() != 0))
            i = this.products.size();
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        ProductDetail product = this.products.get(position);
        GridViewHolder holder = (GridViewHolder)viewHolder;
        // championVisibility is passed to setVisibility unchanged, so it must hold a View
        // visibility constant such as VISIBLE or GONE. Setting it on every bind also overwrites
        // the badge state a recycled cell kept.
        holder.championIcon.setVisibility(product.championVisibility);
        // Called for an empty URL too: the loader then cancels a pending load and shows the default.
        ImageLoaderUtils.displayImage(holder.picture, product.pictureUrl, ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));
        // The title is parsed as HTML; an empty title sets blank text so a recycled cell drops its
        // old title.
        if (StringUtils.isNotEmpty(product.title))
            holder.title.setText(Html.fromHtml(product.title));
        else
            holder.title.setText("");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with a null parent drops the root's own layout params, so wrap_content is
        // set here for both width and height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The view is created only here, and its views are looked up once in the holder
        // constructor.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.investment_product_grid_style_item, null);
        itemView.setLayoutParams(layoutParams);
        return new GridViewHolder(itemView, this.listener);
    }

    public void setProducts(List<ProductDetail> products)
    {
        this.products = products;
    }
}
