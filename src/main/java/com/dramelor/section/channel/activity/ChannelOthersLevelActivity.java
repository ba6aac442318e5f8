/*
 * Loads the child categories of parentId within channelCode and lists them; a tap opens a product
 * list for the chosen child. requestCategories sends langCode, channelCode and parentId.
 * parseCategories maps each reply row to an ItemGroup, with the name as its title and classId in
 * value4. showCategories sets the adapter and click handler only after a non-empty reply. Channel
 * "05" leads to InvestmentToJoinProductsListActivity and every other channel to
 * ProductsListActivity.
 */
package com.dramelor.section.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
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
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.search.product.ProductsListActivity;
import com.dramelor.section.channel.adapter.CategoryLevelAdapter2;
import com.dramelor.section.channel.model.ItemGroup;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel second-level categories: the children of the category tapped on ChannelOthersActivity
 * (extras parId, name, channelCode). A tap opens the category's product list; the toolbar home
 * item returns RESULT_OK with isGoHome so ChannelOthersActivity closes as well.
 */
public class ChannelOthersLevelActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.channelOthersLV)
    ListView listView;
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout emptyLayout;
    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;

    /**
     * From the "parId" extra and sent as parentId.
     */
    private String parentId;
    /**
     * From the "channelCode" extra. It is sent with the request and also decides the screen a tap
     * opens.
     */
    private String channelCode;
    /**
     * Replaced on each reply. A null or empty result leads to the empty layout; otherwise the
     * click handler reads it by position.
     */
    List<ItemGroup> categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_second_level_common_activity);
        InjectUtil.injectView(this);
        parentId = getIntent().getStringExtra("parId");
        channelCode = getIntent().getStringExtra("channelCode");
        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        requestCategories();
    }

    private void requestCategories() {
        progressBar.setVisibility(View.VISIBLE);
        String json = NetJson.getInstance().start()
                .add("langCode", LocaleManager.getLanguage())
                .add("channelCode", channelCode)
                .add("parentId", parentId)
                .end();
        Net.get(new NetGetRequest(ServerUrls.specClassifyByParentUrl, json), new NetCallback() {
            @Override
            public void onResult(String result) {
                // Assigned before the check so the adapter and the click handler read the same
                // object.
                categoryList = parseCategories(result);
                if (categoryList != null && categoryList.size() > 0) {
                    showCategories();
                } else {
                    // An empty or bad reply reuses onFailure, which shows the empty layout and
                    // stops the spinner.
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                emptyLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * {"code":0,"ret":[{classId,name,..}]}; null when code is not 0 or the reply does not parse.
     */
    List<ItemGroup> parseCategories(String jsonStr) {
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
                    // value4 carries the classId, which is later sent as the "ctgId" extra.
                    category.setValue4(item.getString("classId"));
                    itemGroups.add(category);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // One row missing name or classId drops the whole list.
            itemGroups = null;
        }
        return itemGroups;
    }

    private void showCategories() {
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // A new adapter is set for each reply because categoryList is a new object each time.
        listView.setAdapter(new CategoryLevelAdapter2(categoryList, this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categoryList directly because this list view has no header
                // views.
                ItemGroup category = categoryList.get(position);
                Intent intent = new Intent();
                if ("05".equals(channelCode)) { // 投资合作：招商加盟产品列表
                    intent.setClass(ChannelOthersLevelActivity.this, InvestmentToJoinProductsListActivity.class);
                    // This path sends ctgName instead of the channel code.
                    intent.putExtra("ctgName", category.getTitle());
                } else {
                    intent.setClass(ChannelOthersLevelActivity.this, ProductsListActivity.class);
                    intent.putExtra("channel", channelCode);
                }
                // Both targets receive "from" and "ctgId"; "from" is the string
                // "ChannelOthersActivity" even though this screen sends it.
                intent.putExtra("from", "ChannelOthersActivity");
                intent.putExtra("ctgId", category.getValue4());
                startActivity(intent);
                // Called right after startActivity so this launch uses these animations instead of
                // the default transition.
                overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_category_level supplies category_toolbar_right, which is handled below.
        getMenuInflater().inflate(R.menu.menu_category_level, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.category_toolbar_right: // 回首页
                // The plain home arrow above only finishes this screen; this item also returns
                // isGoHome true for the caller to act on.
                setResult(RESULT_OK, new Intent().putExtra("isGoHome", true));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
