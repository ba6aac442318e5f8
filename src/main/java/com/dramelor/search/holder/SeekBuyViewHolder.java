/*
 * Holds one purchase-request row's views for a RecyclerView. Taps on the root layout go to a
 * ProductRecyclerAdapter.OnItemClickListener with the holder's layout position.
 */
package com.dramelor.search.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.search.adapter.ProductRecyclerAdapter;

/**
 * Description:买家求购列表的展示类<br>
 */

public class SeekBuyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public LinearLayout rootLayout;//根布局
    public TextView titleView;//标题
    public TextView addressView;//发布地址
    public TextView publishedView;
    public TextView deadlineView;
    private ProductRecyclerAdapter.OnItemClickListener listener;


    public SeekBuyViewHolder(View itemView, ProductRecyclerAdapter.OnItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        rootLayout = (LinearLayout) itemView.findViewById(R.id.shop_sek_buy_ll);
        publishedView = (TextView) itemView.findViewById(R.id.published);
        deadlineView = (TextView) itemView.findViewById(R.id.deadlinetv);
        titleView = (TextView) itemView.findViewById(R.id.title);
        addressView = (TextView) itemView.findViewById(R.id.address);
        // Only the root layout is registered, so it is the only view that reaches onClick.
        rootLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // A null listener drops every tap. The id switch forwards only clicks from the
            // shop_sek_buy_ll root, and any other view id passed here is ignored.
            switch (v.getId()) {
                case R.id.shop_sek_buy_ll:
                    listener.onItemClick(v, getLayoutPosition());
                    break;
            }
        }
    }

}
