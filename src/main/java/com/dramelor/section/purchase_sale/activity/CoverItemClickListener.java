/*
 * Opens a new introduction page for the tapped covered country, passing isFromSelf as true with
 * the country id and its display name.
 */
package com.dramelor.section.purchase_sale.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.dramelor.common.util.StringUtils;
import com.dramelor.section.home.model.BriefItem;

/**
 * 点击覆盖国家：打开该国家的简介（isFromSelf 模式，带国家ID和名称）
 */
class CoverItemClickListener implements DialogInterface.OnClickListener {

    private IntroductionAvtivity activity;

    CoverItemClickListener(IntroductionAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes countryList directly, as the dialog items were built from it in order.
        BriefItem item = activity.countryList.get(which);
        // The reply may fill only the countryName key, so an empty name falls back to the
        // alternate name.
        String name = StringUtils.isNotEmpty(item.getName()) ? item.getName() : item.getAlternateName();
        Intent intent = new Intent(activity, IntroductionAvtivity.class);
        intent.putExtra("isFromSelf", true);
        intent.putExtra("id", item.getId());
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }
}
