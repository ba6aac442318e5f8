/*
 * Ends the introduction request: both paths hide the loading view first, then a reply goes to
 * bindIntroduction while a network failure shows the no-data layout and hides the content scroll
 * view.
 */
package com.dramelor.section.purchase_sale.activity;

import android.view.View;

import com.dramelor.common.net.NetCallback;
import com.lidroid.xutils.exception.HttpException;

/**
 * 国家/洲简介的回调：成功时绑定简介，失败时显示无数据布局
 */
class IntroductionCallback extends NetCallback {

    private IntroductionAvtivity activity;

    IntroductionCallback(IntroductionAvtivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String result) {
        activity.hideLoading();
        activity.bindIntroduction(result);
    }

    @Override
    public void onFailure(HttpException error, String content) {
        activity.hideLoading();
        activity.noDataLayout.setVisibility(View.VISIBLE);
        activity.contentScrollView.setVisibility(View.GONE);
    }
}
