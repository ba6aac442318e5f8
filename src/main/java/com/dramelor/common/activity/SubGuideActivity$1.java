package com.dramelor.common.activity;

import android.view.View;

/**
 * 点击后关闭页面
 */
class SubGuideActivity$1 implements View.OnClickListener {

    final SubGuideActivity this$0;

    SubGuideActivity$1(SubGuideActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View view) {
        this$0.finish();
    }
}
