/*
 * Shows the top-level channels as a grid and sends each tap to its channel screen. loadChannels
 * copies the application's top categories and drops code "03". It then either fills the grid or
 * shows the empty layout, and it leaves channels null when nothing is shown; onHiddenChanged
 * checks that null to retry. onItemClick switches on the channel code. The purchase-sale screen is
 * reached through openPurchaseSale, either directly for code "-1" or after WorldwideSaleActivity
 * returns RESULT_OK for request 1306.
 */
package com.dramelor.section.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.base.BaseFragment;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.section.channel.activity.ChannelClubBaseActivity;
import com.dramelor.section.channel.activity.ChannelExhibitionActivity;
import com.dramelor.section.channel.activity.ChannelOthersActivity;
import com.dramelor.section.channel.activity.WorldwideSaleActivity;
import com.dramelor.section.channel.adapter.ChannelAdapter;
import com.dramelor.section.purchase_sale.PurchaseSaleActivity;
import com.dramelor.section.purchase_sale.PurchaseSaleActivity2;
import com.dramelor.view.vo.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道页（主界面第三个标签）：一级频道宫格，跳转与首页频道入口相同
 */
public class ChannelFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    @ViewInject(viewId = R.id.channel_gv)
    private GridView channelGridView; // 频道宫格
    @ViewInject(viewId = R.id.noDataRootRL)
    private RelativeLayout noDataLayout; // 无数据界面

    /**
     * Filtered channels backing the grid adapter; null until a load finds at least one channel to
     * show.
     */
    private List<ChannelInfo> channels;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.channel_fragment, container, false);
    }

    @Override
    public void initView() {
        // Views must be injected before the listener and loadChannels touch them.
        InjectUtil.injectView(this);
        channelGridView.setOnItemClickListener(this);
        loadChannels();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 频道在应用启动后异步加载，切回本标签时再取一次
        if (!hidden && channels == null) {
            loadChannels();
        }
    }

    private void loadChannels() {
        List<ChannelInfo> list = MyApplication.getInstance().getTopCategories();
        channels = new ArrayList<ChannelInfo>();
        // A null list from the application yields an empty result instead of an exception, and
        // that leads to the empty layout.
        for (int i = 0; list != null && i < list.size(); i++) {
            // 同首页，采购与销售（"03"）不进宫格
            if (!"03".equals(list.get(i).getCode())) {
                channels.add(list.get(i));
            }
        }
        if (channels.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            channelGridView.setAdapter(new ChannelAdapter(channels, context));
        } else {
            // Set back to null, not left empty, so the next time the tab is shown loadChannels
            // runs again.
            channels = null;
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position equals the index in channels because the adapter was built from this same
        // list.
        ChannelInfo ci = channels.get(position);
        if (ci == null || ci.getCode() == null) {
            return;
        }
        // A code not listed here matches no case, and the tap does nothing.
        switch (ci.getCode()) {
            case "01":
                startActivityForResult(new Intent(context, WorldwideSaleActivity.class), 1306);
                break;
            case "04":
            case "05":
            case "06":
            case "10":
                startActivityForResult(new Intent(context, ChannelOthersActivity.class).putExtra("channel", ci), 1005);
                break;
            case "-1":
                // The stored station becomes the region before openPurchaseSale reads it; with no
                // station the tap does nothing.
                if (LocaleManager.getStation() != null) {
                    LocaleManager.setRegion(LocaleManager.getStation());
                    openPurchaseSale();
                }
                break;
            case "08":
                startActivity(new Intent(context, ChannelClubBaseActivity.class).putExtra("channel", ci));
                break;
            case "09":
                startActivity(new Intent(context, ChannelExhibitionActivity.class).putExtra("channel", ci));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择采购通站点返回后跳转采购通
        if (requestCode == 1306 && resultCode == Activity.RESULT_OK) {
            openPurchaseSale();
        }
    }

    /**
     * 跳转到采购通（国别码 "110"、"1" 用 PurchaseSaleActivity，其他用 PurchaseSaleActivity2）
     */
    private void openPurchaseSale() {
        // With no region set, no screen opens.
        if (LocaleManager.getRegion() != null) {
            String code = LocaleManager.getRegion().getCountryCode();
            boolean domestic = "110".equals(code) || "1".equals(code);
            startActivity(new Intent(context, domestic ? PurchaseSaleActivity.class : PurchaseSaleActivity2.class));
        }
    }
}
