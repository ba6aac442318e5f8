/*
 * Shows a paged list of exhibitions fetched from the server. The request is built from the
 * launching intent in one of three source modes. loadData re-reads the intent on every call, adds
 * the page number and size, and sends a GET request. Parsed rows are appended to a shared list
 * that the adapter displays. Pull to refresh resets to page 1 and replaces the rows, and scrolling
 * to the bottom asks for the next page. A filter result is merged into the intent and reloads the
 * list. Failed or empty pages show the empty state or a toast and roll the page number back.
 */
package com.dramelor.section.channel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.section.channel.adapter.ExhibitionAdapter;
import com.dramelor.section.channel.model.Exhibition;
import com.dramelor.section.home.model.AreaInfo;
import com.dramelor.view.ListDividerDecoration;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道-展会列表
 */
public class ChannelExhibitionListActivity extends BaseAppCompatActivity {
	/**
	 * Source modes are read from the "from" extra in loadData, and each mode sends a different set
	 * of request keys. Any other value, including the -1 default, leaves jsonParam empty.
	 */
	public static final int FROM_CLASSIFY = 0;
	public static final int FROM_AREA = 1;
	public static final int FROM_SEARCH = 2;

	@ViewInject(viewId = R.id.common_toolbar)
	private Toolbar toolbar;
	@ViewInject(viewId = R.id.searchExhibitionRV)
	private RecyclerView recyclerView;
	@ViewInject(viewId = R.id.searchExhibitionRefreshL)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(viewId = R.id.findNoDataRL)
	private RelativeLayout noDataLayout;
	@ViewInject(viewId = R.id.findNoDataTV)
	private TextView noDataText;

	/**
	 * Re-read on each loadData call, so extras merged in by onActivityResult take effect on the
	 * next request.
	 */
	private Intent intent;
	private ExhibitionAdapter adapter;
	/**
	 * The adapter holds this same list. onDestroy sets it to null, and onResult drops any response
	 * that arrives after that.
	 */
	private List<Exhibition> exhibitions = new ArrayList<>();
	private LinearLayoutManager layoutManager;

	/**
	 * One-based page number sent as "pn". loadNextPage raises it, refresh and filter results reset
	 * it to 1, and a failed next page rolls it back.
	 */
	private int pageNo = 1;
	/**
	 * Rows per request, sent as "ps". The scroll listener's threshold of 10 rows matches this
	 * value.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_exhibition_list_activity);

		initViews();
	}

	/** 初始化视图 **/
	private void initViews() {
		InjectUtil.injectView(this);
		setupViews();

		// The first load passes false because the list is still empty, so nothing needs clearing.
		loadData(false);
	}

