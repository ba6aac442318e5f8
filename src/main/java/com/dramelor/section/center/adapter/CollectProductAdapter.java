/*
 * Adapter for the list of collected products. Each row shows the product image, the title rendered
 * from HTML, and either the currency plus the price or a no-price text. The nested
 * ItemClickListener interface is also referenced from CollectShopAdapter's holder, which uses its
 * fully qualified name.
 */
package com.dramelor.section.center.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.center.model.CollectProductItem;

import java.util.List;

public class CollectProductAdapter extends BaseAdapter {
    private boolean editMode;// 编辑模式
    public static interface ItemClickListener {
        public void onItemClick(View view, int position);
    }

    private Context context;
    private List<CollectProductItem> products;

    public CollectProductAdapter(Context context, List<CollectProductItem> products) {
        super();
        this.context = context;
        this.products = products;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows, so the adapter can be created before any data
        // arrives.
        return products != null && products.size() != 0 ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductHolder holder;
        // An inflated row keeps its ProductHolder as its tag, so a recycled row skips the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ProductHolder();
            convertView = View.inflate(context, R.layout.collect_product_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.priceText = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        } else {
            holder = (ProductHolder) convertView.getTag();
        }
        CollectProductItem info = products.get(position);
        ImageLoaderUtils.displayImage(holder.imageView, info.imgUrl,
                ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));
        // The title is parsed as HTML, so markup in it is shown as styled text instead of raw
        // tags.
        holder.titleText.setText(Html.fromHtml(info.title));
        // Only these exact zero spellings count as no price. For example, "0.00" shows the
        // negotiation text, while "0.000" or "00" would be shown as a price with the currency in
        // front.
        if (StringUtils.isNotEmpty(info.price) && !info.price.equals("0") && !info.price.equals("0.0") && !info.price.equals("0.00")) {
            holder.priceText.setText(info.currency + info.price);
        } else {
            holder.priceText.setText(context.getResources().getString(R.string.no_price_negotiation));
        }
        return convertView;
    }

    class ProductHolder {
        private ImageView imageView;
        private TextView titleText;
        private TextView priceText;
    }
}
