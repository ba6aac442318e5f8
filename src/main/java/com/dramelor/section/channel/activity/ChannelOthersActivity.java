/*
 * Shows the category list of a channel, which arrives as a serialized ChannelInfo under the
 * "channel" extra. Channels other than "04" and "06" request their categories at once. Those two
 * first request a product strip: if products come back, they become a list header and categories
 * are requested next; if none do, categories are requested directly. Tapping a category opens
 * either a product list (channel "04") or a second-level category screen, whose "isGoHome" reply
 * is passed back up. For "04" and "06", a single-thread scheduler also posts message 10 at a fixed
 * rate, and switchPage flips the header's ViewPager between pages 0 and 1.
 */
package com.dramelor.section.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.HandlerMessage;
import com.dramelor.common.inject.MessageId;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.search.product.ProductsListActivity;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.section.channel.adapter.SecondLevelCategoryAdapter;
import com.dramelor.section.channel.model.ItemGroup;
import com.dramelor.section.channel.model.ChannelProduct;
import com.dramelor.view.ChannelSecondLevelTopImgView;
import com.dramelor.view.vo.ChannelInfo;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelOthersActivity extends BaseAppCompatActivity {
    /**
     * Period in seconds between page switches; AUTO_SWITCH is also handed to the header view's
     * setItems.
     */
    private static final int DEFAULT_INTERVAL = 5;
    private static final boolean AUTO_SWITCH = true;

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.channelOthersLV)
    ListView listView;
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout emptyLayout;
    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;

    private ChannelInfo channel;
    private String channelCode;
    /**
     * Null until product data arrives and showTopImage builds it; PagerTask skips every tick while
     * it is null.
     */
    private ChannelSecondLevelTopImgView topImgView;
    /**
     * Fetched from topImgView on the first switchPage call that finds one, then reused.
     */
    private ViewPager viewPager;
    /**
     * Created only for channels "04" and "06", and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Alternates between 0 and 1 on each tick.
     */
    private int pageIndex = 0;

    /**
     * Result of parseProducts: null when the request failed or the response was rejected.
     */
    List<ChannelProduct> productList;
    /**
     * Backs categoryAdapter; row click positions index into it once the header is subtracted.
     */
    List<ItemGroup> categoryList;
    SecondLevelCategoryAdapter categoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_second_level_common_activity);
        InjectUtil.injectView(this);
        initHandler(this);
        initView();
    }

    private void initView() {
        // The "channel" extra must be present: its code and name are read right away, and the code
        // drives every branch below.
        channel = (ChannelInfo) getIntent().getSerializableExtra("channel");
        channelCode = channel.getChannelCode();
        toolbar.setTitle(channel.getChannelName());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The spinner stays up until showCategories or showEmptyView hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Only "04" and "06" try the product strip and start auto-switching; every other channel
        // goes straight to categories with no header.
        if (!channelCode.equals("04") && !channelCode.equals("06")) {
            requestCategories();
        } else {
            requestProducts();
            if (AUTO_SWITCH) {
                startAutoSwitch();
            }
        }
    }

    /**
     * Channel "04" asks the "PROCESS" forum for 3 items. Channel "06" asks the "POTTER" forum for
     * 6 items at resolution 160, from a different URL. Any other code sends nothing, but initView
     * calls this only for those two.
     */
    private void requestProducts() {
        if (channelCode.equals("04")) {
            String json = NetJson.getInstance().start()
                    .add("langCode", LocaleManager.getLanguage())
                    .add("forumCode", "PROCESS")
                    .add("counts", "3")
                    .end();
            NetGetRequest request = new NetGetRequest(ServerUrls.specFindByCodeWebEncryUrl, json);
            loadData(request);
        } else if (channelCode.equals("06")) {
            String json = NetJson.getInstance().start()
                    .add("langCode", LocaleManager.getLanguage())
                    .add("forumCode", "POTTER")
                    .add("counts", "6")
                    .add("resolution", "160")
                    .end();
            NetGetRequest request = new NetGetRequest(ServerUrls.specFindByCodeAltUrl, json);
            loadData(request);
        }
    }

    private void loadData(NetGetRequest request) {
        // Success and failure both end in onDataLoaded. A failure leaves productList as it was,
        // null on first load, so the screen falls back to categories.
        Net.get(request, new NetCallback() {
            @Override
            public void onResult(final String result) {
                productList = parseProducts(result);
                onDataLoaded();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                onDataLoaded();
            }
        });
    }

    /**
     * Returns null when "code" is not 0 or when any element lacks a key, so one bad element drops
     * the whole list. showTopImage reads productId and shopId back as the "id" and "shopId"
     * extras.
     */
    synchronized List<ChannelProduct> parseProducts(String jsonStr) {
        List<ChannelProduct> products = null;
        try {
            JSONObject json = JSONObjectInstrumentation.init(jsonStr);
            // A non-zero code leaves the result null rather than empty; onDataLoaded treats null
            // and empty lists alike.
            if (json.getInt("code") == 0) {
                JSONArray ret = json.getJSONArray("ret");
                if (ret != null) {
                    products = new ArrayList<ChannelProduct>();
                    for (int i = 0; i < ret.length(); i++) {
                        ChannelProduct product = new ChannelProduct();
                        JSONObject appJSONObject = ret.getJSONObject(i);
                        product.setId(appJSONObject.getString("id"));//id
                        // The server's objId field is stored as the shop id.
                        product.setShopId(appJSONObject.getString("objId"));//shopId
                        product.setProductId(appJSONObject.getString("productId"));//productId
                        product.setPrice(appJSONObject.getString("price"));//price
                        product.setImageUrl(appJSONObject.getString("imageUrl"));//imgUrl
                        products.add(product);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            products = null;
        }
        return products;
    }

    /**
     * Channel "04" asks the parent-id endpoint for top-level classes (parentId 0). Other channels
     * ask the classify endpoint by channel code. Each response goes to the parser written for that
     * endpoint's shape.
     */
    private void requestCategories() {
        NetGetRequest request;
        if (channelCode.equals("04")) {
            String json = NetJson.getInstance().start()
                    .add("langCode", LocaleManager.getLanguage())
                    .add("channelCode", channelCode)
                    .add("parentId", 0)
                    .end();
            request = new NetGetRequest(ServerUrls.specClassifyByParentIdUrl, json);
        } else {
            String json = NetJson.getInstance().start()
                    .add("langCode", LocaleManager.getLanguage())
                    .add("channelCode", channelCode)
                    .end();
            request = new NetGetRequest(ServerUrls.specFindClassifyUrl, json);
        }

        Net.get(request, new NetCallback() {
            @Override
            public void onResult(final String result) {
                if (channelCode.equals("04")) {
                    categoryList = parseForumCategories(result); // Hack 04频道的特殊接口数据结构
                } else {
                    categoryList = parseCategories(result);
                }
                // A null or empty list is routed into onFailure, so both cases show the empty view
                // and hide the spinner.
                if (categoryList != null && categoryList.size() > 0) {
                    showCategories();
                } else {
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                showEmptyView();
            }
        });
    }

    /**
     * Reads name, classId and status into title, value4 and value8 for each entry, without the
     * nested sub-item list that parseCategories reads. A non-zero code gives null, and a missing
     * "ret" or any missing key throws JSONException, which also gives null.
     */
    synchronized List<ItemGroup> parseForumCategories(String jsonStr) {
        List<ItemGroup> itemGroups = null;
        try {
            JSONObject json = JSONObjectInstrumentation.init(jsonStr);
            if (json.getInt("code") == 0) {
                JSONArray ret = json.getJSONArray("ret");
                itemGroups = new ArrayList<ItemGroup>();
                for (int i = 0; i < ret.length(); i++) {
                    ItemGroup category = new ItemGroup();
                    JSONObject item = ret.getJSONObject(i);
                    category.setTitle(item.getString("name"));
                    category.setValue4(item.getString("classId"));
                    category.setValue8(item.getString("status"));
                    itemGroups.add(category);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            itemGroups = null;
        }
        return itemGroups;
    }

    /**
     * Same fields as parseForumCategories, but an entry whose status is "1" also reads its "List"
     * array. Each sub-item's name goes to items and its id to options at the same index, and the
     * names are joined into value6. Entries with any other status get no sub-items added.
     */
    synchronized List<ItemGroup> parseCategories(String jsonStr) {
        List<ItemGroup> itemGroups = null;
        try {
            JSONObject json = JSONObjectInstrumentation.init(jsonStr);
            if (json.getInt("code") == 0) {
                JSONArray ret = json.getJSONArray("ret");
                if (ret != null) {
                    itemGroups = new ArrayList<ItemGroup>();
                    for (int i = 0; i < ret.length(); i++) {
                        ItemGroup category = new ItemGroup();
                        JSONObject item = ret.getJSONObject(i);
                        category.setTitle(item.getString("name"));
                        category.setValue4(item.getString("classId"));
                        category.setValue8(item.getString("status"));
                        if (item.getString("status").equals("1")) {
                            JSONArray ret2 = item.getJSONArray("List");
                            StringBuffer sb = new StringBuffer();
                            for (int j = 0; j < ret2.length(); j++) {
                                JSONObject item2 = ret2.getJSONObject(j);
                                category.items.add(item2.getString("name"));
                                category.options.add(item2.getString("id"));
                                // The separator follows every name except the last: sub-items A, B
                                // and C give "A", separator, "B", separator, "C".
                                if (j < ret2.length() - 1) {
                                    sb.append(item2.getString("name") + getResources().getString(R.string.separator));
                                } else {
                                    sb.append(item2.getString("name"));
                                }
                            }
                            category.setValue6(sb.toString());
                        }
                        itemGroups.add(category);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            itemGroups = null;
        }
        return itemGroups;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // 开启切换
    private void startAutoSwitch() {
        // PagerTask runs on this executor's own thread, so it only posts a message and leaves the
        // pager change to switchPage via the handler.
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        // 从第3秒开始，每隔5秒
        scheduler.scheduleAtFixedRate(new PagerTask(), 3, DEFAULT_INTERVAL, TimeUnit.SECONDS);
    }

    // 关闭切换
    private void stopAutoSwitch() {
        // Does nothing when auto-switch was never started or is already shut down; shutdown stops
        // any further ticks from being scheduled.
        if (this.scheduler != null && !this.scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the scheduler first so no further ticks are posted for a destroyed activity.
        stopAutoSwitch();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 2018 is the request code used to open ChannelOthersLevelActivity. When that screen
            // returns isGoHome true, this screen passes the same flag to its own caller and
            // closes, so the chain of screens unwinds.
            case 2018:
                if (resultCode == RESULT_OK) {
                    if (data.getBooleanExtra("isGoHome", false)) {
                        Intent intent = new Intent().putExtra("isGoHome", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showTopImage() {
        // Built once products are loaded, and the header stays even if the category request later
        // fails. Tapping an item opens ProductActivity with isGrab false.
        topImgView = new ChannelSecondLevelTopImgView(this);
        topImgView.setItems(productList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelProduct product = (ChannelProduct) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                intent.setClass(ChannelOthersActivity.this, ProductActivity.class);
                intent.putExtra("isGrab", false);
                intent.putExtra("id", product.getProductId());
                intent.putExtra("shopId", product.getShopId());
                startActivity(intent);
            }
        }, AUTO_SWITCH);
        // The header is added before requestCategories leads to setAdapter, so the list has it in
        // place when the adapter is set.
        listView.addHeaderView(topImgView);
        requestCategories();
    }

    private void showCategories() {
        emptyLayout.setVisibility(View.GONE);
        categoryAdapter = new SecondLevelCategoryAdapter(categoryList, this);
        listView.setAdapter(categoryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // With the product header present, row positions start at 1, so one is subtracted
                // before indexing categoryList: the first category row is position 1 and maps to
                // index 0.
                if (listView.getHeaderViewsCount() == 1)
                    position--;
                // Both branches pass the row's classId (value4): as ctgId to the product list, or
                // as parId, together with the row title, to the level screen. The level screen is
                // opened for result 2018 so its isGoHome reply reaches onActivityResult.
                if (channelCode.equals("04")) { // 直接跳转分类产品列表
                    intent.setClass(ChannelOthersActivity.this, ProductsListActivity.class);
                    intent.putExtra("from", "ChannelOthersActivity");
                    intent.putExtra("channel", channelCode);
                    intent.putExtra("ctgId", categoryList.get(position).getValue4());
                    startActivity(intent);
                    overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
                } else { // 跳转二级分类列表
                    intent.setClass(ChannelOthersActivity.this, ChannelOthersLevelActivity.class);
                    intent.putExtra("parId", categoryList.get(position).getValue4());
                    intent.putExtra("name", categoryList.get(position).getTitle());
                    intent.putExtra("channelCode", channel.getChannelCode());
                    startActivityForResult(intent, 2018);
                    overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
                }
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void onDataLoaded() {
        // Without products no header is built and categories are requested directly.
        if (productList != null && productList.size() > 0) {
            showTopImage();
        } else {
            requestCategories();
        }
    }

    /**
     * 切换图片
     */
    private class PagerTask implements Runnable {
        @Override
        public void run() {
            if (topImgView == null) return; // 产品条还没有加载
            // Message 10 reaches switchPage, the method tagged with what = 10. If products never
            // load, topImgView stays null and every tick returns before this point.
            synchronized (topImgView) {
                HandlerMessage.of(10).send(handler);
            }
        }
    }

    @MessageId(what = 10)
    private void switchPage(Message message) {
        // From 0 the index becomes 1; from 1 it becomes 2 and then 0, so only the header's first
        // two pages are ever shown.
        pageIndex = pageIndex + 1;
        pageIndex = pageIndex % 2;
        if (viewPager != null) {
            viewPager.setCurrentItem(pageIndex);
        } else {
            // The pager is taken from topImgView on the first tick and cached. If it is still
            // null, this tick is skipped and the next one tries again.
            viewPager = topImgView.getVpager();
            if (viewPager != null) {
                viewPager.setCurrentItem(pageIndex);
            }
        }
    }
}
