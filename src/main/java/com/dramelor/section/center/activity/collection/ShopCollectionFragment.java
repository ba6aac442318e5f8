/*
 * Shows the member's favorited shops as a paged, pull-to-load-more list. Entries can be swiped or
 * long-pressed to unfavorite them, or tapped to open a shop screen. Loading follows the same
 * pattern as the product list: loadData fills the shared shops list from the favorites query,
 * bindAdapter shows it, and page is advanced by loadMore and rolled back on an empty later page. A
 * tap either opens the shop detail directly or first runs checkShopThenOpen. That method asks the
 * server whether the shop has any grab products and opens the shop detail or the business detail
 * depending on the answer. After a successful delete, the list is trimmed locally and then
 * reloaded from page 1 while rows remain.
 */
package com.dramelor.section.center.activity.collection;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseFragment;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.model.Product;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.search.shop.ShopDetailActivity;
import com.dramelor.section.center.adapter.CollectShopAdapter;
import com.dramelor.section.center.parser.ResponseParser;
import com.dramelor.section.purchase_sale.BusinessDetailActivity;
import com.dramelor.view.PullToLoadMoreSwipeMenuListView;
import com.dramelor.view.swipemenulistview.SwipeMenu;
import com.dramelor.view.swipemenulistview.SwipeMenuCreator;
import com.dramelor.view.swipemenulistview.SwipeMenuItem;
import com.dramelor.view.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺收藏界面
 */
public class ShopCollectionFragment extends BaseFragment implements PullToLoadMoreSwipeMenuListView.OnRefreshListener {

    /**
     * Made visible only during refresh loads.
     */
    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;

    /**
     * Shown by showNoData and after the last favorite is deleted.
     */
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;

    @ViewInject(viewId = R.id.swf_shop_root_ll)
    LinearLayout listRoot;

    @ViewInject(viewId = R.id.swf_shop)
    PullToLoadMoreSwipeMenuListView listView;

    /**
     * Created on the first successful bind, together with the click listeners. Later binds only
     * notify it.
     */
    private CollectShopAdapter adapter;

