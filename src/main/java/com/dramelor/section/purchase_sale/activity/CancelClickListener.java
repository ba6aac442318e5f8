/*
 * Closes the cover-country dialog when its cancel button is tapped, leaving the introduction page
 * as it was.
 */
package com.dramelor.section.purchase_sale.activity;

import android.content.DialogInterface;

/**
 * 覆盖国家对话框的取消按钮
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    private IntroductionAvtivity activity;

    CancelClickListener(IntroductionAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
