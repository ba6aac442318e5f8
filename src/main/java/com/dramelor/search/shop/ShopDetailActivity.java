package com.dramelor.search.shop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.search.product.product_detail.ProductApiImpl;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;

/**
 * 店铺首页：店铺信息，店内货物 / 票据 / 求购（ShopListFragment），店内搜索，店铺详细信息
 * extras: shopMsgVo (StoreInfo), isFromDetail, isGrab
 */
public class ShopDetailActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.shopDetailLogoIV)
    private ImageView logoView;
    @ViewInject(viewId = R.id.shopDetailNameTV)
    private TextView nameView;
    @ViewInject(viewId = R.id.shopDetailAddressTV)
    private TextView addressView;
    @ViewInject(viewId = R.id.shopDetailInfoTV)
    private TextView infoView;
    @ViewInject(viewId = R.id.shopDetailSearchET)
    private EditText searchEdit;
    @ViewInject(viewId = R.id.shopDetailSearchBtn)
    private Button searchButton;
    @ViewInject(viewId = R.id.shopDetailTabTV_1)
    private TextView productTab;
    @ViewInject(viewId = R.id.shopDetailTabTV_2)
    private TextView investmentTab;
    @ViewInject(viewId = R.id.shopDetailTabTV_3)
    private TextView seekTab;

    private StoreInfo shopMsg;
    private String shopId;
    private boolean isGrab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        InjectUtil.injectView(this);
        toolbar.setTitle(R.string.store_information);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        infoView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        productTab.setOnClickListener(this);
        investmentTab.setOnClickListener(this);
        seekTab.setOnClickListener(this);

        shopMsg = (StoreInfo) getIntent().getSerializableExtra("shopMsgVo");
        isGrab = getIntent().getBooleanExtra("isGrab", false);
        if (shopMsg == null) {
            shopMsg = new StoreInfo();
        }
        // 列表页只带 shopId，详情页带的是解析后的店铺（storeId）
        shopId = StringUtils.isNotEmpty(shopMsg.shopId) ? shopMsg.shopId : shopMsg.storeId;
        shopMsg.shopId = shopId;
        if (!StringUtils.isNotEmpty(shopId)) {
            ToastUtils.showMyToast(this, R.string.no_shop_data_error_msg);
        } else if (getIntent().getBooleanExtra("isFromDetail", false)) {
            showShop(shopMsg);
        } else {
            loadShop();
        }
        showTab(ShopListFragment.TYPE_PRODUCT);
    }

    private void loadShop() {
        new ProductApiImpl().getStoreInfo(shopId, isGrab, new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    StoreInfo info = SearchJsonParser.parseStoreInfo(result);
                    if (info != null) {
                        info.shopId = shopId;
                        shopMsg = info;
                        showShop(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMyToast(R.string.no_shop_data_error_msg);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showMyToast(R.string.no_shop_data_error_msg);
            }
        });
    }

    private void showShop(StoreInfo info) {
        nameView.setText(info.getShopName());
        addressView.setText(info.getAddress());
        if (StringUtils.isNotEmpty(info.getShopName())) {
            toolbar.setTitle(info.getShopName());
        }
        if (StringUtils.isNotEmpty(info.logoUrl)) {
            ImageLoaderUtils.displayImage(logoView, info.logoUrl,
                    ImageLoaderUtils.getWholeOptions(true, R.drawable.default_photo));
        }
    }

    /**
     * 店内货物(1) / 票据(2) / 求购(3)
     */
    private void showTab(int type) {
        productTab.setTextColor(type == ShopListFragment.TYPE_PRODUCT ? Color.RED : Color.DKGRAY);
        investmentTab.setTextColor(type == ShopListFragment.TYPE_INVESTMENT ? Color.RED : Color.DKGRAY);
        seekTab.setTextColor(type == ShopListFragment.TYPE_SEEK ? Color.RED : Color.DKGRAY);
        Bundle args = new Bundle();
        args.putBoolean("isGrab", isGrab);
        args.putInt("type", type);
        args.putBoolean("isHasParam", true);
        args.putString("tbStoreId", shopId);
        ShopListFragment fragment = new ShopListFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.shopDetailContentFL, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopDetailInfoTV: // 店铺详细信息
                Intent intent = new Intent(this, ShopMessageActivity.class);
                intent.putExtra("shopID", shopId);
                intent.putExtra("shopMsgVo", shopMsg);
                startActivity(intent);
                break;
            case R.id.shopDetailSearchBtn: // 店内搜索
                String keyWords = searchEdit.getText().toString().trim();
                if (StringUtils.isNotEmpty(keyWords)) {
                    intent = new Intent(this, SearchShopProductActivity.class);
                    intent.putExtra("shopMsgVo", shopMsg);
                    intent.putExtra("keyWords", keyWords);
                    startActivity(intent);
                } else {
                    ToastUtils.showMyToast(this, R.string.keyword_is_null);
                }
                break;
            case R.id.shopDetailTabTV_1:
                showTab(ShopListFragment.TYPE_PRODUCT);
                break;
            case R.id.shopDetailTabTV_2:
                showTab(ShopListFragment.TYPE_INVESTMENT);
                break;
            case R.id.shopDetailTabTV_3:
                showTab(ShopListFragment.TYPE_SEEK);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
