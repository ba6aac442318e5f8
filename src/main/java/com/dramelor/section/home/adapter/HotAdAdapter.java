/*
 * Lists the hot-sale recommendations as rows of image and title; tapping a row opens the product
 * page with isGrab set to false. Binding stores the HotAdItem as the row layout's tag and
 * registers the adapter itself as that layout's click listener. onClick reads the tag back to
 * build the intent. Rows reuse their views through a holder tagged on the inflated view.
 */
package com.dramelor.section.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.section.home.model.HotAdItem;

import java.util.List;

/**
 * 热卖推荐的adapter
 */
public class HotAdAdapter extends BaseAdapter implements View.OnClickListener {

    private List<HotAdItem> items;
    private Context context;

    public HotAdAdapter(Context context,List<HotAdItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return this.items == null ? 0 : this.items.size();
    }

    public HotAdItem getItemAt(int index){
        return this.items.get(index);
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HotAdViewHolder holder;
        if(view == null){
            view = View.inflate(context, R.layout.item_home_hot_ad_list, null);
            holder = new HotAdViewHolder();
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.homeHotAdListItemLL);
            holder.imageView = (ImageView) view.findViewById(R.id.homeHotAdListItemIV);
            holder.titleView = (TextView) view.findViewById(R.id.homeHotAdListItemTV);
            view.setTag(holder);
        }else{
            holder = (HotAdViewHolder) view.getTag();
        }

        HotAdItem item = getItemAt(i);
        if(item !=null ){
            // The tag must be set on every bind, because onClick reads the item from it and a
            // recycled row may have shown another item before.
            holder.itemLayout.setTag(item);
            holder.itemLayout.setOnClickListener(this);
            // Called for an empty URL too: the loader then cancels a pending load and shows the default.
            ImageLoaderUtils.displayImage(holder.imageView, item.getImageUrl(), ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_320x320));
            // The title is cleared explicitly so that a recycled row does not keep the previous
            // item's title.
            if(StringUtils.isNotEmpty(item.getTitle())){
                holder.titleView.setText(item.getTitle());
            }else{
                holder.titleView.setText("");
            }
        }else{
            // A null entry turns off clicks on the row. A later bind of a real item makes the row
            // clickable again, since setOnClickListener sets clickable.
            holder.itemLayout.setClickable(false);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Only the row layout is registered with this listener, so a single id case is enough.
        switch(view.getId()){
            case R.id.homeHotAdListItemLL:
                HotAdItem item = (HotAdItem) view.getTag();
                // The product page needs both ids; without either one the tap does nothing.
                if(item != null && StringUtils.isNotEmpty(item.getProductId()) && StringUtils.isNotEmpty(item.getShopId())){
                    Intent intent = new Intent(this.context, ProductActivity.class);
                    intent.putExtra("isGrab", false);
                    intent.putExtra("id", item.getProductId());
                    intent.putExtra("shopId", item.getShopId());
                    context.startActivity(intent);
                }
                break;
        }
    }

    class HotAdViewHolder{
        LinearLayout itemLayout;
        ImageView imageView;
        TextView titleView;
    }
}
