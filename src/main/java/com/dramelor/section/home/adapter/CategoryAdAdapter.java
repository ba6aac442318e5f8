/*
 * Feeds a ListView in which each row shows a category title with an icon and up to four product
 * tiles taken from that category's product list. getView inflates a row or reuses one, keeping its
 * views in a holder, and bindItem then fills the title and the tiles. Tapping a title opens the
 * category's product list through one listener that is created on first need and shared by all
 * rows. Tapping a tile's image or name reaches the adapter's own onClick, which reads the
 * ProductDetail stored as that view's tag and opens the product page. Tags carry the data from
 * binding to clicking, so every bind must reset them.
 */
package com.dramelor.section.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.search.model.ProductDetail;
import com.dramelor.search.product.ProductsListActivity;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.section.home.model.CategoryAdItem;

import java.util.List;

/**
 * 分为列表
 */
public class CategoryAdAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Title click listener. It is built on the first bind of a named item and then reused by every
     * row; it reads its item from the clicked view's tag, so one instance serves all rows.
     */
    private View.OnClickListener clickListener;
    private List<CategoryAdItem> items;
    private Context context;


    public CategoryAdAdapter (Context context,List<CategoryAdItem> items){
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * There is no bounds check; the index comes from the list widget and must lie in
     * 0..getCount()-1.
     */
    public CategoryAdItem getItemAt(int index){
        return this.items.get(index);
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id only identifies an item while the list keeps
        // its order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CategoryAdItem item = getItemAt(i);
        CategoryAdViewHolder holder;
        // Views are looked up once per inflated row and kept in a holder set as the row's tag;
        // recycled rows skip this step.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.xx_home_lv_item, null);
            holder = new CategoryAdViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.xxAdListTitleTV);
            holder.titleImage = (ImageView) view.findViewById(R.id.xxAdListTitleIV);
            holder.titleLayout = (LinearLayout) view.findViewById(R.id.xxAdListTitleLL);

            holder.root = (LinearLayout) view.findViewById(R.id.xxAdListItemALL);
            holder.image1 = (ImageView) view.findViewById(R.id.xxAdListItemIV1);
            holder.image2 = (ImageView) view.findViewById(R.id.xxAdListItemIV2);
            holder.image3 = (ImageView) view.findViewById(R.id.xxAdListItemIV3);
            holder.image4 = (ImageView) view.findViewById(R.id.xxAdListItemIV4);
            holder.text1 = (TextView) view.findViewById(R.id.xxAdListItemTV1);
            holder.text2 = (TextView) view.findViewById(R.id.xxAdListItemTV2);
            holder.text3 = (TextView) view.findViewById(R.id.xxAdListItemTV3);
            holder.text4 = (TextView) view.findViewById(R.id.xxAdListItemTV4);
            view.setTag(holder);
        }
        // Reading the tag back covers both the fresh row and the recycled row, since the fresh one
        // was tagged just above.
        holder = (CategoryAdViewHolder) view.getTag();
        bindItem(item, holder);
        return view;
    }

    private void bindItem(CategoryAdItem item, CategoryAdViewHolder holder){
        // An empty name hides the title; the title layout then gets the item as its tag but no new listener.
        if (StringUtils.isNotEmpty(item.getCategoryName())) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.getCategoryName());
            holder.titleLayout.setTag(item);
            // Lazy creation: once this listener exists, later binds reuse it instead of making a
            // new one.
            if (this.clickListener == null) {
                this.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is rewritten on every bind, so it holds the item this row shows
                        // now, not the one it showed when the listener was made.
                        CategoryAdItem item = (CategoryAdItem)view.getTag();
                        // Both id and name go into the extras, so a title with a name but an empty
                        // id does nothing when tapped.
                        if (StringUtils.isNotEmpty(item.getCategoryId()) && StringUtils.isNotEmpty(item.getCategoryName())) {
                            Intent intent = new Intent(context, ProductsListActivity.class);
                            intent.putExtra("parID", item.getCategoryId());
                            intent.putExtra("ctgName", item.getCategoryName());
                            intent.putExtra("from", "CategoryLevelActivity");
                            context.startActivity(intent);
                        }
                    }
                };
            }

            holder.titleLayout.setOnClickListener(this.clickListener);
        }else{
            holder.titleView.setVisibility(View.GONE);
            holder.titleLayout.setTag(item);
        }
        // The title icon is a local resource looked up by category id. Clearing it for an empty id
        // keeps a recycled row from showing the previous category's icon.
        if(StringUtils.isNotEmpty(item.getCategoryId())){
            holder.titleImage.setImageResource(ImageLoaderUtils.getXXImageResourceById(item.getCategoryId()));
        } else {
            holder.titleImage.setImageDrawable(null);
        }

        List<ProductDetail> products = item.getProducts();

        // All four tiles are reset before any is filled. With two products, for example, tiles 3
        // and 4 stay blank with null tags, and a tap on them does nothing in onClick.
        if (products != null && products.size()>0) {
            holder.root.setVisibility(View.VISIBLE);
            clearTile(holder.image1, holder.text1);
            clearTile(holder.image2, holder.text2);
            clearTile(holder.image3, holder.text3);
            clearTile(holder.image4, holder.text4);
            // A null entry leaves its tile cleared while later entries still fill their own slots;
            // for example, [null, p] fills only tile 2.
            ProductDetail product = products.get(0);
            if (product != null) {
                holder.text1.setText(Html.fromHtml(product.name));
                ImageLoaderUtils.displayImage(holder.image1, product.imageUrl, ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_320x320));
                holder.text1.setTag(product);
                // The name and the image open the same product, and each holds that product as its
                // tag for onClick.
                holder.text1.setOnClickListener(this);
                holder.image1.setTag(product);
                holder.image1.setOnClickListener(this);
            }
            if (products.size() > 1) {
                product = products.get(1);
                if (product != null) {
                    holder.text2.setText(Html.fromHtml(product.name));
                    ImageLoaderUtils.displayImage(holder.image2, product.imageUrl, ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_320x320));
                    holder.text2.setTag(product);
                    holder.text2.setOnClickListener(this);
                    holder.image2.setTag(product);
                    holder.image2.setOnClickListener(this);
                }
            }
            if (products.size() > 2) {
                product = products.get(2);
                if (product != null) {
                    holder.text3.setText(Html.fromHtml(product.name));
                    ImageLoaderUtils.displayImage(holder.image3, product.imageUrl, ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_320x320));
                    holder.text3.setTag(product);
                    holder.text3.setOnClickListener(this);
                    holder.image3.setTag(product);
                    holder.image3.setOnClickListener(this);
                }
            }
            // Entries past the fourth are never shown.
            if (products.size() > 3) {
                product = products.get(3);
                if (product != null) {
                    holder.text4.setText(Html.fromHtml(product.name));
                    ImageLoaderUtils.displayImage(holder.image4, product.imageUrl, ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_320x320));
                    holder.text4.setTag(product);
                    holder.text4.setOnClickListener(this);
                    holder.image4.setTag(product);
                    holder.image4.setOnClickListener(this);
                }
            }
        } else if (holder.root.getVisibility() == View.VISIBLE) {
            holder.root.setVisibility(View.GONE);
        }


    }

    /**
     * Resets one tile's text, image and tag. The null tag is what makes onClick ignore a tap on a
     * tile that has no product.
     */
    private void clearTile(ImageView image, TextView text) {
        text.setText("");
        text.setTag(null);
        image.setImageDrawable(null);
        image.setTag(null);
    }

    @Override
    public void onClick(View view) {
        // Every tile view holds either a ProductDetail or null as its tag, so the cast holds. A
        // null product, or an empty product or shop id, means the tap opens nothing.
        ProductDetail productDetail = (ProductDetail) view.getTag();
        if(productDetail != null && StringUtils.isNotEmpty(productDetail.productId) && StringUtils.isNotEmpty(productDetail.shopId)){
            Intent intent = new Intent(this.context, ProductActivity.class);
            // 类型为"0"的商品按抢购商品打开
            intent.putExtra("isGrab", productDetail.type.equals("0"));
            intent.putExtra("id", productDetail.productId);
            intent.putExtra("shopId", productDetail.shopId);
            context.startActivity(intent);
        }
    }

    /**
     * Holder for one row's views: the title part, and four image and text pairs numbered in the
     * order the products fill them.
     */
    class CategoryAdViewHolder{
        TextView titleView;
        ImageView titleImage;
        LinearLayout titleLayout;

        LinearLayout root;
        ImageView image1;
        TextView text1;
        ImageView image2;
        TextView text2;
        ImageView image3;
        TextView text3;
        ImageView image4;
        TextView text4;
    }
}
