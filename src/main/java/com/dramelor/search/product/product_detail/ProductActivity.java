/*
 * Shows one product's detail screen as the passive view of a presenter. onCreate reads id, shopId
 * and isGrab from the intent and asks ProductDetailPresenterImpl to load. The presenter then calls
 * back showProductInfo, showSellerInfo, updateFavoriteState and the loading and message methods.
 * Favorite, chat and inquiry clicks go to the presenter, while picture and shop clicks start other
 * screens. Two pieces of state tie callbacks to clicks: imageUrls, filled by showProductInfo and
 * read by the picture click, and isFavorite, set only by updateFavoriteState and read by the
 * favorite click.
 */
package com.dramelor.search.product.product_detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.im.chat_window.ChatWindowActivity;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.model.Product;
import com.dramelor.search.shop.ShopDetailActivity;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.channel.activity.ImmediateInquiryActivity;

import java.util.ArrayList;

/**
 * 产品详情：图片、价格、属性、卖家店铺，收藏、询盘、与卖家聊天
 * 数据由 ProductDetailPresenterImpl 加载（extras: id, shopId, isGrab）
 */
public class ProductActivity extends BaseAppCompatActivity implements ProductDetailView, View.OnClickListener {

    @ViewInject(viewId = R.id.common_progress_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.toolbar_loading_iv)
    private ImageView loadingImage;
    @ViewInject(viewId = R.id.productDetailPicIV)
    private ImageView pictureView;
    @ViewInject(viewId = R.id.productDetailPicCountTV)
    private TextView pictureCountView;
    @ViewInject(viewId = R.id.productDetailTitleTV)
    private TextView titleView;
    @ViewInject(viewId = R.id.productDetailCurrencyTV)
    private TextView currencyView;
    @ViewInject(viewId = R.id.productDetailPriceTV)
    private TextView priceView;
    @ViewInject(viewId = R.id.productDetailAttrLL)
    private LinearLayout attributeLayout;
    @ViewInject(viewId = R.id.productDetailShopLL)
    private LinearLayout shopLayout;
    @ViewInject(viewId = R.id.productDetailShopLogoIV)
    private ImageView shopLogoView;
    @ViewInject(viewId = R.id.productDetailShopNameTV)
    private TextView shopNameView;
    @ViewInject(viewId = R.id.productDetailShopAddressTV)
    private TextView shopAddressView;
    @ViewInject(viewId = R.id.productDetailFavoriteTV)
    private TextView favoriteView;
    @ViewInject(viewId = R.id.productDetailChatBtn)
    private Button chatButton;
    @ViewInject(viewId = R.id.productDetailEnquiryBtn)
    private Button enquiryButton;

    /**
     * Created in onCreate before any other callback uses it, and detached in onDestroy.
     */
    private ProductDetailPresenter presenter;
    /**
     * Read once from the intent extra, defaulting to false, and forwarded both to the presenter
     * and to the shop screen.
     */
    private boolean isGrab;
    /**
     * Only updateFavoriteState changes it; the favorite click reads it to choose add or cancel, so
     * the flag follows what the presenter last reported, not the click itself.
     */
    private boolean isFavorite = false;
    /**
     * Rebuilt by showProductInfo and handed whole to the image viewer; it is empty until product
     * data arrives, and while empty the picture click does nothing.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        InjectUtil.injectView(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        pictureView.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        enquiryButton.setOnClickListener(this);

        String id = getIntent().getStringExtra("id");
        String shopId = getIntent().getStringExtra("shopId");
        isGrab = getIntent().getBooleanExtra("isGrab", false);
        presenter = new ProductDetailPresenterImpl(this);
        // A null or empty id skips loading and only shows a toast; the screen stays open with its
        // empty layout.
        if (StringUtils.isNotEmpty(id)) {
            presenter.loadProduct(id, shopId, isGrab);
        } else {
            ToastUtils.showMyToast(this, R.string.product_do_not_exist);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 登录返回后刷新收藏状态
        presenter.refreshFavoriteStatus();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.productDetailPicIV: // 查看大图
                if (imageUrls.size() > 0) {
                    Intent intent = new Intent(this, MyImageSurfaceActivity.class);
                    intent.putStringArrayListExtra("urlList", imageUrls);
                    // The viewer always opens at the first image, matching the "1/N" counter.
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            case R.id.productDetailShopLL: // 店铺
                // Seller info comes from the presenter; until it has loaded, the click shows an
                // error instead of opening the shop.
                if (presenter.getSellerInfo() != null) {
                    Intent intent = new Intent(this, ShopDetailActivity.class);
                    // StoreInfo goes in as a Serializable extra, so everything it references must
                    // serialize as well.
                    intent.putExtra("shopMsgVo", presenter.getSellerInfo());
                    intent.putExtra("isFromDetail", true);
                    intent.putExtra("isGrab", isGrab);
                    startActivity(intent);
                } else {
                    showMessage(R.string.no_shop_data_error_msg);
                }
                break;
            case R.id.productDetailFavoriteTV: // 收藏 / 取消收藏
                if (isFavorite) {
                    presenter.cancelFavorite();
                } else {
                    presenter.addFavorite();
                }
                break;
            case R.id.productDetailChatBtn:
                // Chat and inquiry are decided by the presenter, which may come back through
                // openIntent with a prepared intent.
                presenter.chatWithSeller();
                break;
            case R.id.productDetailEnquiryBtn:
                presenter.contactSeller();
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

    @Override
    public void showMessage(int stringId) {
        ToastUtils.showMyToast(this, stringId);
    }

    /**
     * The presenter builds the intent without a target: chat with the seller or the inquiry form.
     */
    @Override
    public void openIntent(Intent intent, boolean forChat) {
        // setClass sets the target component, replacing any already set; extras the presenter put
        // on the intent travel with it.
        intent.setClass(this, forChat ? ChatWindowActivity.class : ImmediateInquiryActivity.class);
        startActivity(intent);
    }

