/*
 * Holds a shop-page product cell's logo and title for a RecyclerView. Taps on the root layout go
 * to a ProductRecyclerAdapter.OnItemClickListener with the holder's layout position.
 */
package com.dramelor.search.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.search.adapter.ProductRecyclerAdapter;

/**
 * Description:商店主页产品视图<br>
 */

public class ShopDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    public ImageView logoView;//产品图片
    private RelativeLayout rootLayout;
    public TextView titleView;//标题


    private ProductRecyclerAdapter.OnItemClickListener listener;

    public ShopDetailViewHolder(View itemView, ProductRecyclerAdapter.OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.shop_detail_product_root_rl);
        logoView = (ImageView) itemView.findViewById(R.id.img_logo);
        titleView = (TextView) itemView.findViewById(R.id.title_tv);
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null listener makes taps do nothing. The position is read at tap time, so it reflects
        // the cell's current binding.
        if (listener != null) {
            listener.onItemClick(v, getLayoutPosition());
        }
    }


}
