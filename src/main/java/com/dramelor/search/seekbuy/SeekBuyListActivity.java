package com.dramelor.search.seekbuy;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.search.adapter.SeekBuyAdapter;
import com.dramelor.search.model.ProductDetail;
import com.dramelor.search.model.SearchRequest;
import com.dramelor.search.parser.SearchJsonParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;

/**
 * 求购搜索结果列表
 * <p/>
 * 启动参数：from（"SearchActivity"）、SearchItem（"SeekBuy"）、keyword
 */
public class SeekBuyListActivity extends BaseAppCompatActivity implements View.OnClickListener {

	@ViewInject(viewId = R.id.seek_buy_list_toolbar)
	private Toolbar toolbar;
	@ViewInject(viewId = R.id.seekBuyListKeywordTV)
	private TextView keywordText;
	@ViewInject(viewId = R.id.seekBuyRefreshL)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(viewId = R.id.seekBuyLV)
	private ListView listView;
	@ViewInject(viewId = R.id.findNoDataRL)
	private RelativeLayout noDataLayout;
	@ViewInject(viewId = R.id.findNoDataTV)
	private TextView noDataText;

	private String keyword;
	private String searchItem;
	private int page = 1;
	private boolean isLoading = false;
	private SearchRequest searchParams;
	private List<ProductDetail> items = new ArrayList<ProductDetail>();
	private SeekBuyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seek_buy_list_activity);
		InjectUtil.injectView(this);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		keywordText.setOnClickListener(this);

		adapter = new SeekBuyAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProductDetail item = items.get(position);
				if (item != null && StringUtils.isNotEmpty(item.productId)) {
					Intent intent = new Intent(SeekBuyListActivity.this, SeekDetailActivity.class);
					intent.putExtra("id", item.productId);
					startActivity(intent);
				}
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑到底部时加载下一页
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& items.size() >= page * 20 && !isLoading) {
					page++;
					search(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				refreshLayout.setEnabled(firstVisibleItem == 0);
			}
		});
		refreshLayout.setColorSchemeResources(R.color.blue_drak);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				search(true);
			}
		});

		keyword = getIntent().getStringExtra("keyword");
		searchItem = getIntent().getStringExtra("SearchItem");
		if (!StringUtils.isNotEmpty(searchItem)) {
			searchItem = SearchRequest.TYPE_SEEK_BUY;
		}
		keywordText.setText(keyword);
		if (StringUtils.isNotEmpty(keyword)) {
			search(true);
		}
	}

	/**
	 * 按关键字搜索求购
	 */
	private void search(final boolean refresh) {
		if (isLoading) {
			return;
		}
		isLoading = true;
		searchParams = new SearchRequest();
		searchParams.userId = LocaleManager.getUserIdString();
		searchParams.language = LocaleManager.getLanguage();
		searchParams.clientIp = SystemUtils.getLocalIpAddress();
		searchParams.searchItem = searchItem;
		searchParams.searchStr = keyword;
		searchParams.searchMode = 2;
		searchParams.pageSize = 20;
		searchParams.currPage = page;
		searchParams.firstValueNum = 0;
		refreshLayout.setRefreshing(true);

		NetPostRequest request = new NetPostRequest(ServerUrls.searchUrl, buildPostParams(searchParams.toParams()));
		Net.post(request, new NetCallback() {
			@Override
			public void onResult(String result) {
				isLoading = false;
				refreshLayout.setRefreshing(false);
				try {
					List<ProductDetail> list = SearchJsonParser.parseSeekItems(result);
					if (refresh) {
						items.clear();
					}
					if (list != null && list.size() > 0) {
						items.addAll(list);
					} else if (items.size() > 0) {
						Snackbar.make(listView, R.string.msg_last, -1).show();
					}
					adapter.notifyDataSetChanged();
					showEmptyState();
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(new HttpException(), "");
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				isLoading = false;
				if (!refresh && page > 1) {
					page--;
				}
				refreshLayout.setRefreshing(false);
				showEmptyState();
			}
		}, false, true);
	}

	private void showEmptyState() {
		if (items.size() == 0) {
			noDataText.setText(StringUtils.setRed(this, R.string.can_not_find_the_product, keyword));
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 填充请求参数 json字符串
	 */
	private RequestParams buildPostParams(String jsonBody) {
		RequestParams params = new RequestParams();
		try {
			StringEntity stringEntity = new StringEntity(ParamEncryptor.encrypt(jsonBody));
			stringEntity.setContentType("text/json");
			params.setBodyEntity(stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public void onClick(View v) {
		// 点击关键字回到搜索页面
		if (v.getId() == R.id.seekBuyListKeywordTV) {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
