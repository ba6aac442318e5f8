/*
 * Builds a region-specific purchase home page. On creation it reads the selected region from
 * LocaleManager and sets the title and bottom bar. When the network is up and the region id is "1"
 * or "110", it turns every cached category into a CategoryAdItem and fires one product search per
 * category. The shared pendingRequests counter rises per search and falls on each reply or
 * failure; at zero, categories with at least four products fill the ListView. Separately, a banner
 * request fills a header holding the banner group and the channel grid, and headerAdded makes sure
 * the header enters the list once, whichever path finishes first.
 */
package com.dramelor.section.purchase_sale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.search.SearchActivity;
import com.dramelor.search.model.ProductDetail;
import com.dramelor.search.model.SearchRequest;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.search.product.ProductsListActivity;
import com.dramelor.search.specialtopic.CostumeSpecialTopicActivity;
import com.dramelor.search.specialtopic.MostCategorySpecialTopicActivity;
import com.dramelor.section.category.b.CategoryItem;
import com.dramelor.section.channel.activity.ChannelExhibitionActivity;
import com.dramelor.section.channel.activity.InvestmentToJoinProductsListActivity;
import com.dramelor.section.channel.activity.WorldwideSaleActivity;
import com.dramelor.section.home.HomeJsonParser;
import com.dramelor.section.home.adapter.CategoryAdAdapter;
import com.dramelor.section.home.model.AreaInfo;
import com.dramelor.section.home.model.CategoryAdItem;
import com.dramelor.section.purchase_sale.activity.IntroductionAvtivity;
import com.dramelor.section.purchase_sale.adapter.GridChannelAdapter;
import com.dramelor.view.MyGridView;
import com.dramelor.view.MyXXWorldSaleGroupView;
import com.dramelor.view.vo.BannerGroup;
import com.dramelor.view.vo.ChannelInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;

/**
 * 按地区显示的采购首页。
 * 先加载分类，再按分类搜索产品，只显示产品数不少于4的分类。
 */