	/** 加载数据 **/
	private void loadData(final boolean isFristLoad) {
		// The spinner also acts as the busy flag that the scroll listener checks. It is set
		// through post so it takes effect after the view is attached and laid out.
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.post(new Runnable() {

				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}

		intent = getIntent();

		int from = intent.getIntExtra("from", -1);
		String categoryId = intent.getStringExtra("classifyId");
		int currentLevel = intent.getIntExtra("currentLevel", -1);
		String stime = intent.getStringExtra("stime");
		String etime = intent.getStringExtra("etime");
		String keyword = intent.getStringExtra("keyword");
		String status = intent.getStringExtra("status");
		String ContinentId = "";
		String CountryId = "";
		String ProvinceId = "";
		String DistrictId = "";
		String jsonParam = "";

		// Classify mode sends the category plus the user's saved region, not the area extras.
		if (from == FROM_CLASSIFY) { // 从频道分类页面获取参数
			NetJson netJson = NetJson.getInstance().start().add("classifyId", categoryId)
					.add("language", LocaleManager.getLanguage()).add("pn", pageNo + "").add("ps", pageSize + "")
					.add("orderColumn", "status asc , begin_Time");

			if (LocaleManager.getRegion() != null) {
				AreaInfo currentArea = LocaleManager.getRegion();
				if (currentArea != null) {
					if (StringUtils.isNotEmpty(currentArea.getContinentId())) {
						netJson.add("ContinentId", currentArea.getContinentId());
						if (!currentArea.isContinentOnly() && StringUtils.isNotEmpty(currentArea.getCountryId())) {
							// For these three country ids, the request sends CountryId "110" and
							// the id itself as ProvinceId; any other id goes as CountryId. The
							// country is skipped when the region is continent-only or has no
							// country id.
							if (currentArea.getCountryId().equals("11071") || currentArea.getCountryId().equals("11081") || currentArea.getCountryId().equals("11082")) {
								netJson.add("CountryId", "110");
								netJson.add("ProvinceId", currentArea.getCountryId());
							} else {
								netJson.add("CountryId", currentArea.getCountryId());
							}
						}
					}
				}
			}
			jsonParam = netJson.end();
		} else if (from == FROM_AREA) { // 从地区列表页面获取参数
			// Only one of the four area ids is filled, chosen by currentLevel 1 to 4, and the rest
			// are sent as empty strings. Example: currentLevel 2 with areaid X sends CountryId X
			// with empty ContinentId, ProvinceId and DistrictId.
			if (currentLevel == 1) {
				ContinentId = intent.getStringExtra("areaid");
			} else if (currentLevel == 2) {
				CountryId = intent.getStringExtra("areaid");
			} else if (currentLevel == 3) {
				ProvinceId = intent.getStringExtra("areaid");
			} else if (currentLevel == 4) {
				DistrictId = intent.getStringExtra("areaid");
			}

			jsonParam = NetJson.getInstance().start().add("language", LocaleManager.getLanguage()).add("pn", pageNo + "")
					.add("ps", pageSize + "").add("ContinentId", ContinentId).add("CountryId", CountryId).add("ProvinceId", ProvinceId)
					.add("DistrictId", DistrictId).add("beginTime", stime).add("endTime", etime).add("keyWord", keyword)
					.add("orderColumn", "status asc , begin_Time").end();
		} else if (from == FROM_SEARCH) { // 从筛选页面获取参数
			// Uses the same level mapping as area mode, but also sends classifyId and status, with
			// the dates under the BeginTime and EndTime keys.
			if (currentLevel == 1) {
				ContinentId = intent.getStringExtra("areaid");
			} else if (currentLevel == 2) {
				CountryId = intent.getStringExtra("areaid");
			} else if (currentLevel == 3) {
				ProvinceId = intent.getStringExtra("areaid");
			} else if (currentLevel == 4) {
				DistrictId = intent.getStringExtra("areaid");
			}

			jsonParam = NetJson.getInstance().start().add("classifyId", categoryId).add("keyWord", keyword)
					.add("language", LocaleManager.getLanguage()).add("pn", pageNo + "").add("ps", pageSize + "")
					.add("ContinentId", ContinentId).add("CountryId", CountryId).add("ProvinceId", ProvinceId)
					.add("DistrictId", DistrictId).add("BeginTime", stime).add("EndTime", etime).add("status", status)
					.add("orderColumn", "status asc , begin_Time").end();
		}

		// Captured so the failure callback can tell whether pageNo has moved on, for example after
		// a refresh reset it to 1, while this request was running.
		final int requestedPage = pageNo;
		Net.get(new NetGetRequest(ServerUrls.exhibitionDetailsListUrl, jsonParam), new NetCallback() {

			@Override
			public void onResult(String result) {
				if (exhibitions == null) {
					return;
				}
				// The list is cleared only once a response arrives, so a failed refresh leaves the
				// old rows on screen. The adapter is told at once, so no stale row stays tappable.
				if (isFristLoad) {
					exhibitions.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				try {
					// A null or empty list goes to the failure path, as does a parse error. A
					// nonzero server code produces a null list.
					List<Exhibition> exhibitions = parseExhibitions(result);
					if (exhibitions != null && exhibitions.size() > 0) {
						ChannelExhibitionListActivity.this.exhibitions.addAll(exhibitions);
						showExhibitions();
					} else {
						onFailure(new HttpException(), "");
					}
				} catch (JSONException e) {
					onFailure(new HttpException(), "");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String result) {
				// Only a failed next page is rolled back, and only if no other load changed pageNo
				// in the meantime. Example: page 3 fails while pageNo is still 3, so pageNo
				// returns to 2 and the next bottom scroll asks for page 3 again.
				if (!isFristLoad && requestedPage > 1 && pageNo == requestedPage) {
					pageNo = requestedPage - 1;
				}
				showLoadFailure();
			}
		});
	}

	/**
	 * Returns null unless "code" is 0. Missing keys throw JSONException, which onResult treats as
	 * a failure. Each entry of ret.datas becomes one Exhibition, with its begin and end times cut
	 * to the date part.
	 */
	synchronized List<Exhibition> parseExhibitions(String result) throws JSONException {
		List<Exhibition> exhibitions = null;
		JSONObject jsonObject = JSONObjectInstrumentation.init(result);

		if (jsonObject.getInt("code") == 0) {
			JSONObject temp = jsonObject.getJSONObject("ret");// 展会信息集合
			if (temp != null) {
				JSONArray bodyTemp = temp.getJSONArray("datas");
				if (bodyTemp != null) {
					exhibitions = new ArrayList<>();
					for (int i = 0; i < bodyTemp.length(); i++) {
						Exhibition exhibition = new Exhibition();
						JSONObject object = bodyTemp.getJSONObject(i);
						exhibition.setId(object.getString("ID")); // 唯一标识
						exhibition.setClassifyId(object.getString("CLASSIFYID")); // 类别标识
						exhibition.setSubject(object.getString("SUBJECT")); // 展会标题
						exhibition.setBeginTime(extractDate(object.getString("BEGINTIME"))); // 展会开始时间
						exhibition.setEndTime(extractDate(object.getString("ENDTIME"))); // 展会结束时间
						exhibition.setAddress(object.getString("ADDRESS")); // 展会地址
						exhibition.setSponsor(object.getString("SPONSOR")); // 展会主办方
						exhibition.setCoverImage(object.getString("COVERIMAGEREALFILEPATH")); // 展会封面
						exhibition.setStatus(object.getString("STATUS")); // 展会状态
																			// 1:全部
																			// 2：尚未开始
																			// 3：进行中
																			// 4：已结束
						exhibitions.add(exhibition);
					}
				}
			}
		}

		return exhibitions;
	}

	/** 设置视图 **/
	private void setupViews() {
		toolbar.setTitle(R.string.title_channel_exhibition);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new ListDividerDecoration(this, 1));

		// More is loaded when a fling starts or scrolling stops, when the last row is fully visible,
		// at least 10 rows exist and no request is running.
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// 惯性滑动或停止时
				if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1
							&& exhibitions.size() >= 10 && !refreshLayout.isRefreshing()) {
						// 加载更多功能的代码
						loadNextPage();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Pull to refresh is enabled only while the first row is fully visible, so an
				// upward swipe in mid-list scrolls instead of refreshing.
				refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
			}
		});

