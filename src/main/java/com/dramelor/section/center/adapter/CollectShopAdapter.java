/*
 * Adapter for the list of collected shops. Each row shows a main image, up to five thumbnail
 * images from the shop's productAttributes, an HTML-rendered title and the price text as given.
 * Rows are recycled through a ShopHolder stored as the view's tag. A null or empty list gives zero
 * rows.
 */
package com.dramelor.section.center.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.search.adapter.ItemClickListener;
import com.dramelor.search.model.StoreInfo;

import java.util.List;

public class CollectShopAdapter extends BaseAdapter {

    private Context context;
    private List<StoreInfo> products;

    public CollectShopAdapter(Context context, List<StoreInfo> products) {
        super();
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows; getProduct and getItem still index the list
        // directly.
        return products != null && products.size() != 0 ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    public StoreInfo getProduct(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.collect_shop_item, null);
            holder = new ShopHolder();

            // Each view is looked up once per inflated row and kept in the holder, so a recycled
            // row goes straight to binding.
            holder.mainImage = (ImageView) convertView.findViewById(R.id.img);
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            holder.priceText = (TextView) convertView.findViewById(R.id.price);
            holder.thumbImage1 = (ImageView) convertView.findViewById(R.id.img_1);
            holder.thumbImage2 = (ImageView) convertView.findViewById(R.id.img_2);
            holder.thumbImage3 = (ImageView) convertView.findViewById(R.id.img_3);
            holder.thumbImage4 = (ImageView) convertView.findViewById(R.id.img_4);
            holder.thumbImage5 = (ImageView) convertView.findViewById(R.id.img_5);

            holder.shopLayout = (RelativeLayout) convertView.findViewById(R.id.collect_shop_ll);
            convertView.setTag(holder);
        } else {
            holder = (ShopHolder) convertView.getTag();
        }
        StoreInfo info = products.get(position);
        ImageLoaderUtils.displayImage(holder.mainImage, info.imgUrl,
                ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));
        // Each of the five thumbnails first gets a null URL before the shop's own images are set.
        // With three attributes, for example, thumbnails 4 and 5 receive only this null call, so a
        // reused row does not carry over images from an earlier shop.
        for (ImageView thumb : new ImageView[]{holder.thumbImage1, holder.thumbImage2, holder.thumbImage3,
                holder.thumbImage4, holder.thumbImage5}) {
            ImageLoaderUtils.displayImage(thumb, null);
        }
        if (info.productAttributes != null && info.productAttributes.size() > 0) {
            // The loop runs over every attribute, but the switch handles only indexes 0 to 4. With
            // seven attributes, the first five fill the thumbnails and the last two are skipped.
            for (int i = 0; i < info.productAttributes.size(); i++) {
                switch (i) {
                    case 0:
                        // Each index maps to one fixed thumbnail slot, so the thumbnails follow
                        // the order of the attribute list.
                        ImageLoaderUtils.displayImage(holder.thumbImage1, info.productAttributes.get(i).imageUrl,
                                ImageLoaderUtils.getWholeOptions(false, false));
                        break;
                    case 1:
                        ImageLoaderUtils.displayImage(holder.thumbImage2, info.productAttributes.get(i).imageUrl,
                                ImageLoaderUtils.getWholeOptions(false, false));
                        break;
                    case 2:
                        ImageLoaderUtils.displayImage(holder.thumbImage3, info.productAttributes.get(i).imageUrl,
                                ImageLoaderUtils.getWholeOptions(false, false));
                        break;
                    case 3:
                        ImageLoaderUtils.displayImage(holder.thumbImage4, info.productAttributes.get(i).imageUrl,
                                ImageLoaderUtils.getWholeOptions(false, false));
                        break;
                    case 4:
                        ImageLoaderUtils.displayImage(holder.thumbImage5, info.productAttributes.get(i).imageUrl,
                                ImageLoaderUtils.getWholeOptions(false, false));
                        break;
                }
            }
        }
        // The title is rendered from HTML; the price is set as given, with no zero check or
        // currency prefix, unlike the product adapter.
        holder.titleText.setText(Html.fromHtml(info.getTitle()));
        holder.priceText.setText(info.getPrice());

        return convertView;
    }

    class ShopHolder {
        private ImageView mainImage;
        private ImageView thumbImage1;
        private ImageView thumbImage2;
        private ImageView thumbImage3;
        private ImageView thumbImage4;
        private ImageView thumbImage5;
        private TextView titleText;
        private TextView priceText;
        private RelativeLayout shopLayout;
        /**
         * Two interfaces named ItemClickListener are in use, so the one nested in
         * CollectProductAdapter is written out in full to tell it apart from the imported search
         * one.
         */
        private com.dramelor.section.center.adapter.CollectProductAdapter.ItemClickListener clickListener;
        private ItemClickListener searchAdapterOne;
        private ItemClickListener searchAdapterTwo;

    }
}