public class PurchaseSaleActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.purchaseSale_LV)
    private ListView listView;

    @ViewInject(viewId = R.id.purchaseSale_NotNetContentRL)
    private RelativeLayout notNetContentLayout;

    @ViewInject(viewId = R.id.purchaseSale_TryNoNetBtn)
    private TextView tryNoNetButton;

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;

    @ViewInject(viewId = R.id.xxhome_bottom_tv_center)
    private TextView centerTextView;

    @ViewInject(viewId = R.id.xxhome_bottom_tv_center_ll)
    private LinearLayout centerLayout;

    @ViewInject(viewId = R.id.noDataRootRL)
    private RelativeLayout noDataLayout;

    @ViewInject(viewId = R.id.progress)
    private ProgressBar progressBar;

    /**
     * Banner groups parsed from the head request and bound into worldSaleGroupView; stays null
     * when parsing returns nothing.
     */
    private BannerGroup headData;
    private MyXXWorldSaleGroupView worldSaleGroupView;
    private MyGridView channelGridView;
    private List<CategoryAdItem> productList;
    /**
     * Subset of productList whose searches returned at least four products; this is the list
     * handed to productAdapter.
     */
    private ArrayList<CategoryAdItem> filteredProductList;
    /**
     * Grid entries: for non-Chinese languages a "-2" introduction entry is added first in
     * initialize, then filterHeaderChannels appends the matching top channels.
     */
    private List<ChannelInfo> channelList;
    private CategoryAdAdapter productAdapter;
    private View headerView;
    private AreaInfo homeConfig;
    /**
     * One SearchRequest reused by every category search; searchProduct overwrites the per-category
     * fields and serializes it before the next search changes it.
     */
    private SearchRequest searchParams;
    private boolean isChinese;
    /**
     * Category searches still unanswered; each reply or failure decrements it, and
     * showProductResults runs when it reaches 0.
     */
    private int pendingRequests = 0;
    /**
     * Guards listView.addHeaderView, which both requestHeadData and showProductResults may reach,
     * so the header is added at most once per inflated headerView.
     */
    private boolean headerAdded = false;
    /**
     * When true, finish() clears the stored region; onActivityResult sets it to false so a newly
     * chosen region survives the page being replaced.
     */
    private boolean cleanupOnFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_sale);
        initialize();
    }

    private void initialize() {
        // Injection has to run before any annotated view field is touched below.
        InjectUtil.injectView(this);
        initHandler(this);
        homeConfig = LocaleManager.getRegion();
        // Without a region nothing can be loaded, so the page shows a toast and closes;
        // cleanupOnFinish is still true, so finish() also clears the region.
        if (homeConfig != null) {
            cleanupOnFinish = true;
            // 国家/地区名
            String countryName = homeConfig.getCountryName();
            if (StringUtils.isNotEmpty(countryName)) {
                toolbar.setTitle(UIUtils.getString(R.string.sale) + countryName);
            } else {
                toolbar.setTitle("");
            }
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            String centerHint;
            if (homeConfig.isContinent()) {
                centerHint = UIUtils.getString(R.string.continent_briefs);
            } else {
                centerHint = UIUtils.getString(R.string.country_briefs);
            }
            channelList = new ArrayList<>();
            // The language decides where the introduction link lives: Chinese shows it as the
            // bottom-bar center button, other languages get a "-2" grid entry that
            // setupChannelList opens, and the center button is hidden.
            isChinese = LocaleManager.getLanguage().equals("zh_CN")
                    || LocaleManager.getLanguage().equals("zh_TW");
            if (isChinese) {
                // 国家/地区简介（中文版）
                centerTextView.setText(centerHint);
                centerLayout.setVisibility(View.VISIBLE);
            } else {
                // 国家/地区简介（其他语言）
                channelList.add(new ChannelInfo("-2", centerHint));
                centerLayout.setVisibility(View.GONE);
            }
            // 重新刷新
            tryNoNetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkNetworkAndLoad();
                }
            });
            checkNetworkAndLoad();
        } else {
            ToastUtils.showMyToast(R.string.load_data_fail_server_error);
            finish();
        }
    }

    private void checkNetworkAndLoad() {
        // Offline, the no-network panel replaces both the list and the no-data view; online, the
        // progress bar shows until results or the no-data view appear.
        if (SystemUtils.isConnectNet(this)) {
            progressBar.setVisibility(View.VISIBLE);
            notNetContentLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            loadProductsWhenReady();
        } else {
            notNetContentLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    // 只有国家编号为1或110时才加载分类产品
    private void loadProductsWhenReady() {
        String countryId = homeConfig.getCountryId();
        // An empty or other country id goes straight to the no-data view. Cached categories are
        // used at once; otherwise MyApplication loads them and calls back into buildProductList.
        if (StringUtils.isNotEmpty(countryId) && (countryId.equals("1") || countryId.equals("110"))) {
            // Categories already loaded — skip the async callback entirely
            if (MyApplication.getInstance().isCategoryLoaded()) {
                buildProductList();
            } else {
                MyApplication.getInstance().loadCategories(new MyApplication.VoidCallback() {
                    @Override
                    public void onDone() {
                        buildProductList();
                    }
                });
            }
        } else {
            showNoData();
        }
    }

    private void buildProductList() {
        // Each category becomes a CategoryAdItem carrying its name and, as category id, the value
        // returned by getIconUrl; searchProduct later sends that id. A null or empty category list
        // shows the no-data view.
        List<CategoryItem> categories = MyApplication.getInstance().getCategories();
        if (categories != null && categories.size() > 0) {
            // Inflating first means headerView already exists when showProductResults tries to add
            // it.
            inflateHeader();  // inflate header + top channels (does not go into list yet)
            if (productList == null) {
                productList = new ArrayList<>();
            }
            for (CategoryItem category : categories) {
                CategoryAdItem adItem = new CategoryAdItem();
                adItem.setName(category.getName());
                adItem.setCategoryId(category.getIconUrl());
                productList.add(adItem);
            }
            searchAllProducts();
        } else {
            showNoData();
        }
    }

    // 首页头部：广告与频道入口
    private void inflateHeader() {
        // A freshly inflated header is not in the list yet, so the guard is reset.
        headerAdded = false;
        headerView = View.inflate(this, R.layout.xx_home_head, null);
        worldSaleGroupView = (MyXXWorldSaleGroupView) headerView.findViewById(R.id.xxHomeTopMV);
        channelGridView = (MyGridView) headerView.findViewById(R.id.xxHomeChannelGV);
        filterHeaderChannels();
        requestHeadData();
    }

    // 只保留编号为09、04、06、05、10的频道
    private void filterHeaderChannels() {
        // Example: top channels coded "01", "04", "09" add only "04" and "09", in that order;
        // entries with empty codes are skipped.
        List<ChannelInfo> topCategories = MyApplication.getInstance().getTopCategories();
        if (topCategories != null && topCategories.size() > 0) {
            for (ChannelInfo channel : topCategories) {
                String code = channel.getCode();
                if (StringUtils.isNotEmpty(code)) {
                    if (code.equals("09") || code.equals("04") || code.equals("06")
                            || code.equals("05") || code.equals("10")) {
                        channelList.add(channel);
                    }
                }
            }
        }
    }

    // 每个分类搜索一次，全部返回后再显示结果
    private void searchAllProducts() {
        // With three categories the counter climbs to 3 as the searches are sent, and the third
        // reply or failure brings it back to 0.
        pendingRequests = 0;
        for (int i = 0; i < productList.size(); i++) {
            pendingRequests++;
            searchProduct(productList.get(i));
        }
    }

    // 首页头部 -- 广告部分
    private void requestHeadData() {
        // Request parameters are language, flag "3" and a fixed comma-separated list of code
        // values.
        String params = NetJson.getInstance().start()
                .add("lc", LocaleManager.getLanguage())
                .add("flag", "3")
                .add("code", "Android_110_1_1,Android_110_1_2,Android_110_2")
                .end();
        Net.get(new NetGetRequest(ServerUrls.topicListUrl, params), new NetCallback() {
            @Override
            public void onResult(String json) {
                // A null parse result is routed to onFailure, which hides the banner view instead
                // of binding it.
                headData = HomeJsonParser.parseBannerGroups(json);
                if (headData != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The grid is shown only when channelList has entries: 5 columns for
                            // Chinese, 3 otherwise.
                            if (channelList != null && channelList.size() > 0) {
                                channelGridView.setVisibility(View.VISIBLE);
                                // 中文5列，其他3列
                                if (isChinese) {
                                    channelGridView.setNumColumns(5);
                                } else {
                                    channelGridView.setNumColumns(3);
                                }
                                setupChannelList();
                            } else {
                                channelGridView.setVisibility(View.GONE);
                            }
                            if (worldSaleGroupView.getVisibility() == View.GONE) {
                                worldSaleGroupView.setVisibility(View.VISIBLE);
                            }
                            worldSaleGroupView.bindData(headData, PurchaseSaleActivity.this);
                            // If showProductResults already set the adapter before the banners
                            // arrived, the header is added here and notifyDataSetChanged makes the
                            // list redraw with it.
                            if (!headerAdded) {
                                listView.addHeaderView(headerView);
                                headerAdded = true;
                                if (productAdapter != null) {
                                    productAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                } else {
                    onFailure(new com.lidroid.xutils.exception.HttpException(""), "");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the banner view is hidden; the header itself can still be added
                        // later by showProductResults.
                        worldSaleGroupView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    // 频道入口网格
    private void setupChannelList() {
        channelGridView.setAdapter(new GridChannelAdapter(this, channelList));
        // Clicks index channelList by position, the same list given to the adapter, so positions
        // line up.
        channelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                ChannelInfo channelInfo = channelList.get(position);
                if (channelInfo != null && StringUtils.isNotEmpty(channelInfo.getCode())) {
                    // Codes "04", "06" and "10" open ProductsListActivity with channel "4", "6" or
                    // "10" (no leading zero). "09" passes a new ChannelInfo to the exhibition
                    // page, "05" opens the investment list, "-2" opens the introduction, and any
                    // other code does nothing.
                    switch (channelInfo.getCode()) {
                        case "09": // 展会
                            intent = new Intent(PurchaseSaleActivity.this, ChannelExhibitionActivity.class);
                            intent.putExtra("from", "XXHomeFragment");
                            intent.putExtra("channel", new ChannelInfo("09", UIUtils.getString(R.string.channel_btn08)));
                            startActivity(intent);
                            break;
                        case "04":
                            intent = new Intent(PurchaseSaleActivity.this, ProductsListActivity.class);
                            intent.putExtra("from", "XXHomeFragment");
                            intent.putExtra("channel", "4");
                            startActivity(intent);
                            break;
                        case "06":
                            intent = new Intent(PurchaseSaleActivity.this, ProductsListActivity.class);
                            intent.putExtra("from", "XXHomeFragment");
                            intent.putExtra("channel", "6");
                            startActivity(intent);
                            break;
                        case "10":
                            intent = new Intent(PurchaseSaleActivity.this, ProductsListActivity.class);
                            intent.putExtra("from", "XXHomeFragment");
                            intent.putExtra("channel", "10");
                            startActivity(intent);
                            break;
                        case "05": // 投资合作
                            intent = new Intent(PurchaseSaleActivity.this, InvestmentToJoinProductsListActivity.class);
                            intent.putExtra("from", "XXHomeFragment");
                            startActivity(intent);
                            break;
                        case "-2": // 国家/地区简介（其他语言）
                            intent = new Intent(PurchaseSaleActivity.this, IntroductionAvtivity.class);
                            startActivity(intent);
                            break;
                    }
                }
            }
        });
    }

    private void searchProduct(CategoryAdItem item) {
        if (searchParams == null) {
            initSearchParams();
        }
        searchParams.categoryId = item.getCategoryId();
        searchParams.searchMode = 1;
        searchParams.searchItem = "Product";
        searchParams.pageSize = 4;
        // The continent id is parsed from its string form on every search; country fields are set
        // only for a non-continent region with a country id.
        searchParams.continentId = Integer.parseInt(homeConfig.getContinentId());
        // 国家/地区
        if (!homeConfig.isContinent() && StringUtils.isNotEmpty(homeConfig.getCountryId())) {
            // 这些编号按国家110下的省份搜索
            if (homeConfig.getCountryId().equals("11071")
                    || homeConfig.getCountryId().equals("11081")
                    || homeConfig.getCountryId().equals("11082")) {
                searchParams.countryId = 110;
                searchParams.provinceId = Integer.parseInt(homeConfig.getCountryId());
            } else {
                searchParams.countryId = Integer.parseInt(homeConfig.getCountryId());
            }
        }
        // The serialized request is encrypted into the POST body by buildJsonParams.
        RequestParams params = buildJsonParams(searchParams.toParams());
        Net.post(new NetPostRequest("http://search2.shop.example:8888/search/search", params),
                new NetCallback() {
                    @Override
                    public void onResult(String json) {
                        try {
                            List<ProductDetail> productDetailList = SearchJsonParser.parseSearchItems(json);
                            // A null result leaves the item without products, but the search still
                            // counts as answered.
                            if (productDetailList != null) {
                                item.setProducts(productDetailList);
                            }
                            pendingRequests--;
                            checkAllDone();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new HttpException(), "解析 异常！");
                        }
                    }

                    private void checkAllDone() {
                        // Only the reply that brings the counter to 0 triggers the results
                        // display.
                        if (pendingRequests == 0) {
                            showProductResults();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        pendingRequests--;
                        checkAllDone();
                    }
                }, false, true);
    }

    private void showProductResults() {
        // Example: replies with 5, 3 and 4 products keep the first and third categories. Failed
        // searches leave products null and drop out, and if nothing qualifies the no-data view is
        // shown.
        if (productList != null && productList.size() > 0) {
            filteredProductList = new ArrayList<>();
            for (CategoryAdItem item : productList) {
                if (item.getProducts() != null && item.getProducts().size() >= 4) {
                    filteredProductList.add(item);
                }
            }
            if (filteredProductList.size() > 0) {
                // Reached from network callbacks, so the view work is posted through handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        productAdapter = new CategoryAdAdapter(PurchaseSaleActivity.this, filteredProductList);
                        // 加载header以及adapter
                        if (!headerAdded && headerView != null) {
                            listView.addHeaderView(headerView);
                            headerAdded = true;
                        }
                        listView.setAdapter(productAdapter);
                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                showNoData();
            }
        } else {
            showNoData();
        }
    }

    private void showNoData() {
        // Posted through handler like the other UI changes, because it is called both from loading
        // steps and from network callbacks.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initSearchParams() {
        // Fields shared by every search are set once here: user, language, client IP, first page,
        // channel "-1", sort mode 1, first value 0. searchProduct fills the per-category fields.
        searchParams = new SearchRequest();
        searchParams.userId = LocaleManager.getUserIdString();
        searchParams.language = LocaleManager.getLanguage();
        searchParams.clientIp = SystemUtils.getLocalIpAddress();
        searchParams.currPage = 1;
        searchParams.sortItem = null;
        searchParams.channel = "-1";
        searchParams.sortMode = 1;
        searchParams.firstValueNum = 0;
    }

    private RequestParams buildJsonParams(String jsonStr) {
        RequestParams params = new RequestParams();
        // The JSON is encrypted and sent as a text/json body; if encryption or entity creation
        // throws, the trace is printed and params is returned without a body.
        try {
            String encryptedData = ParamEncryptor.encrypt(jsonStr);
            StringEntity entity = new StringEntity(encryptedData);
            entity.setContentType("text/json");
            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar up arrow closes the page, which also clears the region through finish().
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * 底部左侧按钮：品目
     */
    public void xxHomeBottomLeft(View view) {
        startActivity(new Intent(this, XXCategoryActivity.class));
    }

    /**
     * 底部中央按钮：简介
     */
    public void xxHomeBottomCenter(View view) {
        startActivity(new Intent(this, IntroductionAvtivity.class));
    }

    /**
     * 底部右侧按钮：选择区域
     */
    public void xxHomeBottomRight(View view) {
        Intent intent = new Intent(this, WorldwideSaleActivity.class);
        // Request code 500 is what onActivityResult checks for.
        startActivityForResult(intent, 500);
    }

    /**
     * 顶部搜索按钮：普通搜索功能
     */
    public void xxHomeTopSearch(View view) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    /**
     * 选择地区返回RESULT_OK后，若有地区信息则按国家重新打开对应页面，否则关闭本页
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // cleanupOnFinish is set to false before finish() so the region just chosen is not
        // cleared. Ids "110" or "1" reopen this page; any other id opens PurchaseSaleActivity2.
        if (requestCode == 500 && resultCode == RESULT_OK) {
            AreaInfo info = LocaleManager.getRegion();
            if (info != null) {
                cleanupOnFinish = false;
                finish();
                if (info.getCountryId().equals("110") || info.getCountryId().equals("1")) {
                    startActivity(new Intent(this, PurchaseSaleActivity.class));
                } else {
                    startActivity(new Intent(this, PurchaseSaleActivity2.class));
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tags look like "a=10&b=2": split on "&" gives two parts, the first splits on "=" into
        // "a" and "10", and "10" opens CostumeSpecialTopicActivity. "a=7&b=2" opens
        // MostCategorySpecialTopicActivity. A tag with no "&" or no "=" in its first part does
        // nothing.
        String remark = (String) view.getTag();
        if (remark != null) {
            String[] remarks = remark.split("&");
            String[] parts = remarks[0].split("=");
            if (remarks.length >= 2 && parts.length >= 2) {
                String topicIds = parts[1];
                Intent intent = new Intent();
                if (topicIds != null && topicIds.equals("10")) {
                    intent.setClass(this, CostumeSpecialTopicActivity.class);
                } else {
                    intent.setClass(this, MostCategorySpecialTopicActivity.class);
                }
                intent.putExtra("remark", remark);
                startActivity(intent);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closing normally clears the stored region; only a region change in onActivityResult
        // keeps it.
        if (cleanupOnFinish) {
            LocaleManager.clearRegion();
        }
    }
}
