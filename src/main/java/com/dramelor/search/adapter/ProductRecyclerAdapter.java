/*
 * Binds a list of products into a RecyclerView using one of three row layouts, chosen once by the
 * mode passed to the constructor rather than per item. Modes 1 and 2 inflate the same product card
 * and fill its image and title. Mode 3 inflates a purchase-request row and fills the title and the
 * date parts of createTime and endTime. onCreateViewHolder and onBindViewHolder both switch on the
 * same stored mode, which has no setter, so each holder cast while binding matches the holder type
 * created for that mode.
 */
package com.dramelor.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.search.holder.SeekBuyViewHolder;
import com.dramelor.search.holder.ShopDetailViewHolder;
import com.dramelor.search.model.Product;

import java.util.List;

/**
 * 产品、寻购(通过视图类型区分)显示的适配器类
 */
public class ProductRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Used only to get a LayoutInflater when rows are created.
     */
    private Context context;
    /**
     * May be null, in which case getItemCount reports zero and no row is ever bound.
     */
    private List<Product> items = null;
    private OnItemClickListener listener = null;
    /**
     * Only 1, 2 and 3 have a layout. The default of 1 is always overwritten by the constructor.
     */
    private int viewType = 1;

    public ProductRecyclerAdapter(Context context, List<Product> products,
                                  OnItemClickListener listener, int viewType) {
        this.context = context;
        this.items = products;
        this.viewType = viewType;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is below getItemCount, so the list is non-null and the index is in range here.
        Product item = items.get(position);
        // Switches on the adapter-wide mode, not on holder.getItemViewType(), so every row in one
        // adapter is bound the same way.
        switch (viewType) {
            case 1:
                ShopDetailViewHolder productHolder = (ShopDetailViewHolder) holder;
                // Loads imgUrl into the logo view with options built around the default 320x320
                // drawable.
                ImageLoaderUtils.displayImage(productHolder.logoView, item.imgUrl,
                        ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));
                productHolder.titleView.setText(item.title);
                break;
            // Mode 2 binds exactly as mode 1 does. The two differ only by the number the caller
            // passes.
            case 2:
                ShopDetailViewHolder productAfterSearchHolder = (ShopDetailViewHolder) holder;
                ImageLoaderUtils.displayImage(productAfterSearchHolder.logoView, item.imgUrl,
                        ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));
                productAfterSearchHolder.titleView.setText(item.title);
                break;
            case 3:
                SeekBuyViewHolder seekBuyHolder = (SeekBuyViewHolder) holder;
                seekBuyHolder.titleView.setText(item.title);
                // Expects exactly one space between date and time, as in "D T", and only "D" is
                // shown. With no space or more than one, this view is left blank.
                seekBuyHolder.publishedView.setText("");
                if (StringUtils.isNotEmpty(item.createTime)) {
                    String[] publishTime = item.createTime.split(" ");
                    if (publishTime.length == 2) {
                        seekBuyHolder.publishedView.setText(publishTime[0]);
                    }
                }
                // Cleared before parsing for the same reason as the published time: a recycled row
                // may still show a previous item's deadline. The same single-space rule applies,
                // so an endTime of "D" alone leaves this view blank.
                seekBuyHolder.deadlineView.setText("");
                if (StringUtils.isNotEmpty(item.endTime)) {
                    String[] deadline = item.endTime.split(" ");
                    if (deadline.length == 2) {
                        seekBuyHolder.deadlineView.setText(deadline[0]);
                    }
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeIn) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;

        // Built by hand because inflating with a null root drops the layout's own root params. The
        // result fills the parent's width and wraps its height.
        ViewGroup.MarginLayoutParams rootLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // viewTypeIn is not read. The stored mode picks the layout, which keeps it in step with
        // onBindViewHolder.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.shop_product_item, null);
                view.setLayoutParams(rootLp);
                viewHolder = new ShopDetailViewHolder(view, listener);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.shop_product_item, null);
                view.setLayoutParams(rootLp);
                viewHolder = new ShopDetailViewHolder(view, listener);
                break;
            case 3:
                // Mode 3 uses the purchase-request layout and a SeekBuyViewHolder, which the cast
                // in onBindViewHolder relies on.
                view = LayoutInflater.from(context).inflate(R.layout.shop_buy_item, null);
                view.setLayoutParams(rootLp);
                viewHolder = new SeekBuyViewHolder(view, listener);
                break;
        }

        return viewHolder;
    }

    /**
     * The constructor's listener is passed to every holder created. The callback carries the
     * clicked view and an int position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
