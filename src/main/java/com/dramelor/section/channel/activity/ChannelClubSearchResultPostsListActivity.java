/*
 * Searches club posts by the keyword in the intent and shows the hits in a paged list with
 * pull-to-refresh. loadPosts posts an encrypted request for page pageNo, parsePosts turns the
 * reply into ClubPost objects, and showPosts appends them to postList, which the adapter shares.
 * Scrolling to the bottom of a full list raises pageNo and loads more. Pulling down resets pageNo
 * to 1 and clears the list once the reply arrives. A failed next page rolls pageNo back, so the
 * same page is requested again.
 */
package com.dramelor.section.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.section.channel.adapter.ClubPostListAdapter;
import com.dramelor.section.channel.model.ClubPost;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道-列表-搜索-帖子结果列表
 */
public class ChannelClubSearchResultPostsListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Taken from the "keyword" extra and sent as postTitle on every page request.
     */
    private String keyword;
    @ViewInject(viewId = R.id.search_club_list_toolbar)
    Toolbar toolbar;
    @ViewInject(viewId = R.id.search_club_editer)
    private TextView keywordTextView;
    @ViewInject(viewId = R.id.search_club_lv)
    private ListView resultListView;
    @ViewInject(viewId = R.id.searchClubRefreshL)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(viewId = R.id.findNoDataRL)
    private RelativeLayout noDataLayout;
    @ViewInject(viewId = R.id.findNoDataTV)
    private TextView noDataTextView;

    private ClubPostListAdapter postAdapter;
    /**
     * Shared by reference with the adapter, so it is only changed in place with clear and addAll
     * and is never replaced.
     */
    private List<ClubPost> postList = new ArrayList<ClubPost>();
    /**
     * Page number sent as Pn, starting at 1.
     */
    private int pageNo = 1;
    /**
     * Page size sent as Ps; the scroll listener also uses it as the threshold for asking for more.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_club_search_result_club_list_activity);
        keyword = getIntent().getStringExtra("keyword");
        InjectUtil.injectView(this);
        setupViews();
        // The first page is appended to the empty list, so no clearing is needed.
        loadPosts(false);
    }

    /**
     *  设置Views
     */
    private void setupViews() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        keywordTextView.setOnClickListener(this);
        keywordTextView.setText(keyword);
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到底部时加载下一页
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && postList.size() >= pageSize
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // This runs only when scrolling stops on the last row and the list holds at
                    // least pageSize posts; for example, with 7 posts no next page is requested.
                    // The check uses the total size, so once 10 or more are shown, each stop at
                    // the bottom asks again, and an empty answer ends in the msg_last toast.
                    pageNo++;
                    loadPosts(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstVisibleItemView = view.getChildAt(0);
                // Pull-to-refresh is enabled only when the first row sits exactly at the top, so
                // the swipe does not capture upward list scrolls.
                refreshLayout.setEnabled(firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0));
            }
        });
        refreshLayout.setColorSchemeResources(R.color.blue_drak);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the request so buildRequestParams asks for page 1; the old posts
                // stay visible until the reply comes.
                pageNo = 1;
                loadPosts(true);
            }
        });
    }

    /**
     *  加载帖子列表
     * @param isClear 是否清空
     */
    private void loadPosts(final boolean isClear) {
        // The spinner is switched on through post so that it runs after layout; this is skipped
        // when a pull already shows it.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.post(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        Net.post(new NetPostRequest(ServerUrls.clubPostListUrl, buildRequestParams()), new NetCallback() {
            @Override
            public void onResult(String jsonStr) {
                List<ClubPost> posts = parsePosts(jsonStr);
                // The list is cleared only after a reply arrives, so a refresh that fails leaves
                // the previous posts in place.
                if (isClear) {
                    postList.clear();
                    if (postAdapter != null) {
                        postAdapter.notifyDataSetChanged();
                    }
                }
                showPosts(posts);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Undoes the pageNo++ from the scroll listener so the next stop at the bottom asks
                // for the same page; for example, a failure on page 3 sets pageNo back to 2.
                if (!isClear && pageNo > 1) {
                    pageNo--;
                }
                // Passing null lets showPosts choose between the last-page toast and the empty
                // view, and it still stops the spinner.
                showPosts(null);
            }
        }, true, true);
    }

    /**
     *  解析帖子列表 (the reply of the club post list); null when code is not 0 or a key is missing.
     */
    synchronized List<ClubPost> parsePosts(String jsonStr) {
        // null means the reply did not parse or the code was not 0; an empty list means a valid
        // reply with no rows. showPosts treats both the same.
        List<ClubPost> posts = null;
        try {
            JSONObject object = new JSONObject(jsonStr);
            if (object.getInt("code") == 0) {
                JSONArray rets = object.getJSONArray("ret");
                posts = new ArrayList<ClubPost>();
                for (int i = 0; i < rets.length(); i++) {
                    JSONObject json = rets.getJSONObject(i);
                    ClubPost model = new ClubPost();
                    model.setId(json.getString("ID"));
                    model.setBoardId(json.getString("BOARDID"));
                    model.setSubBoardId(json.getString("SUBBOARDID"));
                    model.setClubName(json.getString("CLBNAME"));
                    model.setPostTitle(json.getString("POSTTITLE"));
                    model.setPostUserName(json.getString("POSTUSERNAME"));
                    // Only the text before the first space is kept, which drops a time part that
                    // follows the date.
                    model.setCreatedDate(json.getString("CREATEDDATE").split(" ")[0]);
                    model.setReplyAmount(json.getString("REPLYAMOUNT"));
                    model.setViewAmount(json.getString("VIEWAMOUNT"));
                    posts.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // One row missing a key discards the whole page, not just that row.
            posts = null;
        }
        return posts;
    }

    /**
     * 封装请求参数: {"paramPo":{"param":<encrypted {"postTitle","Pn","Ps","Status"}>}}
     */
    private RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        // pageNo and pageSize are read at call time, so callers change pageNo before calling;
        // Status is always "1".
        String originalJson = NetJson.getInstance().start().add("postTitle", keyword).add("Pn", pageNo + "").add("Ps", pageSize + "").add("Status", "1").end();
        try {
            JSONObject body = new JSONObject();
            JSONObject paramObj = new JSONObject();
            // If encryption or building the entity throws, the exception is printed and the params
            // are returned without a body.
            paramObj.put("param", ParamEncryptor.encrypt(originalJson));
            body.putOpt("paramPo", paramObj);
            StringEntity entity = new StringEntity(body.toString());
            entity.setContentType("text/json");
            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 搜索关键字
        case R.id.search_club_editer:
            Intent intent = new Intent();
            // Opens ChannelClubSearchActivity with istypeClub false; this screen is not finished
            // and stays beneath the new search.
            intent.putExtra("istypeClub", false);
            intent.setClass(this, ChannelClubSearchActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * 显示结果
     */
    private void showPosts(List<ClubPost> posts) {
        if (posts != null && posts.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.GONE);
            // New rows are appended; on a refresh loadPosts has already cleared the list.
            postList.addAll(posts);
            // The adapter and click listener are created once, on the first non-empty page; later
            // pages only notify the adapter.
            if (postAdapter == null) {
                postAdapter = new ClubPostListAdapter(postList, this);
                resultListView.setAdapter(postAdapter);
                resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(ChannelClubSearchResultPostsListActivity.this, ChannelClubPostDetailActivity.class);
                        // The position indexes postList directly, which holds because this list
                        // view has no header views.
                        intent.putExtra("id", postList.get(position).getId());
                        startActivity(intent);
                    }
                });
            } else {
                postAdapter.notifyDataSetChanged();
            }
        } else if (postList.size() > 0) {
            // No new rows while rows are already shown means the end was reached or the request
            // failed, so only a toast appears.
            ToastUtils.showMyToast(this, R.string.msg_last);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            noDataTextView.setVisibility(View.VISIBLE);
            noDataTextView.setText(R.string.no_data);
        }
        // Every reply and every failure ends here, so the spinner stops on each outcome.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
}
