/*
 * Builds the exhibition channel home from two independent GET requests sent in onCreate, both
 * carrying the current language. Headlines fill a slide show placed as a non-selectable list
 * header. Categories fill the list below it, whose backing list is shared with CategoryAdapter and
 * refilled in place. Because the header takes list position 0, category clicks subtract
 * getHeaderViewsCount before indexing categories. The progress bar and the empty layout follow the
 * category request only.
 */
package com.dramelor.section.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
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
import com.dramelor.section.channel.adapter.CategoryAdapter;
import com.dramelor.section.channel.model.ExhibitionCategory;
import com.dramelor.view.MySlideShowView;
import com.dramelor.view.vo.BannerItem;
import com.dramelor.view.vo.ChannelInfo;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道-展会 (exhibition channel home): the headlines above the exhibition categories. A headline
 * opens its ChannelExhibitionDetailActivity, a category opens ChannelExhibitionListActivity
 * (from = FROM_CLASSIFY); the search menu opens ChannelExhibitionSearchActivity.
 */
public class ChannelExhibitionActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.channelOthersLV)
    ListView listView;
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout emptyLayout;
    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;

    /**
     * Given to CategoryAdapter in onCreate, so replies refill this same list instead of replacing
     * it.
     */
    private List<ExhibitionCategory> categories = new ArrayList<ExhibitionCategory>();

    private MySlideShowView headlineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_second_level_common_activity);
        InjectUtil.injectView(this);
        ChannelInfo channel = (ChannelInfo) getIntent().getSerializableExtra("channel");
        if (channel != null) {
            toolbar.setTitle(channel.getChannelName());
        } else {
            toolbar.setTitle(R.string.title_channel_exhibition);
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        headlineView = new MySlideShowView(this);
        // The header is added before setAdapter, and passing false for selectable keeps taps on it
        // from reaching onItemClick.
        listView.addHeaderView(headlineView, null, false);
        // Because a header exists, ListView wraps this adapter in a HeaderViewListAdapter, which
        // is why loadCategories unwraps it before notifying.
        listView.setAdapter(new CategoryAdapter(categories, this));
        listView.setOnItemClickListener(this);
        loadHeadlines();
        loadCategories();
    }

    /**
     * 广告头条: {"code":0,"ret":[{"ID","SUBJECT","COVERIMAGEREALFILEPATH"}]}; a headline opens its
     * exhibition. Without headlines the header stays empty.
     */
    private void loadHeadlines() {
        String json = NetJson.getInstance().start()
                .add("language", LocaleManager.getLanguage())
                .end();
        Net.get(new NetGetRequest(ServerUrls.exhibitionJpUrl, json), new NetCallback() {
            @Override
            public void onResult(String result) {
                // Final so the click listener below can read it by the tapped slide's index.
                final List<BannerItem> headlines = new ArrayList<BannerItem>();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        JSONArray ret = object.getJSONArray("ret");
                        for (int i = 0; i < ret.length(); i++) {
                            BannerItem item = new BannerItem();
                            // The exhibition ID is stored in url and later sent as the detail
                            // screen's "id" extra.
                            item.url = ret.getJSONObject(i).getString("ID");
                            // optString gives empty text for a missing subject or image, while a
                            // missing ID throws and ends the loop, keeping the headlines already
                            // read.
                            item.imgTitle = ret.getJSONObject(i).optString("SUBJECT");
                            item.imageUrl = ret.getJSONObject(i).optString("COVERIMAGEREALFILEPATH");
                            headlines.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Parse failures still reach this point; with no items the header is left unbound.
                if (headlines.size() > 0) {
                    headlineView.bindItems(headlines, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ChannelExhibitionActivity.this, ChannelExhibitionDetailActivity.class);
                            // The clicked view's tag is cast to Integer and used as the index into
                            // headlines.
                            intent.putExtra("id", headlines.get((Integer) v.getTag()).url);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * 加载展会分类
     */
    private void loadCategories() {
        // Stays visible until either callback below hides it.
        progressBar.setVisibility(View.VISIBLE);
        String json = NetJson.getInstance().start()
                .add("language", LocaleManager.getLanguage())
                .end();
        Net.get(new NetGetRequest(ServerUrls.exhibitionClassifyListUrl, json), new NetCallback() {
            @Override
            public void onResult(String result) {
                List<ExhibitionCategory> list = parseCategories(result);
                // An empty or unparsable reply is sent to onFailure, so the empty layout shows
                // even when the HTTP call succeeded.
                if (list != null && list.size() > 0) {
                    // Refilled in place; the notify that follows has to unwrap the
                    // HeaderViewListAdapter to reach CategoryAdapter.
                    categories.clear();
                    categories.addAll(list);
                    ((CategoryAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                } else {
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
     * {"code":0,"ret":[{"ID":"1","CLASSIFYNAME":"..."}]}; null when code is not 0 or a key is
     * missing.
     */
    synchronized List<ExhibitionCategory> parseCategories(String result) {
        // null marks failure; an empty array gives an empty list, which the caller treats like a
        // failure.
        List<ExhibitionCategory> list = null;
        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("code") == 0) {
                JSONArray ret = object.getJSONArray("ret");
                list = new ArrayList<ExhibitionCategory>();
                for (int i = 0; i < ret.length(); i++) {
                    JSONObject item = ret.getJSONObject(i);
                    ExhibitionCategory category = new ExhibitionCategory();
                    category.setId(item.getString("ID")); // 类别标识
                    category.setName(item.getString("CLASSIFYNAME")); // 类别名称
                    list.add(category);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // One row missing ID or CLASSIFYNAME discards the whole list.
            list = null;
        }
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ChannelExhibitionListActivity.class);
        intent.putExtra("from", ChannelExhibitionListActivity.FROM_CLASSIFY);
        // Positions count the header, so with one header row, position 1 maps to
        // categories.get(0).
        intent.putExtra("classifyId", categories.get(position - listView.getHeaderViewsCount()).getId());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item from menu_search is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.search_toolbar_right:
                startActivity(new Intent(this, ChannelExhibitionSearchActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