    @Override
    public void showProductInfo(Product product) {
        toolbar.setTitle(product.title);
        titleView.setText(product.title);
        // A null currency is shown as empty text.
        currencyView.setText(StringUtils.isNotEmpty(product.currencyRemark) ? product.currencyRemark : "");
        priceView.setText(product.price);

        // Cleared first so a repeated call does not append to the previous list.
        imageUrls.clear();
        if (product.imageList != null) {
            for (Product.ProductImage image : product.imageList) {
                if (StringUtils.isNotEmpty(image.imgUrl)) {
                    imageUrls.add(image.imgUrl);
                }
            }
        }
        // The single imgUrl is used only when imageList yields no non-empty URL. E.g. a list with
        // two valid URLs and one empty one gives two images and the counter "1/2".
        if (imageUrls.isEmpty() && StringUtils.isNotEmpty(product.imgUrl)) {
            imageUrls.add(product.imgUrl);
        }
        // With no URLs the picture view is left as it is and the counter is blank.
        if (imageUrls.size() > 0) {
            ImageLoaderUtils.displayImage(pictureView, imageUrls.get(0),
                    ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_540x400));
        }
        pictureCountView.setText(imageUrls.size() > 0 ? "1/" + imageUrls.size() : "");

        // Removing old rows keeps repeated calls from stacking duplicates.
        attributeLayout.removeAllViews();
        addAttribute(product.brandName);
        if (StringUtils.isNotEmpty(product.miniNum)) {
            // E.g. miniNum "10" and unitName "pcs" gives "10 pcs"; a null unitName leaves "10 ".
            addAttribute(product.miniNum + " " + (product.unitName != null ? product.unitName : ""));
        }
        addAttribute(product.classifyName);
        addAttribute(product.detailAddress);
        if (product.attributeList != null) {
            for (Product.ProductAttrVo attr : product.attributeList) {
                // Builds "key: v1, v2"; a null keyName gives ": v1", and an attribute without
                // values still adds "key: " since that text is non-empty.
                StringBuilder sb = new StringBuilder(attr.keyName != null ? attr.keyName : "").append(": ");
                if (attr.valueList != null) {
                    for (int i = 0; i < attr.valueList.size(); i++) {
                        sb.append(i > 0 ? ", " : "").append(attr.valueList.get(i).valueName);
                    }
                }
                addAttribute(sb.toString());
            }
        }
    }

    private void addAttribute(String text) {
        // Null or empty text adds no row. setTextSize(14) is in sp, while setPadding takes pixels.
        if (StringUtils.isNotEmpty(text)) {
            TextView view = new TextView(this);
            view.setText(text);
            view.setTextSize(14);
            view.setTextColor(Color.DKGRAY);
            view.setPadding(0, 6, 0, 6);
            attributeLayout.addView(view);
        }
    }

    @Override
    public void showSellerInfo(StoreInfo sellerInfo) {
        // Both getters fall back to "" rather than null, so these setText calls always get a
        // string.
        shopNameView.setText(sellerInfo.getShopName());
        shopAddressView.setText(sellerInfo.getAddress());
        // Without a logo URL the logo view keeps its current image.
        if (StringUtils.isNotEmpty(sellerInfo.logoUrl)) {
            ImageLoaderUtils.displayImage(shopLogoView, sellerInfo.logoUrl,
                    ImageLoaderUtils.getWholeOptions(true, R.drawable.default_photo));
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showMyToast(this, message);
    }

    @Override
    public void updateFavoriteState(boolean isFavorite) {
        this.isFavorite = isFavorite;
        // Selected state and text color both track the flag: red when favorited, gray otherwise.
        favoriteView.setSelected(isFavorite);
        favoriteView.setTextColor(isFavorite ? Color.RED : Color.GRAY);
    }

    @Override
    public void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_animation));
    }

    @Override
    public void hideLoading() {
        // Clears the animation started in showLoading before hiding the image.
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    @Override
    public void showAlreadyFavorite() {
        showMessage(R.string.favorite_sucess);
    }

    @Override
    public void showLoginRequired() {
        showMessage(R.string.unlogin_tip);
        // When the user leaves the login screen and this activity comes back to the front,
        // onRestart refreshes the favorite state.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
