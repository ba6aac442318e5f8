/*
 * Shows the signed-in member's favorited products as a paged list. Each row can be swiped or
 * long-pressed to remove it, or tapped to open the product's detail screen. initData injects the
 * views, installs the swipe delete menu and loads page 1. loadMore and onActivityResult call
 * loadData again; it appends to or replaces the rows in the shared products list and then calls
 * bindAdapter. The page counter moves forward before a later-page load and is rolled back in
 * onFailure when that page brings nothing, so it points back at the last page that returned rows.
 * confirmDelete asks first and removes a row only after the server reports success.
 */
package com.dramelor.section.center.activity.collection;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.dramelor.common.util.LogUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.section.center.adapter.CollectProductAdapter;
import com.dramelor.section.center.model.CollectProductItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.dramelor.view.PullToLoadMoreSwipeMenuListView;
import com.dramelor.view.swipemenulistview.SwipeMenu;
import com.dramelor.view.swipemenulistview.SwipeMenuCreator;
import com.dramelor.view.swipemenulistview.SwipeMenuItem;
import com.dramelor.view.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品收藏界面
 */
public class ProductCollectionFragment extends BaseFragment implements PullToLoadMoreSwipeMenuListView.OnRefreshListener {

    /**
     * Made visible only for refresh loads and hidden again when a refresh finishes, whether it
     * succeeds or fails.
     */
    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;

    /**
     * Shown by showNoData and after the last row is deleted. Nothing in this class hides it again.
     */
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;

    @ViewInject(viewId = R.id.swf_pro)
    PullToLoadMoreSwipeMenuListView listView;

    /**
     * Built once on the first successful bind and kept; later binds only notify it.
     */
    private CollectProductAdapter adapter;