    /**
     * Created lazily on the first shop check and reused for later checks.
     */
    private ProgressDialog progressDialog;
    /**
     * One-based page number sent as "pn". It moves forward in loadMore, back in onFailure after an
     * empty later page, and resets to 1 on reloads.
     */
    protected int page = 1;
    /**
     * The list the adapter shows. Taps and deletes index into it by row position.
     */
    protected List<StoreInfo> shops = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_colletcion_shop, null);
    }

    @Override
    public void initData() {
        // Injection must come first, because initListView and loadData use the injected fields.
        InjectUtil.injectView(this);
        initListView();
        loadData(true);
    }

    private void initListView() {
        listView.setOnRefreshListener(this);
        // Each row gets one delete item. The click listener does not check which item index was
        // hit.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 创建一个删除按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity.getApplicationContext());
                deleteItem.setBackground(UIUtils.getDrawable(R.drawable.collction_delete_selector));
                deleteItem.setWidth(UIUtils.dip2px(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                confirmDelete(position);
                return true;
            }
        });
    }

    /**
     * refresh true clears and replaces shops with the spinner shown. false appends the current
     * page silently.
     */
    protected void loadData(final boolean refresh) {
        if (refresh) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Requests 10 favorites per page, newest createDate first, for the signed-in member and
        // current language.
        String json = NetJson.getInstance().start().add("pn", page).add("ps", "10")
                .add("languageId", LocaleManager.getLanguage()).add("oc", "createDate").add("od", "desc")
                .add("tbMemberId", LocaleManager.getUserIdString()).end();

        Net.get(new NetGetRequest(ServerUrls.favoritesQueryPageShopUrl, json), new NetCallback() {

            @Override
            public void onResult(String result) {
                try {
                    List<StoreInfo> items = ResponseParser.parseStores(result);
                    // Clearing before the emptiness check means an empty refresh leaves shops
                    // empty, so onFailure shows the no-data view.
                    if (refresh) {
                        shops.clear();
                    }
                    if (null != items && items.size() > 0) {
                        shops.addAll(items);
                        listView.setVisibility(View.VISIBLE);
                        bindAdapter();
                        if (refresh) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty page, a parse error and a network failure all end in onFailure.
                        onFailure(new HttpException(""), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(new HttpException(""), "");
                }

            }

            @Override
            public void onFailure(HttpException e, String result) {
                // Any loaded rows mean this was a later page that came back empty, so the "last"
                // toast appears. For example, 10 rows loaded and an empty page 2 shows the toast
                // and page returns to 1. With no rows, the no-data view replaces the list.
                if (shops.size() > 0) {
                    listView.stopLoading();
                    ToastUtils.showMyToast(activity, R.string.msg_last);
                } else {
                    showNoData();
                }
                if (refresh) {
                    progressBar.setVisibility(View.GONE);
                } else if (page > 1) {
                    // Rolls back the loadMore increment so the same page is requested next time.
                    page--;
                }
            }
        });
    }

    private void showNoData() {
        listView.stopLoading();
        listView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The listeners are attached only when the adapter is first created. They read shops by
     * position, and that list object never changes, so they stay valid for later binds.
     */
    protected void bindAdapter() {
        listView.stopLoading();
        if (adapter == null) {
            adapter = new CollectShopAdapter(activity, shops);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 收藏店铺跳转到店铺详情界面
                    StoreInfo shop = shops.get(position);
                    // Entries without a storeId or an isCrawl do nothing when tapped.
                    if (shop != null && StringUtils.isNotEmpty(shop.storeId) && StringUtils.isNotEmpty(shop.isCrawl)) {
                        // An isCrawl of "0" needs a server check before a screen is chosen. Any
                        // other value opens the shop detail with isGrab false.
                        if (shop.isCrawl.equals("0")) {
                            // Leads to either the shop detail with isGrab true or the business
                            // detail, depending on the server reply.
                            checkShopThenOpen(shop.storeId);
                        } else {
                            openShopDetail(shop.storeId, false);
                        }
                    }
                }
            }); // 普通点击
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    confirmDelete(position);
                    return true;
                }
            }); // 长按取消收藏
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the business detail screen with the shop id as its only extra.
     */
    private void openBusinessDetail(String shopId) {
        Intent intent = new Intent(activity, BusinessDetailActivity.class);
        intent.putExtra("id", shopId);
        startActivity(intent);
    }

    /**
     * isFromDetail is always false from this screen. isGrab is true only when checkShopThenOpen
     * found products.
     */
    private void openShopDetail(String shopId, boolean isGrabOpen) {
        // Only shopId is set on the StoreInfo that is passed to the detail screen.
        StoreInfo shop = new StoreInfo();
        shop.shopId = shopId;
        Intent intent = new Intent(activity, ShopDetailActivity.class);
        intent.putExtra("shopMsgVo", shop);
        intent.putExtra("isFromDetail", false);
        intent.putExtra("isGrab", isGrabOpen);
        startActivity(intent);
    }

    /**
     * Shows a progress dialog, then requests at most one grab product for the shop, since only
     * whether any exist matters. With at least one product the shop detail opens with isGrab true.
     * An empty list, a parse error or a network failure opens the business detail instead. The
     * dialog is dismissed on both paths.
     */
    private void checkShopThenOpen(final String shopId) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.showProgressDialog(activity, false, false);
        }
        // Guards against showing the shared dialog twice when a second tap arrives while a check
        // is still running.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // The current language value is sent under the dataSourceId key.
        String json = NetJson.getInstance().start().add("pn", "1").add("ps", "1").add("shopId", shopId)
                .add("dataSourceId", LocaleManager.getLanguage()).end();
        Net.get(new NetGetRequest(ServerUrls.goodsQueryPageGrabUrl, json), new NetCallback() {

            @Override
            public void onResult(String result) {
                try {
                    List<Product> products = SearchJsonParser.parseProductList(result);
                    if (products != null && products.size() > 0) {
                        openShopDetail(shopId, true);
                        DialogUtils.dismissProgressDialog(progressDialog);
                    } else {
                        // No products routes into the same fallback as a failed request.
                        onFailure(new HttpException(), "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException e, String result) {
                // The business detail is the fallback for every case in which the product check
                // does not succeed.
                openBusinessDetail(shopId);
                DialogUtils.dismissProgressDialog(progressDialog);
            }
        });
    }

    /**
     * The position is captured when the dialog opens and used once the user confirms and the
     * server answers.
     */
    protected void confirmDelete(final int position) {
        DialogUtils.showSimpleAlterDialog(activity, getResources().getString(R.string.tip),
                getResources().getString(R.string.confirm_delete), getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request identifies the favorite record, not the store.
                        String favoriteId = shops.get(position).favoritesId;
                        String json = NetJson.getInstance().start().add("tbMemberFavoritesId", favoriteId).end();
                        Net.get(new NetGetRequest(ServerUrls.favoritesDeleteUrl, json), new NetCallback() {

                            @Override
                            public void onResult(String result) {
                                try {
                                    JSONObject json = JSONObjectInstrumentation.init(result);
                                    int code = json.getInt("code");
                                    // Success needs both code 0 and ret above 0. Anything else,
                                    // including code 0 with ret 0, shows the del_fail toast.
                                    if (code == 0 && json.getInt("ret") > 0) {
                                        // The row is removed locally, then the list is reloaded
                                        // from page 1 so later pages line up again.
                                        shops.remove(position);
                                        ToastUtils.showMyToast(activity, R.string.del_sucess);
                                        if (null != shops && shops.size() > 0) {
                                            listView.setVisibility(View.VISIBLE);
                                            bindAdapter();
                                            page = 1;
                                            loadData(true);
                                        } else {
                                            // Deleting the last favorite swaps to the no-data
                                            // layout without a reload.
                                            listView.setVisibility(View.GONE);
                                            noDataLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        onFailure(new HttpException(), "");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onFailure(new HttpException(), "");
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String result) {
                                // Every delete failure gives the same toast, and the list is left
                                // unchanged.
                                ToastUtils.showMyToast(activity, R.string.del_fail);
                            }
                        });
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result delivered here resets to page 1 and reloads with the spinner, whatever the
        // request or result code.
        page = 1;
        loadData(true);
    }

    @Override
    public void loadMore() {
        // Pages further only once at least 10 shops are loaded. Example: 12 shops sets page 3 if
        // page was 2; 4 shops does nothing.
        if (shops.size() >= 10) {
            page++;
            loadData(false);
        }
    }
}
