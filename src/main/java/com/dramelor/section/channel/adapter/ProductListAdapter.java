/*
 * Binds ProductDetail entries to full-width list rows in a RecyclerView, each with a picture, an
 * HTML title, an area line and up to five trust badge images. Each holder looks up its views once,
 * keeps the five badge slots in an array, and forwards taps on the row's root layout to the
 * listener passed in at construction. On each bind, the holder's badges are cleared before new
 * ones load from the product's URLs, so a recycled row drops the badges of its previous product.
 * setProducts swaps the data without notifying the RecyclerView.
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
import com.dramelor.search.model.ProductDetail;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter
{
    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        public TextView area;
        public OnItemClickListener listener;
        public ImageView picture;
        public LinearLayout rootView;
        public TextView title;
        /**
         * Five slots in layout order. The bind step indexes them by URL position, so the array
         * length caps how many badges can show.
         */
        public ImageView[] trustIcons;

        public ListViewHolder(View itemView, OnItemClickListener listener)
        {
            super(itemView);
            this.trustIcons = new ImageView[5];
            this.listener = listener;
            this.picture = ((ImageView)itemView.findViewById(R.id.ipl_iv_prodcut_pic));
            this.rootView = ((LinearLayout)itemView.findViewById(R.id.ipl_searchProductItemRootRL));
            this.rootView.setOnClickListener(this);
            ImageView trustIcon1 = (ImageView)itemView.findViewById(R.id.ipl_iv_trust_1);
            ImageView trustIcon2 = (ImageView)itemView.findViewById(R.id.ipl_iv_trust_2);
            ImageView trustIcon3 = (ImageView)itemView.findViewById(R.id.ipl_iv_trust_3);
            ImageView trustIcon4 = (ImageView)itemView.findViewById(R.id.ipl_iv_trust_4);
            ImageView trustIcon5 = (ImageView)itemView.findViewById(R.id.ipl_iv_trust_5);
            this.trustIcons[0] = trustIcon1;
            this.trustIcons[1] = trustIcon2;
            this.trustIcons[2] = trustIcon3;
            this.trustIcons[3] = trustIcon4;
            this.trustIcons[4] = trustIcon5;
            this.title = ((TextView)itemView.findViewById(R.id.ipl_tv_title));
            this.area = ((TextView)itemView.findViewById(R.id.ipl_tv_area));
        }

        @Override
        public void onClick(View view)
        {
            // With a null listener, taps do nothing; otherwise the position is read at tap time.
            if (this.listener != null)
                this.listener.onItemClick(view, getPosition());
        }

        /**
         * Empties every badge slot. It runs on each bind before any badge loads, because a product
         * with fewer URLs, or none, would otherwise leave a recycled row's old badges visible.
         */
        public void resetIcons()
        {
            ImageView[] icons = this.trustIcons;
            int i = icons.length;
            // Stops once j reaches the array length, so each of the five slots is cleared exactly
            // once.
            for (int j = 0; ; j++)
            {
                if (j >= i)
                    return;
                icons[j].setImageDrawable(null);
            }
        }
    }

    private Context context;
    private OnItemClickListener listener;
    /**
     * Null or empty gives zero items, so onBindViewHolder is not reached for an empty list.
     */
    private List<ProductDetail> products;

    public ProductListAdapter(Context context, List<ProductDetail> products, OnItemClickListener listener)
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
        ListViewHolder holder = (ListViewHolder)viewHolder;
        ImageLoaderUtils.displayImage(holder.picture, product.pictureUrl, ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));
        // The title is parsed as HTML on every bind, replacing the text of a recycled row.
        holder.title.setText(Html.fromHtml(product.title));
        holder.resetIcons();
        // Badges load only when there are 1 to 5 URLs. For example, 3 URLs fill slots 0 to 2,
        // while 6 or more URLs fill none.
        if ((product.trustIconUrls.size() > 0) && (product.trustIconUrls.size() <= 5))
        {
            for (int j = 0; j < product.trustIconUrls.size(); j++)
            {
                // Slot j takes URL j, and the size check above keeps j below 5, the array length.
                ImageLoaderUtils.displayImage(holder.trustIcons[j], product.trustIconUrls.get(j), ImageLoaderUtils.getWholeOptions(true, true));
            }
        }
        // The area comes from getArea and is set on every bind, so it overwrites a recycled row's
        // text.
        holder.area.setText(product.getArea());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Width is match_parent so the row spans the list, and height wraps. This is set here
        // because inflating with a null parent drops the root's params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inflated only when the RecyclerView needs a new row; afterwards rows are rebound through
        // onBindViewHolder.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.investment_products_list_style_item, null);
        itemView.setLayoutParams(layoutParams);
        return new ListViewHolder(itemView, this.listener);
    }

    public void setProducts(List<ProductDetail> products)
    {
        this.products = products;
    }
}
