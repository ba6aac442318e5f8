/*
 * Holds one product list row's views, found once by id. This includes five trust-icon slots
 * gathered into an array that the adapter fills by index. Taps on the root layout go to the
 * ProductListClickListener with the holder's layout position, and a long press on the champion
 * icon shows a toast. The adapter calls clearTrustIcons before loading icons so a recycled row
 * drops the previous product's icons.
 */
package com.dramelor.search.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.search.adapter.ProductListAdapter;

/**
 * Description:产品列表样式视图控制类<br>
 */

public class ProductListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView picture;//产品图片
    public LinearLayout rootLayout;//item根布局
    public ImageView championIcon;//冠军图标
    public TextView titleView;//产品标题
    public TextView priceView;//产品价格
    public TextView currencyView;//产品价格标志
    public TextView minimumView;//产品最小起订
    public TextView areaView;//产品所在区域
    public TextView pushView;//hot图标

    /**
     * Fixed at five to match the five trust ids below and the adapter's limit of five URLs.
     */
    public ImageView[] trustIcons = new ImageView[5];//认证图标


    public ProductListAdapter.ProductListClickListener listener;

    public ProductListViewHolder(View itemView, ProductListAdapter.ProductListClickListener listener) {
        super(itemView);
        this.listener = listener;
        picture = (ImageView) itemView.findViewById(R.id.pdl_iv_prodcut_pic);
        rootLayout = (LinearLayout) itemView.findViewById(R.id.searchProductItemRootRL);
        rootLayout.setOnClickListener(this);
        ImageView trustIcon1 = (ImageView) itemView.findViewById(R.id.pdl_iv_trust_1);
        ImageView trustIcon2 = (ImageView) itemView.findViewById(R.id.pdl_iv_trust_2);
        ImageView trustIcon3 = (ImageView) itemView.findViewById(R.id.pdl_iv_trust_3);
        ImageView trustIcon4 = (ImageView) itemView.findViewById(R.id.pdl_iv_trust_4);
        ImageView trustIcon5 = (ImageView) itemView.findViewById(R.id.pdl_iv_trust_5);

        // This order sets the slot mapping: trust_1 is slot 0, so the first URL in a product's
        // list goes to trust_1, the second to trust_2, and so on.
        trustIcons[0] = trustIcon1;
        trustIcons[1] = trustIcon2;
        trustIcons[2] = trustIcon3;
        trustIcons[3] = trustIcon4;
        trustIcons[4] = trustIcon5;


        championIcon = (ImageView) itemView.findViewById(R.id.pdl_champion);
        // A long press on the champion icon only shows the priority-merchants toast and does not
        // report the row.
        championIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtils.showMyToast(R.string.priority_merchants);
                return false;
            }
        });
        titleView = (TextView) itemView.findViewById(R.id.pdl_tv_title);
        currencyView = (TextView) itemView.findViewById(R.id.pdl_tv_currency);
        priceView = (TextView) itemView.findViewById(R.id.pdl_tv_price);
        minimumView = (TextView) itemView.findViewById(R.id.pdl_tv_minimum);
        areaView = (TextView) itemView.findViewById(R.id.pdl_tv_area);
        pushView = (TextView) itemView.findViewById(R.id.pdl_tv_push);
    }


    /**
     * 清空认证图标
     */
    public void clearTrustIcons() {
        // All five slots are emptied every time, whatever number the last product used.
        for (ImageView icon : trustIcons) {
            icon.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // getLayoutPosition is read at tap time, giving the row's place in the latest layout.
            // A null listener makes taps do nothing.
            listener.onItemClick(v, getLayoutPosition());
        }
    }


}
