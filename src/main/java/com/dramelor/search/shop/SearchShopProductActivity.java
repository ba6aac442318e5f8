/*
 * Lists the products of one shop that match a search keyword, taking the shop and keyword from the
 * "shopMsgVo" and "keyWords" intent extras. initData checks these extras and wires the scroll and
 * refresh listeners. loadProducts requests one page for the current page counter and appends the
 * results to the shared productList. showProducts binds or refreshes an adapter over that same
 * list. Scrolling to the end bumps the page and appends; pull-to-refresh resets the page to 1 and
 * replaces the list, while the progress bar's visibility serves as the in-flight flag for
 * scroll-triggered loads.
 */
package com.dramelor.search.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.search.adapter.SearchResultAdapter;
import com.dramelor.search.model.Product;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * DESC: 搜索结果店铺内商品展示界面
 */
public class SearchShopProductActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;

    @ViewInject(viewId = R.id.product_rv_lv)
    private ListView listView;

    @ViewInject(viewId = R.id.refresh_srl_product)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(viewId = R.id.noDataRootRL)
    private RelativeLayout noDataLayout;

    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;

    /**
     * Only shopId is read from it; it is sent with every page request.
     */
    private StoreInfo shopMsg;

    private String keyWords;

    /**
     * This same list instance is what the adapter displays, so it is mutated in place and never
     * replaced.
     */
    private List<Product> productList;

    private SearchResultAdapter adapter;

    /**
     * One-based page number sent as "pn". Scrolling increments it before loading, and refresh sets
     * it back to 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_shop_product);
        initViews();
    }

    private void initViews() {
        // Created before any load starts, so network callbacks always have a list to clear or
        // append to.
        productList = new ArrayList<Product>();
        // Fields must be injected before initData, which immediately uses the toolbar, list and
        // refresh layout.
        InjectUtil.injectView(this);
        initData();
    }

    private void initData() {
        toolbar.setTitle(R.string.product);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        shopMsg = (StoreInfo) intent.getSerializableExtra("shopMsgVo");
        keyWords = intent.getStringExtra("keyWords");
        // A request needs both a shop id and keywords. If either is missing, no listeners are set
        // and only the empty-data layout is shown.
        if (shopMsg != null && StringUtils.isNotEmpty(shopMsg.shopId) && StringUtils.isNotEmpty(keyWords)) {
            loadProducts(false);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // load the next page once the last item is visible
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // A visible progress bar means a request is still running, which prevents
                        // duplicate page loads. The end check compares the last visible position
                        // with count - 1; with 20 items, position 19 visible triggers page 2.
                        if (progressBar.getVisibility() != View.VISIBLE && view.getAdapter().getCount() - 1 == view.getLastVisiblePosition()) {
                            page++;
                            loadProducts(false);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // pull-to-refresh only while the list is scrolled to the top
                    View firstView = view.getChildAt(firstVisibleItem);
                    // Swipe refresh is enabled only when the first row sits flush at the top, so
                    // dragging down mid-list scrolls instead of refreshing.
                    if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                        refreshLayout.setEnabled(true);
                    } else {
                        refreshLayout.setEnabled(false);
                    }
                }
            });
            refreshLayout.setColorSchemeResources(R.color.blue_drak);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The list is not cleared here; old items stay visible until the refreshed
                    // page arrives and loadProducts clears them.
                    page = 1;
                    loadProducts(true);
                }
            });
        } else {
            refreshLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void loadProducts(final boolean refresh) {
        progressBar.setVisibility(View.VISIBLE);
        // Requests 20 items per page for this shop and title, with status fixed at 5 and the data
        // source taken from the current language.
        String params = NetJson.getInstance().start().
                add("pn", page).
                add("ps", 20).
                add("shopId", shopMsg.shopId).
                add("status", 5).
                add("title", keyWords).
                add("dataSourceId", LocaleManager.getLanguage()).
                end();
        Net.get(new NetGetRequest(ServerUrls.goodsQueryPageShopUrl, params), new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    List<Product> products = SearchJsonParser.parseProductList(result);
                    // The list is cleared only after parsing succeeds, so a parse error leaves the
                    // previous items in memory.
                    if (refresh)
                        productList.clear();
                    if (products != null && products.size() > 0) {
                        productList.addAll(products);
                        showProducts();
                    } else {
                        // An empty page after earlier results means there are no more pages: show
                        // a toast and keep the current list.
                        if (productList.size() > 0) {
                            ToastUtils.showMyToast(SearchShopProductActivity.this, R.string.msg_last);
                            if (refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                        } else
                            onFailure(new HttpException(), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is handled like a network failure.
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // A failure hides the whole list, even pages loaded earlier, and shows the
                // empty-data layout.
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void showProducts() {
        listView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        // The adapter is created once over productList; later loads only notify it, so the scroll
        // position is kept.
        if (adapter == null) {
            adapter = new SearchResultAdapter(this, productList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // The listener is set again on each call. position indexes productList directly, and
        // shopId is concatenated into a String extra.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchShopProductActivity.this, ProductActivity.class);
                intent.putExtra("id", productList.get(position).id);
                intent.putExtra("shopId", productList.get(position).shopId + "");
                startActivity(intent);

            }
        });
    }
}
