/*
 * Holds the views of one product grid cell, found once by id in the constructor. Taps on the
 * cell's root layout go to the adapter's ProductGridClickListener with the holder's position, and
 * a long press on the champion icon shows a toast.
 */
package com.dramelor.search.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.search.adapter.ProductGridAdapter;

/**
 * Description:产品宫格样式视图控制类<br>
 */

public class ProductGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView picture;//产品图片
    public LinearLayout rootView;//item根布局
    public ImageView championIcon;//冠军图标
    public TextView titleView;//产品标题
    public TextView priceView;//产品价格
    public TextView currencyView;//产品价格标志
    public TextView pushView;//hot图标


    /**
     * May be null, in which case taps are ignored.
     */
    public ProductGridAdapter.ProductGridClickListener listener;

    public ProductGridViewHolder(View itemView, ProductGridAdapter.ProductGridClickListener listener) {
        super(itemView);
        this.listener = listener;
        picture = (ImageView) itemView.findViewById(R.id.productsItemGridPicIV);

        rootView = (LinearLayout) itemView.findViewById(R.id.searchProductItemGridRootView);
        // Only the root layout gets the click handler, and the holder itself is the listener, so
        // binding needs no per-item setup.
        rootView.setOnClickListener(this);
        championIcon = (ImageView) itemView.findViewById(R.id.productsItemGridChampionIV);
        championIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtils.showMyToast(R.string.priority_merchants);
                // Returning false reports the long press as not consumed by this listener.
                return false;
            }
        });
        titleView = (TextView) itemView.findViewById(R.id.productsItemGideTitleTV);
        priceView = (TextView) itemView.findViewById(R.id.productsItemGridPriceTV);
        currencyView = (TextView) itemView.findViewById(R.id.productsItemGridCurrencyTV);
        pushView = (TextView) itemView.findViewById(R.id.productsItemGridPushTV);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position is read at tap time, so it follows the cell's current binding rather
            // than the one it was created for.
            listener.onItemClick(v, getPosition());
        }
    }

}
