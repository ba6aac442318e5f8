/*
 * Shows one store's goods, bills or purchase requests in a RecyclerView, chosen by the "type"
 * argument, and pages through them ten at a time. onAttach reads the arguments; initViews picks
 * the layout and, when a store id was passed with the param flag, shows the loading text and calls
 * loadData. loadData sends one of three requests, and each success appends the page to dataList
 * and calls refreshAdapter, which builds the adapter once and only notifies it afterwards.
 * Scrolling to the end calls loadNextPage, and finishNextPage clears the pending flag when the
 * response or failure arrives.
 */
package com.dramelor.search.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseFragment;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.search.adapter.ProductRecyclerAdapter;
import com.dramelor.search.model.Product;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.search.seekbuy.SeekDetailActivity;
import com.dramelor.section.channel.activity.InvestmentProductActivity;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 商标的一些列表（商品，票据，求购）
 * <p/>
 * type=1 是商品
 * type=2 是票据
 * type=3 是求购
 */
public class ShopListFragment extends BaseFragment {

    /**
     * Values of the "type" argument; they pick the layout in initViews, the request in loadData,
     * and the adapter and detail screen in refreshAdapter.
     */
    public static final int TYPE_PRODUCT = 1;// 展示货物
    public static final int TYPE_INVESTMENT = 2;// 展示票据
    public static final int TYPE_SEEK = 3;// 展示求购

    /**
     * Each of these views is looked up from its annotation's viewId by the InjectUtil.injectView
     * call at the start of initViews.
     */
    @ViewInject(viewId = R.id.shop_f_root_fl)
    RelativeLayout rootLayout;
    @ViewInject(viewId = R.id.shop_f_rcy)
    RecyclerView recyclerView;
    @ViewInject(viewId = R.id.no_data)
    NestedScrollView noDataScroll;
    @ViewInject(viewId = R.id.shop_detail_fg_tv)
    TextView noDataText;
    @ViewInject(viewId = R.id.noDataIV)
    ImageView noDataImage;

    /**
     * Overwritten in onAttach; a missing "type" argument reads as 0, which takes the single-column
     * layout and goes straight to the no-data view.
     */
    private int type = TYPE_PRODUCT;
    /**
     * One-based page number sent as "pn"; loadNextPage raises it before a request, and
     * finishNextPage lowers it again when that page fails.
     */
    private int pageIndex = 1;
    // Whether a next-page request is still pending.
    private boolean isLoadingPage = false;
    /**
     * Chooses the Grab URLs over the Shop URLs in every request, and for goods also drops the
     * "status" filter.
     */
    private boolean isGrab = false;
    // 是否带有参数
    private boolean hasParam = false;

    /**
     * Sent as "createPerson" for purchase requests and as "shopId" for goods and bills; an empty
     * value means no request is made.
     */
    private String storeId = null;// 商标
    /**
     * Created in the first loadData, appended to by each non-empty response, and read by position
     * in the item click handlers.
     */
    private List<Product> dataList = null;// 数据