		refreshLayout.setColorSchemeResources(R.color.blue_drak);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting the page first makes the request ask for page 1. The true flag makes
				// onResult replace the rows instead of appending to them.
				pageNo = 1;
				loadData(true);
			}
		});
	}

	/** 加载下一页数据 **/
	protected void loadNextPage() {
		// Raised before the request is sent; onFailure undoes this if the page fails.
		pageNo = pageNo + 1;
		loadData(false);
	}

	/** 打开展会详情页面 **/
	private void openDetail(String id) {
		// The detail screen receives the exhibition id under "id".
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.setClass(this, ChannelExhibitionDetailActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
	}

	/** 提取日期字符串中的日期，忽略时间 **/
	private String extractDate(String originalData) {
		// Keeps the text before the first space, so a date followed by a time becomes the date
		// alone. A value with no space comes back whole.
		originalData = originalData.split(" ")[0];
		return originalData;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_exhibition_filter, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		case R.id.channel_exhibition_list_toolbar_right:
			Intent intent = new Intent();
			intent.setClass(this, ChannelExhibitionListFilterActivity.class);
			// Uses request code 0. onActivityResult acts only on result code 1, which the filter
			// screen sets when the user confirms.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Filter extras are merged into this screen's own intent. Matching keys are overwritten
		// and others, such as classifyId and keyword, are kept, so loadData builds the next
		// request from the merged set. The list is cleared and the adapter notified before
		// reloading page 1.
		if (resultCode == 1 && data != null) {
			pageNo = 1;
			exhibitions.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
				getIntent().putExtras(data.getExtras());
				loadData(true);
			} else {
				getIntent().putExtras(data.getExtras());
				loadData(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Marks the screen as gone for network callbacks that arrive later.
		exhibitions = null;
	}

	/** 显示搜索结果 **/
	private void showExhibitions() {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		noDataLayout.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);

		if (adapter == null) {
			// Created on the first page that returns rows. Clicks open the detail page only for
			// rows with a non-empty id.
			adapter = new ExhibitionAdapter(this.getApplicationContext(), exhibitions, new ExhibitionAdapter.OnItemClickListener() {

				@Override
				public void onItemClick(View view, int position) {
					// The position indexes the same list the adapter shows.
					if (StringUtils.isNotEmpty(exhibitions.get(position).getId())) {
						openDetail(exhibitions.get(position).getId());
					}
				}
			});
			recyclerView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/** 显示加载失败提示 **/
	private void showLoadFailure() {
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}

		// With no rows, the empty-state view is shown. If rows are already listed, a failed or
		// empty page shows only a toast and the existing rows stay.
		if (exhibitions == null || exhibitions.size() <= 0) {
			noDataLayout.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.VISIBLE);
			noDataText.setText(R.string.no_data);
		} else {
			ToastUtils.showMyToast(this, R.string.msg_last);
		}
	}
}
