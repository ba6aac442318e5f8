package com.dramelor.search.adapter;

import android.view.View;

/**
 * Description:列表item点击的接口<br>
 */

public interface ItemClickListener {
    /**
     * item点击事件
     */
    public void onItemClick(View view, int position);
}
