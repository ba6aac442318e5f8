/*
 * Shows one product and its shop. It reads the product id, shop id and an "isGrab" flag from the
 * launching intent, then sends two GET requests at the same time; their callbacks fill the slide
 * show, the info lines, the bottom button and the shop card. The grab flag switches both requests
 * to other server URLs and is passed on to the shop screen. A spinner started before the requests
 * hides only after both callbacks, on success or failure, have set their done flags. The long
 * description HTML is fetched only the first time the drag container reaches its second page, and
 * the bottom button leads to the join form after login and ownership checks.
 */
package com.dramelor.section.channel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetNativeRequest;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.model.BuyDemand;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.search.product.product_detail.MyImageSurfaceActivity;
import com.dramelor.search.shop.ShopDetailActivity;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.channel.view.ScrollViewContainer3;
import com.dramelor.view.MySlideShowView;
import com.dramelor.view.vo.BannerItem;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Activities managed mode detail product
 *
 */
public class InvestmentProductActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.common_progress_toolbar)
    private Toolbar toolbar;

    @ViewInject(viewId = R.id.toolbar_loading_iv)
    private ImageView loadingImage;

    @ViewInject(viewId = R.id.investment_product_bottom_btn)
    private Button bottomButton;

    @ViewInject(viewId = R.id.investment_productDetailTopicMySlideVP)
    private MySlideShowView slideShowView;

    @ViewInject(viewId = R.id.investment_productDetailTitleTV)
    private TextView titleView;

    @ViewInject(viewId = R.id.investment_productDetailPart4LL)
    private LinearLayout part4Layout;

    @ViewInject(viewId = R.id.shop_ll)
    private CardView shopCardView;

    @ViewInject(viewId = R.id.investment_product_bottom_wv)
    private WebView detailWebView;

    /**
     * Two-page container whose page-change callback drives the delayed detail load and whether the
     * return-to-top button is visible.
     */
    @ViewInject(viewId = R.id.investment_productDraglayout)
    private ScrollViewContainer3 dragContainer;

    @ViewInject(viewId = R.id.investment_product_bottom_return_top_iv)
    private ImageView returnTopButton;

    /**
     * Taken from the "id" extra and sent as both id and itemId in the detail request.
     */
    private String productId;

    /**
     * Taken from the "shopId" extra; besides keying the shop request, it is copied into the parsed
     * shop's storeId, which applyJoin later requires.
     */
    private String shopId;

    private Animation loadingAnimation;

    /**
     * Null until the detail request parses successfully; applyJoin and the page listener read it.
     */
    private BuyDemand productDetail;

    /**
     * Null until the shop request parses; the shop card click and applyJoin both check for this
     * and show a toast instead.
     */
    private StoreInfo shopInfo;

    /**
     * Filled only when the product has a photo list; with just a cover image it stays null, so
     * tapping the banner opens no viewer.
     */
    private ArrayList<String> imageUrls;
    // is from getting sacle or not
    boolean grabMode = false;

    /**
     * Set on both the success and failure paths of the detail request, so one failed request
     * cannot leave the spinner up.
     */
    private boolean productLoaded = false;

    /**
     * Counterpart of productLoaded for the shop request.
     */
    private boolean shopLoaded = false;

    /**
     * True from the moment the detail is shown until the second page is first reached; it stops
     * the HTML from being reloaded on every page flip.
     */
    private boolean detailPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.investment_product_activity);
        // initViews injects views and touches them straight away, so the layout has to be set
        // first.
        initViews();
    }

    /**
     * Bind and initialize data
     */
    private void initViews() {
        // Injection has to come first, because setupToolbar and every later method dereference the
        // annotated view fields.
        InjectUtil.injectView(this);
        setupToolbar();
        loadInitialData();
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.join);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The activity itself listens for all three views, and onClick dispatches on the view id.
        shopCardView.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        returnTopButton.setOnClickListener(this);
    }

    private void loadInitialData() {
        // Without a connection nothing is read or requested; confirming the error dialog closes
        // the screen.
        if (SystemUtils.isConnectNet(this)) {
            productId = this.getIntent().getStringExtra("id");
            grabMode = getIntent().getBooleanExtra("isGrab", false);
            shopId = getIntent().getStringExtra("shopId");

            // Both ids are required; if either is empty, no request is made and the spinner never
            // appears, only a toast.
            if (StringUtils.isNotEmpty(productId) && StringUtils.isNotEmpty(shopId)) {
                // The two requests run in parallel and may finish in either order;
                // hideLoadingIfReady reconciles them.
                requestProductDetail();
                requestShopInfo();
            } else {
                ToastUtils.showMyToast(this, R.string.product_do_not_exist);
            }
        } else {
            showErrorDialog(UIUtils.getString(R.string.net_error_tip));
        }
    }

    /**
     * Get product details
     */
    private void requestProductDetail() {
        // Only this request starts the spinner; the shop request relies on it already running.
        showLoading();
        // productId is sent under both id and itemId; the other values are fixed constants plus
        // the language, user id and local IP.
        String params = NetJson.getInstance().start()
                .add("dataSourceId", LocaleManager.getLanguage())
                .add("classifyType", 2)
                .add("id", productId)
                .add("type", 4)
                .add("itemId", productId)
                .add("userId", LocaleManager.getUserIdString())
                .add("ip", SystemUtils.getLocalIpAddress())
                .add("source", "3")
                .end();

        // grabMode picks the endpoint; the response is parsed the same way in both cases.
        Net.get(new NetGetRequest(grabMode ? ServerUrls.grabMjbByIdUrl : ServerUrls.mjbQueryUrl, params), new NetCallback() {
            @Override
            public void onResult(String json) {
                try {
                    productDetail = SearchJsonParser.parseBuyDemand(json);
                    // A null parse result is treated like a network error and routed through
                    // onFailure, so the done flag is still set.
                    if (productDetail != null) {
                        showProductDetail(productDetail);
                        productLoaded = true;
                        hideLoadingIfReady();
                    } else {
                        onFailure(new HttpException(), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "");
                }
            }
            @Override
            public void onFailure(HttpException ex, String strMsg) {
                // No message is shown on failure; the only effect is marking the request finished
                // so the spinner can go away.
                productLoaded = true;
                hideLoadingIfReady();
            }
        });
    }

    /**
     * Get shop information
     */
    private void requestShopInfo() {
        // Only the language and the shop id are sent.
        String params = NetJson.getInstance().start()
                .add("dataSourceId", LocaleManager.getLanguage())
                .add("tbStoreId", shopId)
                .end();

        Net.get(new NetGetRequest(grabMode ? ServerUrls.grabAuditStoreByMemberIdUrl : ServerUrls.auditStoreByMemberIdUrl, params), new NetCallback() {
            @Override
            public void onResult(String json) {
                try {
                    shopInfo = SearchJsonParser.parseStoreInfo(json);
                    if (shopInfo != null) {
                        // The parsed shop is given the intent's shopId as its storeId;
                        // openShopDetail and applyJoin both depend on it.
                        shopInfo.storeId = shopId;
                        showShopInfo(shopInfo);
                        shopLoaded = true;
                        hideLoadingIfReady();
                    } else {
                        onFailure(new HttpException(), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException ex, String strMsg) {
                // Mirrors the product failure path: mark this request done, then hide the spinner
                // if the other one is done too.
                shopLoaded = true;
                hideLoadingIfReady();
            }
        });
    }

    /**
     * 展示产品详情
     * @param productDetail
     */
    public void showProductDetail(BuyDemand productDetail) {
        // Stays null when there are neither photos nor a cover URL, and in that case null is what
        // gets passed to bindItems.
        ArrayList<BannerItem> allOverPhotos = null;
        if (productDetail.photos != null && productDetail.photos.size() > 0) {
            allOverPhotos = new ArrayList<>();
            imageUrls = new ArrayList<>();
            // Each photo becomes a banner labelled with its one-based index, so three photos give
            // labels "1", "2" and "3"; its URL is also added to imageUrls for the full-screen
            // viewer.
            for (int i = 0; i < productDetail.photos.size(); i++) {
                BannerItem bannerItem = new BannerItem();
                bannerItem.imageUrl = productDetail.photos.get(i).photoUrl;
                bannerItem.label = (i + 1) + "";
                allOverPhotos.add(bannerItem);
                imageUrls.add(bannerItem.imageUrl);
            }
        } else if (StringUtils.isNotEmpty(productDetail.coverUrl)) {
            allOverPhotos = new ArrayList<>();
            BannerItem bannerItem = new BannerItem();
            bannerItem.imageUrl = productDetail.coverUrl;
            allOverPhotos.add(bannerItem);
        }
        slideShowView.setRatio(1.0f);
        slideShowView.bindItems(allOverPhotos, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view's tag is read as an Integer index and passed to the
                        // viewer as its start position.
                        int pos = (Integer) v.getTag();
                        if (imageUrls != null && imageUrls.size() > 0) {
                            Intent intent = new Intent(InvestmentProductActivity.this, MyImageSurfaceActivity.class);
                            intent.putStringArrayListExtra("urlList", imageUrls);
                            intent.putExtra("position", pos);
                            // On API 21 and later the clicked view is shared with the viewer under
                            // the transition name "product"; older versions simply start it.
                            if (Build.VERSION.SDK_INT >= 21) {
                                ActivityOptionsCompat options = ActivityOptionsCompat.
                                        makeSceneTransitionAnimation(InvestmentProductActivity.this, v, "product");
                                ActivityCompat.startActivity(InvestmentProductActivity.this, intent, options.toBundle());
                            } else {
                                startActivity(intent);
                            }
                        }
                    }
                }
        );


        titleView.setText(productDetail.title);

        // Each optional field that is present adds one label-colon-value line to part4Layout;
        // these checks read the field, which is the same object the caller passed in.
        if (StringUtils.isNotEmpty(this.productDetail.brand)) {
            addInfoLine(part4Layout, UIUtils.getString(R.string.brand) +"："+ this.productDetail.brand);
        }
        if (this.productDetail.cooperation != null && !this.productDetail.cooperation.equals("")) {
            addInfoLine(part4Layout, UIUtils.getString(R.string.cooperation) +"："+ this.productDetail.cooperation);
        }
        if (this.productDetail.endTime != null && !this.productDetail.endTime.equals("")) {
            // Only the text before the first space is shown, which drops any time-of-day part.
            String[] validTimes = this.productDetail.endTime.split(" ");
            addInfoLine(part4Layout, UIUtils.getString(R.string.end_time) +"："+ validTimes[0]);
        }

        // Only status "0" leaves the button clickable with the red selector; any other value, or
        // an empty status, disables it and relabels it as expired on the bg_duck colour.
        if (StringUtils.isNotEmpty(productDetail.status)) { // 0:有效
            if (productDetail.status.equals("0")) {
                bottomButton.setClickable(true);
                bottomButton.setBackgroundDrawable(UIUtils.getDrawable(R.drawable.xunpan_red_btn_selector));
            } else {
                bottomButton.setClickable(false);
                bottomButton.setText(R.string.supply_expired_title);
                bottomButton.setBackgroundColor(this.getResources().getColor(R.color.bg_duck));
            }
        } else {
            bottomButton.setClickable(false);
            bottomButton.setText(R.string.supply_expired_title);
            bottomButton.setBackgroundColor(this.getResources().getColor(R.color.bg_duck));
        }

        // 下拉加载详情
        detailPending = true;
        // Page index 1 is the lower detail page: the first time it is reached the HTML is loaded,
        // and the return-to-top button is shown there and hidden on any other page.
        dragContainer.setOnPageChangeListener(new ScrollViewContainer3.OnPageChangeListener() {
            @Override
            public void onPageChange(int index) {
                if (index == 1) {
                    if (detailPending) {
                        // The flag is cleared before the URL check, so an empty detail URL is not
                        // retried on later flips.
                        detailPending = false;
                        if (StringUtils.isNotEmpty(InvestmentProductActivity.this.productDetail.detailUrl)) {
                            loadDetailHtml(InvestmentProductActivity.this.productDetail.detailUrl);
                        }
                    }
                    returnTopButton.setVisibility(View.VISIBLE);
                } else {
                    returnTopButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 展示产品店铺详情
     * @param companyInfo
     */
    public void showShopInfo(StoreInfo companyInfo) {
        // All views are looked up inside the shop card; the logo, name and address views are
        // null-checked before use.
        LinearLayout shopLevelLayout = (LinearLayout) shopCardView.findViewById(R.id.level_ll);
        TextView shopNameView = (TextView) shopCardView.findViewById(R.id.productDetailShopNameTV);
        TextView shopAddressView = (TextView) shopCardView.findViewById(R.id.address);
        ImageView shopImageView = (ImageView) shopCardView.findViewById(R.id.img_shop);
        ImageView shopImageView1 = (ImageView) shopCardView.findViewById(R.id.img_1);
        ImageView shopImageView2 = (ImageView) shopCardView.findViewById(R.id.img_2);
        ImageView shopImageView3 = (ImageView) shopCardView.findViewById(R.id.img_3);
        ImageView shopImageView4 = (ImageView) shopCardView.findViewById(R.id.img_4);
        ImageView shopImageView5 = (ImageView) shopCardView.findViewById(R.id.img_5);

        if (shopImageView != null && StringUtils.isNotEmpty(companyInfo.logoUrl)) {
            ImageLoaderUtils.displayImage(shopImageView, companyInfo.logoUrl, ImageLoaderUtils.getWholeOptions(true, R.drawable.default_photo));
        }

        if (shopNameView != null) {
            shopNameView.setText(companyInfo.getShopName());
        }
        if (shopAddressView != null) {
            shopAddressView.setText(companyInfo.getAddress());
        }
        //星级
        if (companyInfo.starLevel == 0) {
            // A star level of 0 still adds one image with the start_level drawable; a level of n
            // adds n start_level_h images, so level 3 gives three, all appended to level_ll.
            ImageView mImageView = new ImageView(this);
            LinearLayout.LayoutParams mImLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mImLayoutParams.gravity = Gravity.CENTER;
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setLayoutParams(mImLayoutParams);
            mImageView.setBackgroundResource(R.drawable.start_level);
            shopLevelLayout.addView(mImageView);
        } else {
            for (int i = 0; i < companyInfo.starLevel; i++) {
                ImageView mImageView = new ImageView(this);
                LinearLayout.LayoutParams mImLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mImLayoutParams.gravity = Gravity.CENTER;
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageView.setLayoutParams(mImLayoutParams);
                mImageView.setBackgroundResource(R.drawable.start_level_h);
                shopLevelLayout.addView(mImageView);
            }
        }
        // 诚信
        if (companyInfo.certificates != null && companyInfo.certificates.size() > 0) {
            // Certificates fill the five fixed slots in order; entries after the fifth match no
            // case and are not shown, and slots with no certificate keep their layout content.
            for (int i = 0; i < companyInfo.certificates.size(); i++) {
                switch (i) {
                    case 0:
                        ImageLoaderUtils.displayImage(shopImageView1, companyInfo.certificates.get(i).iconUrl, ImageLoaderUtils.getWholeOptions(false, false));
                        break;
                    case 1:
                        ImageLoaderUtils.displayImage(shopImageView2, companyInfo.certificates.get(i).iconUrl, ImageLoaderUtils.getWholeOptions(false, false));
                        break;
                    case 2:
                        ImageLoaderUtils.displayImage(shopImageView3, companyInfo.certificates.get(i).iconUrl, ImageLoaderUtils.getWholeOptions(false, false));
                        break;
                    case 3:
                        ImageLoaderUtils.displayImage(shopImageView4, companyInfo.certificates.get(i).iconUrl, ImageLoaderUtils.getWholeOptions(false, false));
                        break;
                    case 4:
                        ImageLoaderUtils.displayImage(shopImageView5, companyInfo.certificates.get(i).iconUrl, ImageLoaderUtils.getWholeOptions(false, false));
                        break;
                }
            }
        }
    }

    private void loadDetailHtml(String url) {
        // Settings are applied before anything is loaded: JavaScript on, no automatic windows, a
        // wide viewport fitted to the screen, and no cache for what the WebView itself fetches.
        WebSettings webSettings = detailWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        detailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error replaces the page with a centred no-data heading.
                InvestmentProductActivity.this.detailWebView.loadData("<h1 style=\"text-align: center;color:grey;margin:50px\">" + UIUtils.getString(R.string.no_data) +"</h1>", "text/html; charset=utf-8", "utf-8");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true consumes every navigation, so links tapped inside the description
                // do nothing.
                return true;
            }
        });
        if (StringUtils.isNotEmpty(url)) {
            // The page is fetched through the app's own networking and then injected as a string,
            // not loaded by the WebView from the URL.
            Net.get(new NetGetNativeRequest(url), new NetCallback() {
                @Override
                public void onResult(String html) {
                    // A style rule caps images at the view width and a viewport tag allows zoom up
                    // to 3x; with a null base URL, relative paths in the HTML do not resolve
                    // against the product's server.
                    InvestmentProductActivity.this.detailWebView.loadDataWithBaseURL(null, "<style>img{max-width: 100%; width:auto; height:auto;}</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=3.0\">" + html, "text/html", "UTF-8", null);
                }
                @Override
                public void onFailure(HttpException ex, String strMsg) {
                    InvestmentProductActivity.this.detailWebView.loadData("<h1 style=\"text-align: center;color:grey;margin:50px\">" + UIUtils.getString(R.string.no_data) +"</h1>", "text/html; charset=utf-8", "utf-8");
                }
            });
        } else {
            detailWebView.loadData("<h1 style=\"text-align: center;color:grey;margin:50px\">" + UIUtils.getString(R.string.no_data) +"</h1>", "text/html; charset=utf-8", "utf-8");
        }
    }

    // 点击上部店铺跳转到更多页面
    private void openShopDetail() {
        // StoreInfo is passed whole as an extra, along with flags telling the shop screen that it
        // came from a detail page and which endpoint mode to use.
        if (shopInfo != null) {
            Intent intent = new Intent(InvestmentProductActivity.this, ShopDetailActivity.class);
            intent.putExtra("shopMsgVo", shopInfo);
            intent.putExtra("isFromDetail", true);
            intent.putExtra("isGrab", grabMode);
            startActivity(intent);
        } else {
            ToastUtils.showMyToast(R.string.no_shop_data_error_msg);
        }
    }

    private void applyJoin() {
        // Checks run in order: logged in, shop loaded with a member id, shop not owned by the
        // current user, then product id, title and shop ids present; the first check that fails
        // decides the toast.
        if (LocaleManager.hasUser()) {
            if (shopInfo != null && StringUtils.isNotEmpty(shopInfo.memberId)) {
                // 判断是否是自己的店铺
                if (LocaleManager.user.getMemberId().equals(shopInfo.memberId)) {
                    ToastUtils.showMyToast(R.string.not_to_own_shop_inquiry);
                } else if (productDetail != null && StringUtils.isNotEmpty(productDetail.id) && StringUtils.isNotEmpty(productDetail.title) && StringUtils.isNotEmpty(shopInfo.memberId) && StringUtils.isNotEmpty(shopInfo.storeId)) {
                    Intent intent = new Intent();
                    intent.setClass(InvestmentProductActivity.this, ApplyJoinActivity.class);
                    intent.putExtra("id", productDetail.id);
                    intent.putExtra("title", productDetail.title);
                    intent.putExtra("tbMemberId", shopInfo.memberId);
                    intent.putExtra("tbStoreId", shopInfo.storeId);
                    startActivity(intent);
                    // Slides the form in from the right while this screen slides out to the left.
                    overridePendingTransition(R.anim.fragment_push_right_in,
                            R.anim.fragment_push_left_out);
                } else {
                    ToastUtils.showMyToast(R.string.product_detail_load_error_msg);
                }
            } else {
                ToastUtils.showMyToast(R.string.no_shop_data_error_msg);
            }
        } else {
            // When not logged in, the toast is followed by the login screen; this activity is not
            // finished, so the user comes back here afterwards.
            ToastUtils.showMyToast(InvestmentProductActivity.this,
                    R.string.unlogin_tip);
            openLogin();
        }
    }

    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(InvestmentProductActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    public void showErrorDialog(String errorMsg) {
        // Used for the no-network case; its single confirm button finishes the activity.
        DialogUtils.showSingleChoiceDialog(
                InvestmentProductActivity.this,
                UIUtils.getString(R.string.tip),
                errorMsg,
                UIUtils.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InvestmentProductActivity.this.finish();
                    }
                });
    }

    public void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        // The animation is loaded on the first call and reused on later ones.
        if(loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(InvestmentProductActivity.this,
                    R.anim.loading_animation);
        }
        loadingImage.startAnimation(loadingAnimation);
    }

    public void hideLoading() {
        // The animation is stopped before the view is hidden.
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    private void addInfoLine(LinearLayout layout, String title) {
        TextView view = new TextView(this);
        view.setText(title);
        view.setTextSize(14);
        view.setGravity(Gravity.LEFT);
        view.setTextColor(UIUtils.getColor(R.color.chat_send_color));
        // Padding is in pixels: 10 above and 10 below each line.
        view.setPadding(0,10,0,10);
        layout.addView(view);
    }

    private void hideLoadingIfReady() {
        // Example: if the product returns first, productLoaded is true but shopLoaded is false, so
        // the spinner keeps turning; when the shop callback arrives, both are true and it hides. A
        // failed request still counts as done.
        if (productLoaded && shopLoaded) {
            hideLoading();
        }
    }

    // 返回顶部
    public void returnTop() {
        // Scrolls the drag container back to its first page.
        dragContainer.scrollToTop();
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the three views registered in setupToolbar.
        switch (v.getId()) {
            case R.id.shop_ll:// 跳转到店铺页面
                openShopDetail();
                break;
            case R.id.investment_product_bottom_return_top_iv:// 返回顶部
                returnTop();
                break;
            case R.id.investment_product_bottom_btn:// 申请加盟
                applyJoin();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate actionBar
        getMenuInflater().inflate(R.menu.menu_product_detail, menu);

        //show icons in the menu
        enableMenuIcons(menu);

        return true;
    }

    private void enableMenuIcons(Menu menu) {
        //make menu icons visible through reflection
        if (MenuBuilder.class.isInstance(menu)) {
            // Reached only when the menu is a MenuBuilder; other menus keep their icons as
            // inflated.
            MenuBuilder menuBuilder = (MenuBuilder)menu;
            menuBuilder.setShortcutsVisible(true);
            try {
                // setOptionalIconsVisible is looked up on the menu's runtime class and made
                // accessible; any exception from the lookup or the call is swallowed, leaving the
                // icons as they were.
                Method methodEnsureIcons = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                methodEnsureIcons.setAccessible(true);
                methodEnsureIcons.invoke(menuBuilder, true);
            } catch (Exception e) {}
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // back icon
            case android.R.id.home:
                // The home arrow just closes this screen.
                finish();
                break;

            case R.id.product_toolbar_right_2: // open main activity
                // Starts the main screen with its restart flag set and the region cleared, then
                // closes this one.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                MainActivity.setNeedRestart(true);

                // clear region
                LocaleManager.clearRegion();

                finish();
                break;

            // search icon
            case R.id.product_toolbar_right_3: // open search
                intent = new Intent(this, InvestmentToJoinSearchActivity.class);
                startActivity(intent);

                break;

            default:
                // Unhandled ids go to the superclass; every handled case ends in return true.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