    /**
     * Stays null until the first non-empty page; refreshAdapter uses that null to choose between
     * building it and notifying it.
     */
    ProductRecyclerAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_shop_detail, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Missing keys read as false, 0 or null, so without "isHasParam" and "tbStoreId" the
        // fragment only shows the no-data view.
        Bundle arguments = getArguments();
        isGrab = arguments.getBoolean("isGrab");
        type = arguments.getInt("type");
        hasParam = arguments.getBoolean("isHasParam");
        storeId = arguments.getString("tbStoreId");
    }

    /**
     * Assigned only in the single-column branch; the scroll listener reads the manager from the
     * RecyclerView instead.
     */
    private LinearLayoutManager layoutManager;

    @Override
    public void initViews() {
        super.initViews();
        // 注入控件
        InjectUtil.injectView(this);

        // Goods and bills use a two-column grid with spacing; purchase requests and unknown types
        // use one column.
        switch (type) {// 根据不同的标示显示不同的形式
            case TYPE_PRODUCT:
            case TYPE_INVESTMENT:
                // 多列显示的recycleView
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                // Each cell gets 10 pixels on all four sides, so two neighbouring cells end up 20
                // pixels apart.
                recyclerView.addItemDecoration(new SpacingItemDecoration(10));
                break;
            default:
                layoutManager = new LinearLayoutManager(
                        context);
                recyclerView.setLayoutManager(layoutManager);
                break;
        }

        recyclerView
                .setOnScrollListener(new RecyclerView.OnScrollListener() {
                    //滑到最后一项时加载下一页
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView,
                                                     int newState) {
                        // The cast holds for both branches because GridLayoutManager is a subclass
                        // of LinearLayoutManager.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                                .getLayoutManager();
                        // More data is requested only once scrolling stops and the last item
                        // is fully on screen.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE
                                && layoutManager
                                .findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                            // loadNextPage itself decides whether a request is actually sent.
                            loadNextPage();
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx,
                                           int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });

        // A request is made only when both hold; for example hasParam true with an empty storeId
        // still shows the no-data view.
        if (hasParam && StringUtils.isNotEmpty(storeId)) {
            showLoading();
            loadData();
        } else {
            showNoData();
        }
    }

    /**
     * 没有数据显示文字
     */
    private void showNoData() {
        // Used when there are no arguments, for an unknown type, and when a request fails while
        // nothing is held.
        recyclerView.setVisibility(View.GONE);
        noDataScroll.setVisibility(View.VISIBLE);
        // 没有数据显示图片，有数据显示加载字方
        noDataImage.setVisibility(View.VISIBLE);
        noDataText.setText(R.string.no_data);
    }

    /**
     * 加载中显示文字
     */
    private void showLoading() {
        // Shares the placeholder area with the no-data view but hides the image and shows the
        // loading text instead.
        recyclerView.setVisibility(View.GONE);
        noDataScroll.setVisibility(View.VISIBLE);
        // 没有数据显示图片，有数据显示加载字方
        noDataImage.setVisibility(View.GONE);
        noDataText.setText(R.string.loading);
    }

    /**
     * 加载完成显示列表
     */
    private void showList() {
        // Called only when the adapter is first built; later pages keep the list visible and only
        // notify the adapter.
        recyclerView.setVisibility(View.VISIBLE);
        noDataScroll.setVisibility(View.GONE);
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        // Ten is the page size sent as "ps". A first page shorter than ten stops paging. Once ten
        // or more items are held, every qualifying fling with no page request pending requests the
        // next page, e.g. holding 10 items requests pageIndex 2.
        if (!isLoadingPage && dataList != null && dataList.size() >= 10) {
            // Set before the request is sent, so another idle scroll at the end while the page is
            // in flight sends nothing.
            isLoadingPage = true;
            // Raised before loadData so the request builders read the new page number.
            pageIndex++;
            loadData();
        }
    }

    /**
     * Ends a pending next-page request. A failed page gives its index back so it is asked again.
     */
    private void finishNextPage(boolean failed) {
        // Only a pending next-page request gives its index back; for example, page 3 failing drops
        // pageIndex to 2 so the next qualifying scroll asks for 3 again. A failed first page
        // leaves pageIndex at 1.
        if (isLoadingPage && failed) {
            pageIndex--;
        }
        // Cleared after success as well, so the next scroll to the end can ask for another page.
        isLoadingPage = false;
    }

    /**
     * 根据不同的类型展示不同的更多数据
     */
    private void loadData() {
        // Created here so the response callbacks can append to it and read its size.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        switch (type) {
            case TYPE_PRODUCT:
                loadShopProducts();// 商品
                break;
            case TYPE_INVESTMENT:
                loadShopData();// 票据
                break;
            case TYPE_SEEK:
                loadPersonData();// 求购
                break;
            // Reached for any type other than the three constants, including the 0 read when the
            // argument is missing.
            default:
                showNoData();
                break;
        }
    }

    /**
     * 加载求购数据
     */
    private void loadPersonData() {
        // Purchase requests are filtered by creator, status 5 and classifyType 3; the page size
        // goes as the string "10" while "pn" goes as a number.
        String jsonData = NetJson.getInstance()
                .start()
                .add("pn", pageIndex)
                .add("ps", "10")
                .add("createPerson", storeId)
                .add("status", 5)
                .add("classifyType", 3)
                .add("dataSourceId", LocaleManager.getLanguage())
                .end();

        // isGrab picks the Grab or Shop query URL; the same choice is made for bills.
        Net.get(new NetGetRequest((isGrab ?
                        ServerUrls.mjbQueryPageGrabUrl : ServerUrls.mjbQueryPageShopUrl),
                        jsonData),
                new NetCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            List<Product> rData = SearchJsonParser
                                    .parseProductList(result);
                            // A null or empty page goes through onFailure, so running past the
                            // last page is handled like a network error.
                            if (rData == null || rData.size() <= 0) {
                                onFailure(new HttpException(), "");
                            } else {
                                finishNextPage(false);
                                // Appended rather than replaced, so the list keeps every page
                                // loaded so far.
                                dataList.addAll(rData);
                                refreshAdapter();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response that can't be parsed is also reported as a failure.
                            onFailure(new HttpException(), "");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String message) {
                        // Runs for the end of the list too, so pageIndex goes back and the same
                        // page can be asked for again.
                        finishNextPage(true);
                        // Nothing held means the first page failed or was empty, so the
                        // placeholder turns into the no-data view.
                        if (dataList.size() == 0) {
                            showNoData();
                        } else if (dataList.size() > 10) {
                            // Checked because the Snackbar needs a view to attach to.
                            if (rootLayout != null) {
                                Snackbar.make(rootLayout, R.string.msg_last, Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * 加载票据数据
     */
    private void loadShopData() {
        // Bills use the same callbacks as purchase requests but filter by "shopId" with
        // classifyType 2.
        String jsonData = NetJson.getInstance()
                .start()
                .add("pn", pageIndex)
                .add("ps", "10")
                .add("shopId", storeId)
                .add("status", 5)
                .add("classifyType", 2)
                .add("dataSourceId", LocaleManager.getLanguage())
                .end();

        Net.get(new NetGetRequest((isGrab ?
                                ServerUrls.mjbQueryPageGrabUrl : ServerUrls.mjbQueryPageShopUrl),
                                jsonData),
                        new NetCallback() {
                            @Override
                            public void onResult(String result) {
                                try {
                                    List<Product> rData = SearchJsonParser
                                            .parseProductList(result);
                                    // As with purchase requests, an empty page is handled as a
                                    // failure.
                                    if (rData == null || rData.size() <= 0) {
                                        onFailure(new HttpException(), "");
                                    } else {
                                        finishNextPage(false);
                                        dataList.addAll(rData);
                                        refreshAdapter();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onFailure(new HttpException(), "");
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String message) {
                                // Same failure handling as for purchase requests: page index
                                // restored, then the no-data view or the end-of-list message.
                                finishNextPage(true);
                                if (dataList.size() == 0) {
                                    showNoData();
                                } else if (dataList.size() > 10) {
                                    if (rootLayout != null) {
                                        Snackbar.make(rootLayout, R.string.msg_last, Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
    }

    /**
     * 查看商标下的货物
     */
    private void loadShopProducts() {
        // Both variants send page, page size, store and language; only the non-Grab one adds
        // "status" 5, and neither sends a classifyType.
        String jsonData = isGrab ? NetJson.getInstance().start()
                .add("pn", pageIndex).add("ps", "10").add("shopId", storeId).add(
                        "dataSourceId", LocaleManager.getLanguage()).end() : NetJson.getInstance().start().add("pn",
                pageIndex).add("ps", "10").add("shopId", storeId).add("status",
                5).add("dataSourceId", LocaleManager.getLanguage()).end();

        // Goods use their own pair of query URLs, again chosen by isGrab.
        Net.get(new NetGetRequest((isGrab ?
                                ServerUrls.goodsQueryPageGrabUrl : ServerUrls.goodsQueryPageShopUrl),
                                jsonData),
                        new NetCallback() {
                            @Override
                            public void onResult(String result) {
                                try {
                                    List<Product> rData = SearchJsonParser
                                            .parseProductList(result);
                                    // An empty goods page also ends in onFailure.
                                    if (rData == null || rData.size() <= 0) {
                                        onFailure(new HttpException(), "");
                                    } else {
                                        finishNextPage(false);
                                        dataList.addAll(rData);
                                        refreshAdapter();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onFailure(new HttpException(), "");
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String message) {
                                // Same failure handling as the other two loaders.
                                finishNextPage(true);
                                if (dataList.size() == 0) {
                                    showNoData();
                                } else if (dataList.size() > 10) {
                                    if (rootLayout != null) {
                                        Snackbar
                                                .make(rootLayout, R.string.msg_last,
                                                        Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
    }

    /**
     * 更新适配器
     */
    private void refreshAdapter() {
        // Built for the current type on the first non-empty page; the three branches differ only
        // in the detail screen opened on a click.
        if (adapter == null) {
            switch (type) {
                case TYPE_PRODUCT:
                    //商品
                    adapter = new ProductRecyclerAdapter(context, dataList,
                            new ProductRecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // The click position indexes dataList directly; shopId is
                                    // passed on as a string.
                                    Product product = dataList.get(position);
                                    if (product != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("id", product.id);
                                        intent.putExtra("shopId", product.shopId + "");
                                        intent.setClass(context, ProductActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }, type);
                    recyclerView.setAdapter(adapter);
                    showList();
                    break;
                case TYPE_INVESTMENT:
                    //票据
                    adapter = new ProductRecyclerAdapter(context, dataList,
                            new ProductRecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Bills open the investment product screen with the same id
                                    // and shopId extras as goods.
                                    Product product = dataList.get(position);
                                    if (product != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("id", product.id);
                                        intent.putExtra("shopId", product.shopId + "");
                                        intent.setClass(context, InvestmentProductActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }, type);
                    recyclerView.setAdapter(adapter);
                    showList();
                    break;
                case TYPE_SEEK:
                    //求购
                    adapter = new ProductRecyclerAdapter(context, dataList,
                            new ProductRecyclerAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Purchase requests open their detail screen with only the id.
                                    Product product = dataList.get(position);
                                    if (product != null) {
                                        Intent intent = new Intent(context, SeekDetailActivity.class);
                                        intent.putExtra("id", product.id);
                                        startActivity(intent);
                                    }
                                }
                            }, type);
                    recyclerView.setAdapter(adapter);
                    showList();
                    break;
                default:
                    showNoData();
                    break;
            }
        } else {
            // Redraws every item after a page has been appended to dataList.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 网格布局的间距修饰
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Offset in pixels applied to every side of each item.
         */
        private int spacing;

        public SpacingItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The same value on every side gives 10 pixels at the outer edges and 20 between cells
            // for a spacing of 10.
            outRect.right = spacing;
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }
}
