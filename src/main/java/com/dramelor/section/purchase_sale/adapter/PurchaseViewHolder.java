/*
 * Base holder for the purchase adapter that offers a typed findView on its own copy of the item
 * view.
 */
package com.dramelor.section.purchase_sale.adapter;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PurchaseViewHolder extends RecyclerView.ViewHolder {

    private View itemView;

    public PurchaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }

    /**
     * The caller's target type decides the cast, and a mismatch fails at assignment.
     */
    public <T extends View> T findView(@IdRes int id) {
        return (T) itemView.findViewById(id);
    }

}