    /**
     * One-based page number sent as "pn". loadMore increments it, onFailure steps it back after an
     * empty later page, and onActivityResult resets it to 1.
     */
    private int page = 1;
    /**
     * The single list the adapter reads. Click, long-click and swipe handlers index into it by
     * position, so it must stay in the same order as the rows shown.
     */
    private List<CollectProductItem> products = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_colletcion_pro, null);
    }

    @Override
    public void initData() {
        // Views must be injected before initListView touches listView, or the listener and menu
        // setup would hit null fields.
        InjectUtil.injectView(this);
        initListView();
        loadData(true);
    }

    private void initListView() {
        listView.setOnRefreshListener(this);
        // Gives every row a single delete item. The click listener below ignores the menu index
        // and always treats a click as a delete request.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // 创建一个删除按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                deleteItem.setBackground(UIUtils.getDrawable(R.drawable.collction_delete_selector)); // 背景
                deleteItem.setWidth(UIUtils.dip2px(90));// 宽度
                deleteItem.setIcon(R.drawable.ic_delete); // 图标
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
     * refresh true means replace the list and show the progress bar. false means append the page
     * named by the current page field without a spinner.
     */
    protected void loadData(final boolean refresh) {
        if (refresh) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Asks for 10 rows per page, newest createDate first. The size 10 is the same threshold
        // loadMore and onFailure use to decide whether more pages exist.
        String json = NetJson.getInstance().start().add("pn", page).add("ps", "10")
                .add("languageId", LocaleManager.getLanguage()).add("tbMemberId", LocaleManager.getUserIdString())
                .add("oc", "createDate").add("od", "desc").end();

        Net.get(new NetGetRequest(ServerUrls.favoritesQueryPageProductUrl, json), new NetCallback() {

            @Override
            public void onResult(String result) {
                LogUtil.d(result);
                try {
                    List<CollectProductItem> items = ResponseParser.parseFavorites(result);
                    // The list is cleared before the emptiness check. A refresh that returns
                    // nothing therefore leaves it empty, and onFailure then shows the no-data
                    // view.
                    if (refresh) {
                        products.clear();
                    }
                    if (null != items && items.size() > 0) {
                        products.addAll(items);
                        listView.setVisibility(View.VISIBLE);
                        bindAdapter();
                        if (refresh) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty or null page goes down the same path as a network error.
                        onFailure(new HttpException(""), "");
                    }
                } catch (JSONException e) {
                    onFailure(new HttpException(), "");
                }

            }

            @Override
            public void onFailure(HttpException e, String result) {
                listView.stopLoading();
                // Example: with 15 rows loaded, a later page that returns nothing shows the "last"
                // toast. With 1 to 10 rows neither the toast nor the no-data view appears. With 0
                // rows the no-data view replaces the list.
                if (products.size() > 10) {
                    ToastUtils.showMyToast(activity, R.string.msg_last);
                } else if (products.size() == 0) {
                    showNoData();
                }
                if (refresh) {
                    progressBar.setVisibility(View.GONE);
                } else if (page > 1) {
                    page--;
                }
            }
        });
    }

    private void showNoData() {
        listView.stopLoading();
        noDataLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Stops the list's loading indicator, then either creates the adapter around products or tells
     * it the list changed in place. The item click and long-click listeners are set again on every
     * call, replacing the previous ones.
     */
    protected void bindAdapter() {
        listView.stopLoading();
        if (adapter == null) {
            adapter = new CollectProductAdapter(getActivity(), products);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到产品详情页面
                Intent intent = new Intent(getActivity(), ProductActivity.class);
                // Position indexes straight into products, which is why the adapter must be built
                // over this same list.
                intent.putExtra("id", products.get(position).itemId);
                intent.putExtra("shopId", products.get(position).storeId);
                if (StringUtils.isNotEmpty(products.get(position).isGrab)) {
                    // The isGrab extra is true only when isGrab is "0". It is not added at all when
                    // isGrab is empty.
                    intent.putExtra("isGrab", products.get(position).isGrab.equals("0") ? true : false);
                }
                // Any result coming back from the detail screen reaches onActivityResult, which
                // reloads from page 1.
                startActivityForResult(intent, 1063);
            }
        }); // 普通点击
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
                return true;
            }
        }); // 长按取消收藏

    }

    /**
     * The position is captured when the dialog opens and is used only after the user confirms and
     * the server replies.
     */
    protected void confirmDelete(final int position) {
        DialogUtils.showSimpleAlterDialog(activity, getResources().getString(R.string.tip),
                getResources().getString(R.string.confirm_delete), getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The favorite record id, not the product id, is what the delete request
                        // identifies.
                        String favoriteId = products.get(position).favoritesId;
                        String json = NetJson.getInstance().start().add("tbMemberFavoritesId", favoriteId).end();
                        Net.get(new NetGetRequest(ServerUrls.favoritesDeleteUrl, json), new NetCallback() {

                            @Override
                            public void onResult(String result) {
                                LogUtils.i(result);
                                try {
                                    JSONObject json = JSONObjectInstrumentation.init(result);
                                    int code = json.getInt("code");
                                    // Success needs both code 0 and ret above 0. For example, code
                                    // 0 with ret 0 is treated as a failure and shows the del_fail
                                    // toast.
                                    if (code == 0 && json.getInt("ret") > 0) {
                                        // The row is dropped locally and the adapter is refreshed,
                                        // with no reload from the server.
                                        products.remove(position);
                                        ToastUtils.showMyToast(activity, R.string.del_sucess);
                                        if (null != products && products.size() > 0) {
                                            listView.setVisibility(View.VISIBLE);
                                            bindAdapter();
                                        } else {
                                            // When the last row is removed, the no-data layout
                                            // replaces the list directly instead of going through
                                            // showNoData.
                                            noDataLayout.setVisibility(View.VISIBLE);
                                            listView.setVisibility(View.GONE);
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
                                ToastUtils.showMyToast(activity, R.string.del_fail);
                            }
                        });
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores requestCode and resultCode: any returning result resets to page 1 and reloads
        // with the spinner.
        page = 1;
        loadData(true);
    }

    @Override
    public void loadMore() {
        // Pages further only when at least one full page of 10 is loaded. Example: 10 rows asks
        // for page 2; 7 rows does nothing.
        if (products.size() >= 10) {
            page++;
            loadData(false);
        }
    }

}
