/*
 * Shows a paged product search as a list or a two-column grid, filled from an encrypted POST to a
 * search service. The "from" extra decides how prepareParams fills the shared SearchRequest: a
 * keyword search, a category, or the home region. Each load runs prepareParams and then
 * requestProducts, whose callback appends to or replaces the shared products list and then calls
 * showProducts or showEmpty. Sort buttons, the region picker result and pull-to-refresh reset
 * pageIndex to 1 and clear the list, while reaching the bottom increments pageIndex and appends.
 * Both adapters share the one products list, so switching mode swaps the layout manager and
 * adapter without reloading.
 */
package com.dramelor.section.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.datebase.address.AddressInfo;
import com.dramelor.search.model.ProductDetail;
import com.dramelor.search.model.SearchRequest;
import com.dramelor.search.product.RegionBelongActivity;
import com.dramelor.section.channel.adapter.ProductGridAdapter;
import com.dramelor.section.channel.adapter.ProductListAdapter;
import com.dramelor.section.channel.parser.ProductParser;
import com.dramelor.section.home.model.AreaInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public class InvestmentToJoinProductsListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Set from getIntent in setupViews and read later by initView and prepareParams, so setupViews
     * must run before either of them.
     */
    private Intent intent;
    /**
     * Request code for the region picker; onActivityResult handles only results that carry it.
     */
    private int regionRequestCode = 1000;
    @ViewInject(viewId = com.dramelor.R.id.ITJ_product_list_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.ITJ_product_list_toolbar_TV)
    private TextView titleText;
    @ViewInject(viewId = R.id.ITJ_product_list_toolbar_rightPic_RL)
    private RelativeLayout rightPicLayout;
    @ViewInject(viewId = R.id.ITJ_product_list_toolbar_rightPic_IV)
    private ImageView rightPicView;
    @ViewInject(viewId = R.id.ITJ_searchProductsRV)
    private RecyclerView productList;

    /**
     * Both layout managers are created lazily and kept, so toggling modes reuses them and
     * onScrolled can cast whichever one matches isListMode.
     */
    private RecyclerView.LayoutManager linearLayoutManager;
    private RecyclerView.LayoutManager gridLayoutManager;
    private ProductListAdapter listAdapter;
    private ProductGridAdapter gridAdapter;
    @ViewInject(viewId = R.id.ITJ_productsListFilterTitleTV_1)
    private TextView filterTitle1;
    @ViewInject(viewId = R.id.ITJ_productsListFilterTitleTV_2)
    private TextView filterTitle2;
    @ViewInject(viewId = R.id.ITJ_productsListFilterTitleTV_3)
    private TextView filterTitle3;
    @ViewInject(viewId = R.id.ITJ_searchProductsRefreshL)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(viewId = R.id.findNoDataRL)
    private RelativeLayout noDataLayout;
    @ViewInject(viewId = R.id.findNoDataTV)
    private TextView noDataText;

    /**
     * Single list shared by both adapters and both item click handlers; it is cleared on a fresh
     * load and appended to on paging.
     */
    private List<ProductDetail> products;
    /**
     * Set once the source is the search screen; it decides whether a title tap opens a new search
     * screen.
     */
    private boolean fromSearch = false;
    private boolean isListMode = true;
    // 来源页面
    private String fromSource;
    // 排序字段
    private String sortField = null;
    // 排序方式
    private int sortType = 1;
    // 当前的页码
    private int pageIndex = 1;
    // 是否有请求正在进行
    private boolean loadingPage = false;
    // 搜索的实体
    private SearchRequest searchParams;
    // 国家区域实体
    private AddressInfo regionSelection = new AddressInfo();
    // 分类名称
    private String categoryName;
    /**
     * Region filters where -1 means none; applyRegionFilter sets at most one of them, and
     * initSearchParams copies all four into every request.
     */
    private Integer provinceFilter = -1;
    private Integer continentFilter = -1;
    private Integer countryFilter = -1;
    private Integer cityFilter = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.investment_to_join_products_list_activity);
        initView();
    }

    private void initView() {
        // Views must be injected before setupViews touches them.
        InjectUtil.injectView(this);
        setupViews();
        products = new ArrayList<>();

        // Without a non-empty "from" extra no first request is made, and the screen stays empty
        // until a filter, refresh or scroll triggers one.
        fromSource = intent.getStringExtra("from");
        if (StringUtils.isNotEmpty(fromSource)) {
            prepareParams();
            requestProducts(false);
        }
    }

    private void setupViews() {
        regionSelection.setLevel(-1);
        intent = getIntent();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        filterTitle1.setOnClickListener(this);
        filterTitle2.setOnClickListener(this);
        filterTitle3.setOnClickListener(this);
        titleText.setOnClickListener(this);
        rightPicLayout.setOnClickListener(this);
        productList.setHasFixedSize(true);
        updateLayoutManager();
        productList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 只有列表在顶部时才允许下拉刷新
                if (isListMode) {
                    // Casts the cached manager for the current mode; updateLayoutManager
                    // guarantees that this manager exists and is the attached one.
                    int position = ((LinearLayoutManager) linearLayoutManager).findFirstCompletelyVisibleItemPosition();
                    refreshLayout.setEnabled(position == 0);
                } else {
                    int position = ((GridLayoutManager) gridLayoutManager).findFirstCompletelyVisibleItemPosition();
                    refreshLayout.setEnabled(position == 0);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (isListMode) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Pages only when scrolling stops with the last item fully visible;
                    // loadNextPage drops the call if a request is still running.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                            layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        loadNextPage();
                    }
                } else {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                            layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                        loadNextPage();
                    }
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.blue_drak);
        // Pull-to-refresh reloads page 1 and replaces the list. It runs even while a page load is
        // pending; the pageIndex check in requestProducts' callbacks keeps the older response from
        // rolling the page back.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                prepareParams();
                requestProducts(true);
            }
        });
    }

    /**
     * 列表滑动到底部，加载下一页
     */
    private void loadNextPage() {
        // loadingPage stays true from requestProducts until either callback runs, so repeated
        // bottom hits while waiting produce only one request.
        if (loadingPage) {
            return;
        }
        // Incremented before the request is sent; requestProducts steps it back if that page comes
        // back empty or fails.
        pageIndex += 1;
        prepareParams();
        requestProducts(false);
    }

    /**
     * Attaches the layout manager matching isListMode, creating it on first use; the grid has two
     * columns.
     */
    private void updateLayoutManager() {
        if (isListMode) {
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(this); //创建线性布局
            }
            productList.setLayoutManager(linearLayoutManager);
        } else {
            if (gridLayoutManager == null) {
                gridLayoutManager = new GridLayoutManager(this, 2); //创建网格布局
            }
            productList.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * 初始化搜索需要的参数
     */
    private void prepareParams() {
        // Common fields are reset first and the branch below then overrides them per source, so
        // every request is rebuilt from the current sort, page and filter state.
        initSearchParams();
        if (StringUtils.isNotEmpty(fromSource)) {
            // 从搜索跳转过来
            if (fromSource.equals("InvestmentToJoinSearchActivity")) {
                fromSearch = true;
                String searchItem = intent.getStringExtra("SearchItem");
                String keyword = intent.getStringExtra("keyword");
                // Category "0" with searchMode 2 sends the typed keyword together with the
                // SearchItem passed by the search screen.
                searchParams.categoryId = "0";
                searchParams.searchMode = 2;
                searchParams.searchItem = searchItem;
                searchParams.searchStr = keyword;
                titleText.setText(keyword);
            }
            // 从频道跳转过来
            else if (fromSource.equals("ChannelOthersActivity")) {
                String categoryId = intent.getStringExtra("ctgId");
                categoryName = intent.getStringExtra("ctgName");
                searchParams.categoryId = categoryId;
                searchParams.searchMode = 1;
                searchParams.searchItem = "League";
                searchParams.searchStr = "";
                titleText.setText(categoryName);
            }
            // 从首页跳转过来
            else if (fromSource.equals("XXHomeFragment")) {
                searchParams.channel = "-1";
                searchParams.searchMode = 2;
                // For the home source the stored region's continent, and for a region that is not
                // "all" its country as well, replace the filter values initSearchParams just set;
                // Integer.parseInt needs these ids to be numeric text.
                AreaInfo area = LocaleManager.getRegion();
                if (area != null && StringUtils.isNotEmpty(area.getContinentId())) {
                    searchParams.continentId = Integer.parseInt(area.getContinentId());
                    if (!area.isAllArea() && StringUtils.isNotEmpty(area.getCountryId())) {
                        searchParams.countryId = Integer.parseInt(area.getCountryId());
                    }
                }
                searchParams.searchItem = "League";
                titleText.setText("");
            }
        }
    }

    /**
     * The request object is created once and reused, and the fields below are overwritten on each
     * call.
     */
    private void initSearchParams() {
        if (searchParams == null) {
            searchParams = new SearchRequest();
        }
        searchParams.userId = LocaleManager.getUserIdString();
        searchParams.language = LocaleManager.getLanguage();
        searchParams.clientIp = SystemUtils.getLocalIpAddress();
        // Pages hold 20 items; currPage takes the current pageIndex.
        searchParams.pageSize = 20;
        searchParams.currPage = pageIndex;
        searchParams.sortItem = sortField;
        searchParams.sortMode = sortType;
        searchParams.channel = "-1";
        searchParams.countryId = countryFilter;
        searchParams.continentId = continentFilter;
        searchParams.provinceId = provinceFilter;
        searchParams.cityId = cityFilter;
        searchParams.firstValueNum = 0;
    }

    /**
     * 请求接口
     */
    private void requestProducts(final boolean clear) {
        String url = "http://search2.marketplace.example:8888/search/search";
        // The SearchRequest is serialized with toParams and encrypted in buildRequestParams before
        // it becomes the body.
        NetPostRequest netRequest = new NetPostRequest(url, buildRequestParams(searchParams.toParams()));
        // Captured so both callbacks know which page this response belongs to, even if pageIndex
        // has moved on since.
        final int requestedPage = pageIndex;
        loadingPage = true;

        // The spinner is switched on through post so that it runs after the current layout pass,
        // which covers the first call made from onCreate; showProducts and showEmpty switch it
        // off.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        Net.post(netRequest, new NetCallback() {
            @Override
            public void onResult(String result) {
                loadingPage = false;
                try {
                    List<ProductDetail> list = ProductParser.parse(result);
                    // A clearing load empties the list only when its response arrives, so the old
                    // items stay visible until then.
                    if (clear) {
                        products.clear();
                    }
                    if (list != null && list.size() > 0) {
                        products.addAll(list);
                        showProducts();
                    } else {
                        // An empty later page steps pageIndex back so the next scroll retries it:
                        // asking for page 3 and getting nothing leaves pageIndex at 2. The
                        // rollback is skipped when a refresh or filter has reset the page in the
                        // meantime, because pageIndex then no longer equals requestedPage.
                        if (!clear && requestedPage > 1 && pageIndex == requestedPage) {
                            pageIndex = requestedPage - 1;
                        }
                        showEmpty();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error is handled like a network failure, with the same rollback and
                    // empty-state display.
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                loadingPage = false;
                if (!clear && requestedPage > 1 && pageIndex == requestedPage) {
                    pageIndex = requestedPage - 1;
                }
                showEmpty();
            }
        }, false, true);
    }

    /**
     * 创建请求参数
     */
    private RequestParams buildRequestParams(String params) {
        // If encryption or entity creation throws, the exception is printed and the params are
        // returned with no body.
        RequestParams requestParams = new RequestParams();
        try {
            // The whole parameter string is encrypted and sent as a text/json body.
            String encryptParams = ParamEncryptor.encrypt(params);
            StringEntity paramsEntity = new StringEntity(encryptParams);
            paramsEntity.setContentType("text/json");
            requestParams.setBodyEntity(paramsEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    /**
     * 打开商品详情
     */
    private void openProductDetail(String minOrder, String priceUnit, boolean isGrab) {
        // The item's minOrder is sent as "id" and its priceUnit as "shopId"; isGrab is true when
        // the item's createTime is "0".
        Intent intent = new Intent(this, InvestmentProductActivity.class);
        intent.putExtra("isGrab", isGrab);
        intent.putExtra("id", minOrder);
        intent.putExtra("shopId", priceUnit);
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned data for this code is applied; the picker sends a level, a region id and a
        // display name.
        if (requestCode == regionRequestCode && data != null) {
            int currentLevel = data.getIntExtra("currentLevel", -1);
            String regionId = data.getStringExtra("id");
            String areaName = data.getStringExtra("area");
            regionSelection.setLevel(currentLevel);
            // The region id goes into the name field and the display name into the code field, and
            // applyRegionFilter parses the name back to an integer. When no display name comes
            // back, the label keeps the previous code.
            regionSelection.setName(regionId);
            if (StringUtils.isNotEmpty(areaName)) {
                regionSelection.setCode(areaName);
            }
            filterTitle3.setText(regionSelection.getCode());
            applyRegionFilter();
        }
    }

    /**
     * 应用客户端区域的选择
     */
    private void applyRegionFilter() {
        // Level -1 is the initial "no region" value set in setupViews, so nothing reloads until a
        // real level arrives.
        if (regionSelection.getLevel() != -1) {
            filterTitle1.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
            // 初始化
            provinceFilter = -1;
            continentFilter = -1;
            countryFilter = -1;
            cityFilter = -1;
            // Levels 1 to 4 set the continent, country, province or city filter. For example,
            // level 2 with id "12" gives countryFilter 12 and leaves the other three at -1. Any
            // other level leaves all four at -1 but still reloads.
            switch (regionSelection.getLevel()) {
                case 1:
                    continentFilter = Integer.parseInt(regionSelection.getName());
                    break;
                case 2:
                    countryFilter = Integer.parseInt(regionSelection.getName());
                    break;
                case 3:
                    provinceFilter = Integer.parseInt(regionSelection.getName());
                    break;
                case 4:
                    cityFilter = Integer.parseInt(regionSelection.getName());
                    break;
            }
            // A new filter restarts at page 1 and replaces the list.
            pageIndex = 1;
            prepareParams();
            requestProducts(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ITJ_product_list_toolbar_TV:
                // When the screen was not opened from search, a search screen is started first; in
                // both cases this screen then closes.
                if (!fromSearch) {
                    startActivity(new Intent(this, InvestmentToJoinSearchActivity.class));
                }
                finish();
                break;
            case R.id.ITJ_product_list_toolbar_rightPic_RL:
                // The icon, layout manager and adapter switch together. Before any results arrive
                // neither adapter exists, so the list is left without one.
                isListMode = !isListMode;
                rightPicView.setImageDrawable(UIUtils.getDrawable(isListMode ? R.drawable.icon_list : R.drawable.icon_grid));
                updateLayoutManager();
                if (isListMode) {
                    if (listAdapter != null) {
                        productList.setAdapter(listAdapter);
                    }
                } else {
                    if (gridAdapter != null) {
                        productList.setAdapter(gridAdapter);
                    }
                }
                break;
            case R.id.ITJ_productsListFilterTitleTV_1:
                // The default sort clears the sort field and all region filters, resets the region
                // label, and reloads page 1.
                sortField = null;
                sortType = 1;
                filterTitle1.setTextColor(UIUtils.getColor(R.color.blue));
                filterTitle2.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
                provinceFilter = -1;
                continentFilter = -1;
                countryFilter = -1;
                cityFilter = -1;
                filterTitle3.setText(R.string.channel_exhibition_filter_addr);
                pageIndex = 1;
                prepareParams();
                requestProducts(true);
                break;
            case R.id.ITJ_productsListFilterTitleTV_2:
                filterTitle1.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
                filterTitle2.setTextColor(UIUtils.getColor(R.color.blue));
                // Sorts by releaseTime with sortType 2 and reloads page 1, replacing the list; the
                // region filters are kept.
                sortField = "releaseTime";
                sortType = 2;
                pageIndex = 1;
                prepareParams();
                requestProducts(true);
                break;
            case R.id.ITJ_productsListFilterTitleTV_3:
                Intent intent = new Intent(this, RegionBelongActivity.class);
                // Tells the picker isAllArea false when a region is stored, and true otherwise.
                if (LocaleManager.getRegion() != null) {
                    intent.putExtra("isAllArea", false);
                } else {
                    intent.putExtra("isAllArea", true);
                }
                startActivityForResult(intent, regionRequestCode);
                break;
        }
    }

    /**
     * 展示搜索结果
     */
    private void showProducts() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        productList.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        // Both adapters are created on the first results and bound to the same products list. Only
        // the one matching isListMode is attached, and later loads just refresh both.
        if (listAdapter == null) {
            listAdapter = new ProductListAdapter(this, products, new ProductListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Opens a detail only when both minOrder and priceUnit are non-empty; position
                    // indexes the shared list directly.
                    if (StringUtils.isNotEmpty(products.get(position).minOrder)
                            && StringUtils.isNotEmpty(products.get(position).priceUnit)) {
                        openProductDetail(products.get(position).minOrder, products.get(position).priceUnit, products.get(position).createTime.equals("0"));
                    }
                }
            });
            if (isListMode) {
                productList.setAdapter(listAdapter);
            }
        } else {
            listAdapter.setProducts(products);
            listAdapter.notifyDataSetChanged();
        }
        if (gridAdapter == null) {
            gridAdapter = new ProductGridAdapter(this, products, new ProductGridAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (StringUtils.isNotEmpty(products.get(position).minOrder)
                            && StringUtils.isNotEmpty(products.get(position).priceUnit)) {
                        openProductDetail(products.get(position).minOrder, products.get(position).priceUnit, products.get(position).createTime.equals("0"));
                    }
                }
            });
            if (!isListMode) {
                productList.setAdapter(gridAdapter);
            }
        } else {
            gridAdapter.setProducts(products);
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 数据为空
     */
    private void showEmpty() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // Products already on screen mean a later page came back empty, so only a "last page"
        // toast appears and the list stays.
        if (products != null && products.size() > 0) {
            // 没有更多了
            ToastUtils.showMyToast(this, R.string.msg_last);
        } else {
            // Otherwise the no-data view highlights the keyword for a search, the category name
            // for a channel, or the default key_words text.
            String negativeText = UIUtils.getString(R.string.key_words);
            if (fromSource.equals("InvestmentToJoinSearchActivity")) {
                if (searchParams != null && StringUtils.isNotEmpty(searchParams.searchStr)) {
                    negativeText = searchParams.searchStr;
                }
            }
            // 点击频道过来
            else if (fromSource.equals("ChannelOthersActivity")) {
                if (searchParams != null && StringUtils.isNotEmpty(categoryName)) {
                    negativeText = categoryName;
                }
            }
            noDataText.setText(StringUtils.setRed(this, R.string.can_not_find_the_product, negativeText));
            noDataLayout.setVisibility(View.VISIBLE);
            productList.setVisibility(View.GONE);
        }
    }
}
