/*
 * Result list for a club search keyword. onCreate reads the "keyword" extra, and setupViews wires
 * the toolbar, scroll and swipe listeners before the first page is requested. Each load posts
 * encrypted paging parameters, parses the reply into Club objects and appends them to clubList,
 * which the adapter shares. Swipe-to-refresh resets pageNo to 1 and replaces the list, while
 * scrolling to the bottom asks for the next page. pageNo is the shared cursor: loadNextPage moves
 * it forward before the request, and a failed page request moves it back.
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
import com.dramelor.section.channel.adapter.SearchClubAdapter;
import com.dramelor.section.channel.model.Club;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道-列表-搜索-部落结果列表
 * 
 * 
 */
public class ChannelClubSearchResultClubListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Search text from the launching intent. It is sent as clbName and shown in the toolbar field.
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

    private SearchClubAdapter clubAdapter;

    /**
     * The same list object is passed to SearchClubAdapter, so appending here and calling
     * notifyDataSetChanged() updates the rows.
     */
    private List<Club> clubList = new ArrayList<Club>();
    /**
     * 1-based page cursor sent as "Pn".
     */
    private int pageNo = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_club_search_result_club_list_activity);
        keyword = getIntent().getStringExtra("keyword");
        initViews();
    }

    private void initViews() {
        InjectUtil.injectView(this);
        setupViews();
        loadClubs(false);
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
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Fewer than 10 rows means the first page was not full, so no further page is
                    // requested. The threshold matches pageSize.
                    if (clubList.size() >= 10) {
                        // 判断是否滚动到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            loadNextPage();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstVisibleItemView = view.getChildAt(firstVisibleItem);
                // Swipe-to-refresh is enabled only while the first row sits at the very top, or
                // there are no children. A downward drag in mid-list therefore scrolls instead of
                // refreshing. When firstVisibleItem is 0, child index and adapter position
                // coincide.
                if (firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0))
                    refreshLayout.setEnabled(true);
                else
                    refreshLayout.setEnabled(false);

            }
        });
        refreshLayout.setColorSchemeResources(R.color.blue_drak);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

    }

    /**
     * 下拉刷新
     */
    public void refresh() {
        // Back to page 1. loadClubs(true) replaces the list once the reply arrives.
        pageNo = 1;
        loadClubs(true);
    }

    /**
     * 上拉加载更多
     */
    private void loadNextPage() {
        // Incremented before the request. onFailure decrements it again, so a failed page 3 leaves
        // pageNo at 2 and the next scroll retries page 3.
        pageNo++;
        loadClubs(false);
    }

    /**
     *  加载部落列表
     * @param isClear 是否清空
     */
    private void loadClubs(final boolean isClear) {
        // Shows the spinner unless a pull already started it. post() queues the call on the
        // layout's message queue instead of running it now.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.post(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
        }
        RequestParams params = buildRequestParams();
        Net.post(new NetPostRequest(ServerUrls.clubListUrl, params), new NetCallback() {
            @Override
            public void onResult(String jsonStr) {
                List<Club> clubs = parseClubs(jsonStr);
                // The list is cleared only when the reply arrives, so old rows stay visible during
                // a refresh. The notify lets the adapter see the empty list before showClubs
                // appends.
                if (isClear) {
                    clubList.clear();
                    if (null != clubAdapter) {
                        clubAdapter.notifyDataSetChanged();
                    }
                }
                showClubs(clubs);

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A refresh or page-1 failure leaves pageNo unchanged. Only a failed next-page
                // request rolls it back.
                if (!isClear && pageNo > 1) {
                    pageNo--;
                }
                showEmptyOrError();
            }
        }, true, true);
    }

    /**
     *  解析请求返回的部落列表数据
     * @return 返回部落集合
     */
    synchronized List<Club> parseClubs(String jsonStr) {
        // Returns null for a non-zero "code" or any JSON error, including one missing field in any
        // item. Otherwise it returns a list, which may be empty. showClubs treats null and empty
        // alike.
        List<Club> clubs = null;
        try {
            JSONObject object = new JSONObject(jsonStr);
            int code = object.getInt("code");
            if (code == 0) {
                JSONArray clubsJSONArray = object.getJSONArray("ret");
                clubs = new ArrayList<Club>();
                JSONObject clubJSONObject = null;
                for (int i = 0; i < clubsJSONArray.length(); i++) {
                    clubJSONObject = clubsJSONArray.getJSONObject(i);
                    Club clubInfo = new Club();
                    clubInfo.setId(clubJSONObject.getString("ID"));
                    clubInfo.setBoardId(clubJSONObject.getString("BOARDID"));
                    clubInfo.setBoardName(clubJSONObject.getString("BOARDNAME"));
                    clubInfo.setClubName(clubJSONObject.getString("CLBNAME"));
                    clubInfo.setClubDesc(clubJSONObject.getString("CLBDESC"));
                    clubInfo.setClubLogo(clubJSONObject.getString("CLBLOGO"));
                    clubInfo.setPostAmount(clubJSONObject.getString("POSTAMOUNT"));
                    clubInfo.setJoinStatus(clubJSONObject.getString("JOINSTATUS"));
                    clubInfo.setMemberAmount(clubJSONObject.getString("MEMBERAMOUNT"));
                    clubInfo.setMemberId(clubJSONObject.getString("MEMBERID"));
                    clubs.add(clubInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            clubs = null;
        }
        return clubs;

    }

    /**
     * 封装请求参数
     * @return 返回请求参数
     */
    private RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        // Paging fields are sent as strings: page 2 of size 10 gives Pn "2" and Ps "10". Status is
        // always "1".
        String originalJson = NetJson.getInstance().start().add("clbName", keyword).add("Pn", pageNo + "").add("Ps", pageSize + "").add("Status", "1").end();
        try {
            // The body becomes {"paramPo":{"param":<encrypted JSON>}}, sent as text/json. If
            // encryption or building the entity throws, the params are returned without a body
            // entity.
            String encryptJson = ParamEncryptor.encrypt(originalJson);
            JSONObject body = new JSONObject();
            JSONObject paramObj = new JSONObject();
            paramObj.put("param", encryptJson);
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
        boolean result = true;
        switch (item.getItemId()) {
        // 返回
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
        // 搜索关键字
        case R.id.search_club_editer:
            Intent intent = new Intent();
            // Reopens the search screen in club mode. This result screen stays on the back stack.
            intent.putExtra("istypeClub", true);
            intent.setClass(ChannelClubSearchResultClubListActivity.this, ChannelClubSearchActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * 显示结果
     * @param clubs 部落集合
     */
    private void showClubs(List<Club> clubs) {
        if (null != clubs && clubs.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.GONE);
            clubList.addAll(clubs);
            // The adapter and item listener are created once, on the first non-empty page. Later
            // pages only notify.
            if (null == clubAdapter) {
                clubAdapter = new SearchClubAdapter(clubList, this);
                resultListView.setAdapter(clubAdapter);
                resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.setClass(ChannelClubSearchResultClubListActivity.this, ChannelClubPostListActivity.class);
                        // Extras are read from clubList at the tapped position, which matches the
                        // adapter rows since both share the list.
                        intent.putExtra("subBoardId", clubList.get(position).getId());
                        intent.putExtra("clubTitle", clubList.get(position).getClubName());
                        intent.putExtra("BOARDID", clubList.get(position).getBoardId());
                        intent.putExtra("MEMBERID", clubList.get(position).getMemberId());
                        startActivity(intent);

                    }
                });
            } else {
                clubAdapter.notifyDataSetChanged();
            }   
        } else {
            // An empty page after earlier rows marks the end of the results, so a toast shows
            // instead of the empty view. With no rows at all, the empty view is shown.
            if (null != clubList && clubList.size() > 0) {
                ToastUtils.showMyToast(this, R.string.msg_last);
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                noDataTextView.setVisibility(View.VISIBLE);
                noDataTextView.setText(R.string.no_data);
            }
        }
        // The spinner is stopped whatever the page held.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

    }

    /**
     * 加载失败或没有数据
     */
    private void showEmptyOrError() {
        // A failure never clears the list, so existing rows remain and only the toast appears.
        if (clubList.size() > 0) {
            ToastUtils.showMyToast(this, R.string.msg_last);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            noDataTextView.setVisibility(View.VISIBLE);
            noDataTextView.setText(R.string.no_data);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

    }

}
