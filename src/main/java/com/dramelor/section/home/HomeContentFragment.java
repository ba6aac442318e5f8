/*
 * Drives the home screen: it checks connectivity, fills the channel grid synchronously from the
 * application's cached categories, and requests the home sections, which it binds to the banner
 * carousel, the ad slots and the product grid. Two success flags, one per source, decide whether
 * the no-data layout replaces the scroll view, and `refreshContent` resets both before reloading.
 * Ad clicks open a special-topic screen chosen from the link tag. Product clicks open the product
 * detail screen using store and product ids parsed from the link. Pulling past the bottom of the
 * scroll view loads the hot-ad list once per home-data load and slides that page up over the
 * content.
 */
package com.dramelor.section.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseFragment;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.search.specialtopic.CostumeSpecialTopicActivity;
import com.dramelor.search.specialtopic.MostCategorySpecialTopicActivity;
import com.dramelor.section.channel.activity.ChannelClubBaseActivity;
import com.dramelor.section.channel.activity.ChannelExhibitionActivity;
import com.dramelor.section.channel.activity.ChannelOthersActivity;
import com.dramelor.section.channel.activity.WorldwideSaleActivity;
import com.dramelor.section.home.adapter.ChannelGridAdapter;
import com.dramelor.section.home.adapter.CountrySaleAdapter;
import com.dramelor.section.home.adapter.HotAdAdapter;
import com.dramelor.section.home.model.AreaInfo;
import com.dramelor.section.home.model.HotAdItem;
import com.dramelor.section.purchase_sale.PurchaseSaleActivity;
import com.dramelor.section.purchase_sale.PurchaseSaleActivity2;
import com.dramelor.view.BannerPager;
import com.dramelor.view.ExpandSearchTextView;
import com.dramelor.view.LazyScrollView;
import com.dramelor.view.MyGridView;
import com.dramelor.view.MyHomeThemeOneADView;
import com.dramelor.view.MyHomeThemeTowADView;
import com.dramelor.view.SmartImageView;
import com.dramelor.view.vo.BannerItem;
import com.dramelor.view.vo.ChannelInfo;
import com.dramelor.view.vo.HomeData;
import com.dramelor.view.vo.PullTopListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页内容：顶部轮播图、频道入口和各广告位，
 * 滚动到底部时加载并展开热门广告列表
 */
public class HomeContentFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** 头部搜索框 */
    @ViewInject(viewId = R.id.searchTitleRL)
    private RelativeLayout searchTitleLayout;
    /**
     * Expanded when the content scroll view is at the top and collapsed once it scrolls down; the
     * scroll listener is set in `showHomeData`.
     */
    @ViewInject(viewId = R.id.homeSearchBarTV)
    ExpandSearchTextView searchBar;

    /** 首页滚动顶部viewpage布局 */
    @ViewInject(viewId = R.id.layout_top_scrollview)
    RelativeLayout topScrollLayout;
    /**
     * Both containers are looked up inside `topScrollLayout` in `initTopViews`. `topNewsContainer`
     * later holds the `BannerPager`, and `dotsContainer` holds the page indicator dots.
     */
    private LinearLayout topNewsContainer;
    private LinearLayout dotsContainer;
    /**
     * Stays null until a response carries exactly five banners, so `onResume` and `onPause` check
     * it before starting or stopping auto-scroll.
     */
    private BannerPager bannerPager;

    /** 顶部三张广告位 */
    @ViewInject(viewId = R.id.home_android_2_1)
    private ImageView topImage1;
    @ViewInject(viewId = R.id.home_android_2_2)
    private ImageView topImage2;
    @ViewInject(viewId = R.id.home_android_2_3)
    private ImageView topImage3;

    /** 热销专题广告 */
    @ViewInject(viewId = R.id.homeThemeOneADView_3)
    private MyHomeThemeOneADView themeOneAdView;
    @ViewInject(viewId = R.id.home_long_image1)
    private SmartImageView longImage1;
    @ViewInject(viewId = R.id.homeThemeTowADView_6)
    private MyHomeThemeTowADView themeTwoAdView;
    @ViewInject(viewId = R.id.home_long_image2)
    private SmartImageView longImage2;

    /** 底部四个商品图 */
    @ViewInject(viewId = R.id.home_android_8_1)
    private SmartImageView gridImage1;
    @ViewInject(viewId = R.id.home_android_8_2)
    private SmartImageView gridImage2;
    @ViewInject(viewId = R.id.home_android_8_3)
    private SmartImageView gridImage3;
    @ViewInject(viewId = R.id.home_android_8_4)
    private SmartImageView gridImage4;

    /**
     * Both animations are built lazily on the first pull-down in `onLazyLoad` and reused
     * afterwards. The close button and the list's pull-to-refresh check for null before starting
     * the slide-out.
     */
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    /**
     * Holds the items parsed from the hot-ad response and is handed to `HotAdAdapter`.
     */
    private List<HotAdItem> newsList;
    private HotAdAdapter topNewsAdapter;
	private Animation loadingAnimation;

    /** 热门广告列表布局 */
    @ViewInject(viewId = R.id.homeContentHotProductLL)
    private LinearLayout hotProduct;
    @ViewInject(viewId = R.id.homeContentHotProductPullLV)
    private PullTopListView hotProductLV;
    @ViewInject(viewId = R.id.homeLoadingRL)
    private RelativeLayout homeLoadingRL;
    @ViewInject(viewId = R.id.homeLoadingIV)
    private ImageView teamLoadingView;
    @ViewInject(viewId = R.id.loading_iv)
    private ImageView loadingView;

    /** 热门广告 活动标识 */
    @ViewInject(viewId = R.id.go_active_iv)
    private ImageView go_active_iv;

    /** 首页顶部国家显示 */
    @ViewInject(viewId = R.id.countrySelectTV)
    private TextView countrySelectTV;

    /** 热门广告页关闭按钮 */
    @ViewInject(viewId = R.id.homeHotProductPageCloseIV)
    private ImageView homeHotProductPageCloseIV;

    /** 频道入口 */
	@ViewInject(viewId = R.id.homeChannelGV)
	private MyGridView homeChannelGV;

    /**
     * Both are reset to false in `refreshContent`. `showEmptyState` shows the no-data layout while
     * either one is still false.
     */
    private boolean isLoadChannelSuccess=false;
    private boolean isLoadHomeDataSuccess=false;
	/**
	 * 滑动窗口
	 */
	@ViewInject(viewId = R.id.homeContentLazySV)
	private LazyScrollView homeContentLazySV;
	/** 无网络提示布局 */
	@ViewInject(viewId = R.id.homeNotNetContentRL)
	private RelativeLayout homeNotNetContentRL;
    /** 无数据提示布局 */
    @ViewInject(viewId = R.id.noDataRootRL)
    private RelativeLayout noDataRootRL;

	/** 首页的内容 */
	private HomeData homeData;

	/**
	 * `hotProductFailed` blocks any further pull-down loading after a failed hot-ad request.
	 * `flag` stays true until the first pull-down starts the request. `showHomeData` resets both,
	 * so each successful home load allows one new attempt.
	 */
	private boolean hotProductFailed = false;
	private boolean flag = true;
	private ChannelGridAdapter homeChannelAdapter;
	private CountrySaleAdapter countrySaleAdapter;
	private List<ChannelInfo> channels;

	/**
	 * Filled by `buildDots` and passed into the `BannerPager` constructor, so the pager and this
	 * fragment share the same dot views.
	 */
	private List<View> dotList = new ArrayList<>();

    /**
     * Created once in `initTopViews` and reused for all four grid images across refreshes.
     */
    private View.OnClickListener pressListener;
    /**
     * Taken from the loading image's background in `initTopViews`; it is null until then, and it
     * is stopped whenever the top loading layout is hidden.
     */
    private AnimationDrawable frameAnimation ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, using the fragment's `context` field.
        return View.inflate(context, R.layout.fragment_home_content, null);
    }

	@Override
	public void initView() {
        // Must come first, because `initTopViews` and `refreshContent` dereference the
        // `@ViewInject` fields, which are null until they are injected.
        InjectUtil.injectView(HomeContentFragment.this);

        initTopViews();
        refreshContent();
	}

    private void initTopViews() {
        // The activity badge shows only for country code "110", the same test that
        // `isDomesticCountry` uses.
        if (LocaleManager.getCountryCode().equals("110")) {
            go_active_iv.setVisibility(View.VISIBLE);
        } else {
            go_active_iv.setVisibility(View.GONE);
        }

        topNewsContainer = (LinearLayout)topScrollLayout.findViewById(R.id.top_news_viewpager);
        dotsContainer = (LinearLayout) topScrollLayout.findViewById(R.id.dots_ll);


        // The loading overlay stays up until `hideTopLoading` runs after the home request succeeds
        // or fails, or until `refreshContent` finds no network.
        homeLoadingRL.setVisibility(View.VISIBLE);
        frameAnimation = (AnimationDrawable) teamLoadingView.getBackground();
        if (frameAnimation != null) {
            frameAnimation.start(); //启动动画效果

        }

        countrySelectTV.setText(LocaleManager.getCountryName().trim());

        /** 商品图片点击，跳转商品详情 */
        if (pressListener == null) {
            // Each grid image's tag holds its link, set in `showHomeData`. The listener reads it
            // back, so an image with no tag or an empty tag does nothing.
            pressListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (String)v.getTag();

                    if (StringUtils.isNotEmpty(url)) {
                        // Both keys are required. Example: "...tbStoreId=12&id=34" gives storeId
                        // "12" and productId "34". Each id ends at the next '&' or at the end of
                        // the string.
                        if (url.contains("tbStoreId=")&&(url.contains("&id="))) {
                            //处理点击事件
                            int storeEnd = url.indexOf("&", url.indexOf("tbStoreId="));
                            // The substring starts at the key itself, so `replaceAll` strips the
                            // "tbStoreId=" prefix afterwards and leaves only the id.
                            String storeId = url.substring((url.indexOf("tbStoreId=")), storeEnd == -1 ? url.length() : storeEnd);
                            if(StringUtils.isNotEmpty(storeId)){
                                storeId = storeId.replaceAll("tbStoreId=", "");
                            }
                            // The search starts one character past "&id=". Without the +1, it
                            // would find that key's own '&' and give an end index equal to the
                            // start, which yields an empty product id.
                            int idEnd = url.indexOf("&", url.indexOf("&id=") + 1);
                            String productId = url.substring((url.indexOf("&id=")), idEnd == -1 ? url.length() : idEnd);
                            if(StringUtils.isNotEmpty(productId)){
                                productId = productId.replaceAll("&id=", "");
                            }

                            // The product screen opens only when both ids are non-empty. For
                            // example, "tbStoreId=&id=5" gives an empty store id and does nothing.
                            if(StringUtils.isNotEmpty(storeId) && StringUtils.isNotEmpty(productId)){
                                Intent intent = new Intent(context, ProductActivity.class);
                                intent.putExtra("isGrab", false);
                                intent.putExtra("id", productId);
                                intent.putExtra("shopId", storeId);
                                startActivity(intent);
                            }
                        }
                    }
                }
            };
        }

    }

    /**
     * 有网络时加载频道和首页数据，否则显示无网络提示
     */
    public void refreshContent() {
        // With a connection, the loading overlay keeps running while both loads start. Without
        // one, the overlay is stopped here, because no request will ever call `hideTopLoading`.
        if (SystemUtils.isConnectNet(context)) {
            homeNotNetContentRL.setVisibility(View.GONE);
            noDataRootRL.setVisibility(View.GONE);
            homeNotNetContentRL.setVisibility(View.GONE);
            homeContentLazySV.setVisibility(View.VISIBLE);
            // Resetting both flags means that if `loadChannels` fails synchronously,
            // `showEmptyState` sees the home-data flag as still false and shows the no-data layout
            // at once.
            isLoadChannelSuccess=false;
            isLoadHomeDataSuccess=false;
            // Runs to completion before the home request is sent, because the channel data is read
            // from memory rather than fetched.
            loadChannels();
            requestHomeData(); // 加载首页数据
        }else{
            noDataRootRL.setVisibility(View.GONE);
            homeNotNetContentRL.setVisibility(View.VISIBLE);
            homeContentLazySV.setVisibility(View.GONE);
            if (frameAnimation != null) {
                frameAnimation.stop();
            }
            homeLoadingRL.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tags come from ad links. Example: "type=10&x=1" gives value "10" and opens
        // CostumeSpecialTopicActivity; any other value opens MostCategorySpecialTopicActivity. A
        // tag without '&' or without a first value does nothing.
        String tag = (String) v.getTag();
        if(null != tag){
            String[] split = tag.split("&");
            String[] temp = split[0].split("=");
            // 长度大于等于2才可能传数据过来 不为超链不跳转数据调到这里也不做处理
            if (split.length >= 2 && temp.length >= 2) {
                String value = temp[1];
                Intent intent = new Intent();
                if(null != value && value.equals("10")) {
                    intent.setClass(getActivity(), CostumeSpecialTopicActivity.class);
                }else {
                    intent.setClass(getActivity(), MostCategorySpecialTopicActivity.class);
                }
                // The whole tag is passed on, including the part after the first '&', so the
                // target screen receives every parameter.
                intent.putExtra("remark", tag);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the adapters here lets them be collected along with their context;
        // `loadChannels` creates new ones on each load.
        homeChannelAdapter = null;
        countrySaleAdapter = null;
        super.onDestroy();
    }


	/**
	 * 加载频道入口的数据
	 */
    public void loadChannels() {
        // A null list counts as a channel load failure. An empty list still counts as success and
        // simply shows an empty grid.
        List<ChannelInfo> list = MyApplication.getInstance().getTopCategories();
        if(list != null) {
            // The list is reused and cleared rather than replaced, because `onItemClick` indexes
            // into this same list that the adapter was built from.
            if(channels==null){
                channels = new ArrayList<>();
            }else{
                channels.clear();
            }
            //判断国别缩小频道范围
            if(isDomesticCountry()){
                // Domestic users (country code "110") see every channel except code "03", in a
                // four-column grid.
                for (ChannelInfo ci : list) {
                    if (!ci.getCode().equals("03")) {
                        channels.add(ci);
                    }
                }
                homeChannelGV.setNumColumns(4);
                homeChannelAdapter = new ChannelGridAdapter(context, channels);
                homeChannelGV.setAdapter(homeChannelAdapter);
                homeChannelGV.setOnItemClickListener(this);
            } else {
                // Outside the domestic case, codes "08" and "03" are always dropped, and "05" is
                // also dropped when a station is set. For example, codes 01, 03, 05 and 08 with a
                // station set leave only 01.
                boolean hasStation = LocaleManager.getStation() != null;
                for (ChannelInfo ci : list) {
                    if (!ci.getCode().equals("08") && !ci.getCode().equals("03")){
                        if(hasStation){
                            if(!ci.getCode().equals("05")){
                                channels.add(ci);
                            }
                        } else {
                            channels.add(ci);
                        }
                    }
                }
                // The non-domestic branch uses a three-column grid backed by `CountrySaleAdapter`
                // instead of `ChannelGridAdapter`.
                homeChannelGV.setNumColumns(3);
                countrySaleAdapter = new CountrySaleAdapter(context, channels);
                homeChannelGV.setAdapter(countrySaleAdapter);
                homeChannelGV.setOnItemClickListener(this);
            }

            // Success is set only after the adapter is attached, so `showEmptyState` never sees a
            // half-built grid counted as loaded.
            isLoadChannelSuccess=true;
        }else{
            isLoadChannelSuccess=false;
            showEmptyState();
        }

    }

    /**
     * 频道或首页数据未加载成功时显示无数据提示
     */
    private void showEmptyState() {
        // Shows the no-data layout when either source has failed or has not finished yet. It never
        // hides the layout again by itself.
        if(!isLoadChannelSuccess||!isLoadHomeDataSuccess){
            noDataRootRL.setVisibility(View.VISIBLE);
            homeNotNetContentRL.setVisibility(View.GONE);
            homeContentLazySV.setVisibility(View.GONE);
        }
    }

    private boolean isDomesticCountry() {
        return LocaleManager.getCountryCode().equals("110");
    }


    /**
     * 加载首页的数据，包括顶部的滚动轮播图，顶部的三张广告位，
     * 热销专题
     */
    private void requestHomeData(){
		// Sends the language, a fixed flag of "3" and the version-list code as the query for the
		// topic list.
		String params = NetJson.getInstance().start().add("lc", LocaleManager.getLanguage())
				.add("flag", "3")
				.add("code", ServerUrls.androidVersionList)
				.end();

		Net.get(new NetGetRequest(ServerUrls.topicListUrl, params), new NetCallback() {
			@Override
			public void onResult(String result) {
				// The result is stored in the field as well, because `buildDots` reads the banner
				// count from `homeData` rather than from its argument.
				homeData = HomeJsonParser.parseAndroidHomeSections(result);
				if(homeData != null) {
                    isLoadHomeDataSuccess=true;
					showHomeData(homeData);
				} else {
					// A response that cannot be parsed goes through the same failure path as a
					// network error, so there is a single place that shows the empty state and
					// hides the overlay.
					onFailure(new HttpException(""), "");
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
                // After a failure, the empty state is shown and the top loading overlay is
                // stopped, since no data will replace it.
                isLoadHomeDataSuccess=false;
                showEmptyState();
                //加载失败，不用加载动画
                hideTopLoading();
			}
		});
	}

	/**
	 * 解析首页广告图成功后，将图片加载到相应的控件上
	 * @param data
	 */
	private void showHomeData(HomeData data) {
		// 显示顶部轮播图
        if (data.getBanners() != null && data.getBanners().size() == 5) {
            // This must run before the two wrap-around items are added. It counts the banners as
            // they stand, so five banners give five dots, not seven.
            buildDots();

            // With banners A..E, the list becomes E A B C D E A. Starting at index 1 shows A, and
            // the extra copies at each end let the carousel wrap seamlessly.
            BannerItem dummyFirst = data.getBanners().get(data.getBanners().size() - 1); // 最后一张在开头添加一张，最后添加第一张
            BannerItem dummyLast = data.getBanners().get(0);
            data.getBanners().add(0, dummyFirst);
            data.getBanners().add(dummyLast);
            // A new pager is built on every successful load, and the old one is dropped when the
            // container views are removed.
            bannerPager = new BannerPager(context, dotList);
            // 设置viewpage缓存页面数
            bannerPager.setOffscreenPageLimit(7);
            // At this point the list holds seven items, which matches the offscreen page limit of
            // 7, so every page stays in memory.
            bannerPager.setBanners(data.getBanners());
            bannerPager.startAutoScroll();

            // 设置默认显示的页面从第二页开始
            bannerPager.setCurrentItem(1); // 第一张为最后一张图
            //点击轮播图跳转商品详情
            bannerPager.setOnViewClickListener(new BannerPager.OnBannerClickListener() {
                @Override
                public void onViewClick(String url) {
                    if (StringUtils.isNotEmpty(url)) {
                        if (url.contains("tbStoreId=")&&(url.contains("&id="))) {
                            //处理点击事件
                            int storeEnd = url.indexOf("&", url.indexOf("tbStoreId="));
                            String storeId = url.substring((url.indexOf("tbStoreId=")), storeEnd == -1 ? url.length() : storeEnd);
                            if(StringUtils.isNotEmpty(storeId)){
                                storeId = storeId.replaceAll("tbStoreId=", "");
                            }
                            int idEnd = url.indexOf("&", url.indexOf("&id=") + 1);
                            String productId = url.substring((url.indexOf("&id=")), idEnd == -1 ? url.length() : idEnd);
                            if(StringUtils.isNotEmpty(productId)){
                                productId = productId.replaceAll("&id=", "");
                            }

                            if(StringUtils.isNotEmpty(storeId) && StringUtils.isNotEmpty(productId)){
                                Intent intent = new Intent(context, ProductActivity.class);
                                intent.putExtra("isGrab", false);
                                intent.putExtra("id", productId);
                                intent.putExtra("shopId", storeId);
                                startActivity(intent);
                            }
                        }
                    }

                }
            });
            // Removes any earlier pager or placeholder, so a refresh never stacks two carousels.
            topNewsContainer.removeAllViews(); // 清除加载数据
            topNewsContainer.addView(bannerPager);

        }

        /**
         * 顶部三张广告位数据解析
         */
        if (data.getTopAds() != null && data.getTopAds().size() == 3) {
            // Each ad's link is stored as the view tag, which `onClick` later splits to pick the
            // target screen.
            topImage1.setTag(data.getTopAds().get(0).link);
            ImageLoaderUtils.displayImage(
                    topImage1,
                    data.getTopAds().get(0).imageUrl,
                    ImageLoaderUtils.getWholeOptions(true,
                            R.drawable.default_image_320x320));
            topImage2.setTag(data.getTopAds().get(1).link);
            ImageLoaderUtils.displayImage(
                    topImage2,
                    data.getTopAds().get(1).imageUrl,
                    ImageLoaderUtils.getWholeOptions(true,
                            R.drawable.default_image_320x320));
            topImage3.setTag(data.getTopAds().get(2).link);
            ImageLoaderUtils.displayImage(
                    topImage3,
                    data.getTopAds().get(2).imageUrl,
                    ImageLoaderUtils.getWholeOptions(true,
                            R.drawable.default_image_320x320));
            // These ads use the fragment's `onClick` (a special-topic screen), not `pressListener`
            // (product detail).
            topImage1.setOnClickListener(this);
            topImage2.setOnClickListener(this);
            topImage3.setOnClickListener(this);
        }

        /**
         * 热销专题第一个广告数据解析
         */
        if (data.getThemeOneFirst() != null && data.getThemeOneSecond() != null && data.getThemeOneThird() != null
                && data.getThemeOneItems() != null && data.getThemeOneItems().size() == 3) {
            // Three single items followed by the three-item list give the six entries that
            // `MyHomeThemeOneADView` is bound with, in that order.
            ArrayList<BannerItem> list = new ArrayList<>();
            list.add(data.getThemeOneFirst());
            list.add(data.getThemeOneSecond());
            list.add(data.getThemeOneThird());
            list.addAll(data.getThemeOneItems());
            if (list.size() == 6)
                themeOneAdView.bindData(list, this);

        }

        /**
         * 第一张横幅广告解析
         */
        if (data.getLongImageOne() != null) {
            // 4.050633 equals 640 / 158, the same shape as the placeholder drawable used below.
            longImage1.setRatio(4.050633f);
            ImageLoaderUtils.displayImage(longImage1,
                    data.getLongImageOne().imageUrl,
                    ImageLoaderUtils.getWholeOptions(true,
                            R.drawable.default_image_640x158));
            longImage1.setTag(data.getLongImageOne().link);
            longImage1.setOnClickListener(this);
        }

        /**
         * 热销专题第二个广告数据解析
         */
        if (data.getThemeTwoTopItems() != null && data.getThemeTwoTopItems().size() == 3
                && data.getThemeTwoBottomItems() != null && data.getThemeTwoBottomItems().size() == 2) {
            // The three top items come first and the two bottom items last, giving the five
            // entries that the second theme view is bound with.
            ArrayList<BannerItem> list = new ArrayList<>();
            list.addAll(data.getThemeTwoTopItems());
            list.addAll(data.getThemeTwoBottomItems());
            if (list.size() == 5)
                themeTwoAdView.bindData(list, this);

        }

        if (data.getLongImageTwo() != null) {
            longImage2.setRatio(4.050633f);
            ImageLoaderUtils.displayImage(
                    longImage2,
                    data.getLongImageTwo().imageUrl,
                    ImageLoaderUtils.getWholeOptions(true,
                            R.drawable.default_image_640x158));
            longImage2.setTag(data.getLongImageTwo().link);
            longImage2.setOnClickListener(this);
        }

		// All four images must be present; with any other count the grid keeps whatever it showed
		// before.
		if (data.getGridItems() != null && data.getGridItems().size() == 4) {
			gridImage1.setRatio(0.76190476f); // 显示比例为 160 * 210
			gridImage2.setRatio(0.76190476f);
			gridImage3.setRatio(0.76190476f);
			gridImage4.setRatio(0.76190476f);
			ImageLoaderUtils.displayImage(gridImage1, data.getGridItems().get(0).imageUrl,
                    ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_160x210));
			ImageLoaderUtils.displayImage(gridImage2, data.getGridItems().get(1).imageUrl,
                    ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_160x210));
			ImageLoaderUtils.displayImage(gridImage3, data.getGridItems().get(2).imageUrl,
                    ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_160x210));
			ImageLoaderUtils.displayImage(gridImage4, data.getGridItems().get(3).imageUrl,
                    ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_160x210));

			gridImage1.setTag(data.getGridItems().get(0).link);
			gridImage2.setTag(data.getGridItems().get(1).link);
			gridImage3.setTag(data.getGridItems().get(2).link);
			gridImage4.setTag(data.getGridItems().get(3).link);

            // Grid images open product detail through the shared `pressListener`, which needs
            // "tbStoreId=" and "&id=" in the link.
            gridImage1.setOnClickListener(pressListener);
            gridImage2.setOnClickListener(pressListener);
            gridImage3.setOnClickListener(pressListener);
            gridImage4.setOnClickListener(pressListener);
		}

		// Re-enables the hot-ad lazy load for this home data, even if an earlier attempt failed.
		hotProductFailed = false;
		flag = true;

        // 滚动到底时加载并展开热门广告，滚动时展开或收起搜索框
        homeContentLazySV.setOnScrollListener(new LazyScrollView.OnPullDownListener() {
            @Override
            public void onPullDown() {
                onLazyLoad();
            }
        });
        // Scroll positions at or above the top count as top, so any overscroll also expands the
        // search bar.
        homeContentLazySV.setScrollViewListener(new LazyScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(LazyScrollView scrollView, int x, int y, int oldx, int oldy) {
                // 滚动头部搜索框显示与隐藏
                if (y <= 0) {
                    searchBar.expand();
                } else {
                    searchBar.collapse();
                }

            }
        });

        // Slides the hot-ad page away only while it is visible. Before the first pull-down the
        // animation is null and the tap does nothing.
        homeHotProductPageCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotProduct.getVisibility() == View.VISIBLE) {
                    if (slideOutAnimation != null) {
                        hotProduct.startAnimation(slideOutAnimation);
                    }
                }
            }
        });


        // Reached only after a successful parse; the failure callback hides the overlay on its
        // own.
        hideTopLoading();


	}


	/**
	 * Stops the frame animation before hiding its layout, so it does not keep running off screen.
	 */
	private void hideTopLoading() {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }

        homeLoadingRL.setVisibility(View.GONE);

    }



	/**
	 * 初始化点
	 */
	private void buildDots() {
		// Clears the old dots first, so that repeated loads do not add more indicators to the
		// container.
		dotsContainer.removeAllViews();
		dotList.clear();
		// The first dot starts with the highlighted drawable to match page 1, the first real
		// banner.
		for (int i = 0; i < homeData.getBanners().size(); i++) {
			View dot = new View(context);
			if (i == 0)
				dot.setBackgroundResource(R.drawable.vp_dot_h);
			else
				dot.setBackgroundResource(R.drawable.vp_dot);
			// Each dot is 15 by 15 pixels, with a 15-pixel gap on its right.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
			lp.setMargins(0, 0, 15, 0);
			dotsContainer.addView(dot, lp);
			dotList.add(dot);
		}
	}

	/**
	 * 延迟动态加载热门新闻，滚动初次加载
	 */
	private void onLazyLoad() {
		// After a failed request, pull-downs do nothing until a new home load resets
		// `hotProductFailed`.
		if(!hotProductFailed){
			if(flag){

				// Cleared before the request is sent, so further pull-downs while it is pending
				// only slide the page in rather than requesting again.
				flag = false;
				// Both animations must exist before the visibility check below and before the
				// refresh listener can use them.
				initSlideInAnimation();
				initSlideOutAnimation();
				// 设置下拉刷新监听，下拉时收起热门广告页
				hotProductLV.setonRefreshListener(new PullTopListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Clears any slide-in still running before starting the slide-out. The
						// refresh is then marked complete at once, because the pull only closes
						// the page.
						hotProduct.clearAnimation();
						if (slideOutAnimation != null) {
							hotProduct.startAnimation(slideOutAnimation);
						}
						hotProductLV.onRefreshComplete();
					}
				});
				// Runs only on the first pull-down for this home data. The page slides in straight
				// away while the spinner covers the pending request.
				loadHotProducts();
			}
			//展开热门广告页
			if (hotProduct.getVisibility() == View.GONE) {
				// Slides in only from GONE, so pulling again while the page is open or already
				// animating does nothing.
				if (slideInAnimation != null) {
					hotProduct.startAnimation(slideInAnimation);
				}
			}
		}
	}

	/**
	 * 加载热门广告数据
	 */
	private void loadHotProducts() {
		// The spinner covers the list until the request succeeds or fails.
		showLoadingSpinner();
		String params = NetJson.getInstance().start()
				.add("langCode", LocaleManager.getLanguage())
				.add("resolution", "160")
				.add("counts", "20")
				.add("forumCode", "HOME")
				.end();

		// Asks for 20 items at resolution 160 for the "HOME" forum, in the current language.
		Net.get(new NetGetRequest(ServerUrls.specFindByCodeUrl, params), new NetCallback() {

			@Override
			public void onResult(String result) {
				// An empty or unparsable result is routed to `onFailure`, which blocks further
				// loads until the next home refresh.
				newsList = HomeJsonParser.parseLinkItems(result);
				if (newsList != null && newsList.size() > 0) {
					topNewsAdapter = new HotAdAdapter(context, newsList);
					hotProductLV.setAdapter(topNewsAdapter);
					hotProductFailed = false;
					hideLoadingSpinner();
				} else {
					onFailure(new HttpException(""), "");
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String msg) {
				// The hot-ad page may already be open; only the spinner is removed, and the list
				// keeps its previous adapter, if any.
				hotProductFailed = true;
				hideLoadingSpinner();
			}
		});
	}

	private void showLoadingSpinner() {
		// Acts only when the spinner is hidden, so a second call does not restart an animation
		// that is already spinning.
		if (loadingView.getVisibility() == View.GONE) {
			loadingView.setVisibility(View.VISIBLE);
			if (loadingAnimation == null) {
				// The animation is loaded once and reused on later calls.
				loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
			}
			loadingView.startAnimation(loadingAnimation);
		}
	}
	
	/**
	 * Acts only when the spinner is visible, so hiding it twice is harmless.
	 */
	private void hideLoadingSpinner() {
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the carousel only if a five-banner load has created it.
		if(bannerPager != null) {
			bannerPager.startAutoScroll();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops auto-scrolling while the fragment is paused.
		if (bannerPager != null) {
			bannerPager.stopAutoScroll();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择采购通站点返回后跳转采购通
		if (requestCode == 1306 && resultCode == Activity.RESULT_OK) {
			// After returning from the worldwide-sale screen, the purchase screen opens only if a
			// region was chosen there.
			if (LocaleManager.getRegion() != null) {
				openPurchaseSale();
			}
		}
	}
	
	/**
	 * 跳转到采购通
	 */
	private void openPurchaseSale() {
		// The target screen is chosen from the region's country code: "110" or "1" open
		// `PurchaseSaleActivity`, and any other code opens `PurchaseSaleActivity2`.
		AreaInfo region = LocaleManager.getRegion();
		if (region != null) {
			if (region.getCountryCode().equals("110") || region.getCountryCode().equals("1")) {
				Intent intent = new Intent(context, PurchaseSaleActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, PurchaseSaleActivity2.class);
				startActivity(intent);
			}
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight onto `channels`, the same list the current adapter was built
        // from.
        ChannelInfo ci = channels.get(position);
        if (ci != null) {
            if (StringUtils.isNotEmpty(ci.getCode())) {
                Intent intent = new Intent();
                switch (ci.getCode()) {
                    case "01":
                        intent.setClass(context, WorldwideSaleActivity.class);
                        // Request code 1306 is the one `onActivityResult` checks before opening
                        // the purchase screen.
                        startActivityForResult(intent, 1306);
                        break;
                    case "04":
                    case "05":
                    case "06":
                    case "10":
                        Bundle otherBundle = new Bundle();
                        intent.setClass(context, ChannelOthersActivity.class);
                        otherBundle.putSerializable("channel", ci);
                        intent.putExtras(otherBundle);
                        // The result for request code 1005 is not handled in this fragment.
                        startActivityForResult(intent, 1005);
                        break;
                    case "-1":
                        if (LocaleManager.getStation() != null) {
                            // Copies the station into the region first, because `openPurchaseSale`
                            // reads the region. Without a station, the tap does nothing.
                            LocaleManager.setRegion(LocaleManager.getStation());
                            openPurchaseSale();
                        }
                        break;
                    case "08":
                        Bundle clubBundle = new Bundle();
                        intent.setClass(context, ChannelClubBaseActivity.class);
                        clubBundle.putSerializable("channel", ci);
                        intent.putExtras(clubBundle);
                        startActivity(intent);
                        break;
                    case "09":
                        Bundle exhibitionBundle = new Bundle();
                        intent.setClass(context, ChannelExhibitionActivity.class);
                        exhibitionBundle.putSerializable("channel", ci);
                        intent.putExtras(exhibitionBundle);
                        startActivity(intent);
                        break;
                }
            }
        }
    }

    private void initSlideOutAnimation() {
		if (slideOutAnimation == null) {
			// Moves the page from its own position down by its full height in 400 ms, which ends
			// with the page off screen at the bottom.
			slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
			slideOutAnimation.setDuration(400);
			slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The content and the search title are restored when the slide starts, so they
					// are already in place as the hot-ad page moves away.
					if (homeContentLazySV.getVisibility() == View.GONE) {
						homeContentLazySV.setVisibility(View.VISIBLE);
					}
					if (searchTitleLayout.getVisibility() == View.GONE) {
						searchTitleLayout.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The page is hidden only at the end, so the whole slide-out is visible to the
					// user.
					hotProduct.setVisibility(View.GONE);
					hotProduct.clearAnimation();
				}
			});
		}
	}

	private void initSlideInAnimation() {
		if (slideInAnimation == null) {
			// Moves the page from one full height below its position up to its place in 400 ms,
			// the reverse of the slide-out.
			slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			slideInAnimation.setDuration(400);
			slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The page must be visible when the slide starts, or the slide-in would not be
					// seen.
					hotProduct.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The content and the search title are hidden only after the page fully covers
					// them, which avoids a blank frame during the slide.
					if (homeContentLazySV.getVisibility() == View.VISIBLE) {
						homeContentLazySV.setVisibility(View.GONE);
					}
					if (searchTitleLayout.getVisibility() == View.VISIBLE) {
						searchTitleLayout.setVisibility(View.GONE);
					}
					hotProduct.clearAnimation();
				}
			});
		}
	}


}
