/*
 * Shows a paged list of shops returned by a search service, opened either with a keyword from the
 * search screen or with a category id. Each search builds a fresh SearchRequest from the filter
 * fields (sort, region ids, business mode) and the saved locale region, then posts it as encrypted
 * JSON. Replies are parsed into the shared shops list that backs the adapter. Scrolling to the
 * bottom fetches and appends the next page, while pull-to-refresh and every filter change clear
 * the list and start again from page 1. Tapping a shop opens its detail screen, and for shops
 * flagged "0" a product lookup first decides which screen to open.
 */
package com.dramelor.search.shop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.LogUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.SearchActivity;
import com.dramelor.search.adapter.ShopListAdapter;
import com.dramelor.search.model.Product;
import com.dramelor.search.model.SearchRequest;
import com.dramelor.search.model.SearchResultItem;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.search.product.RegionBelongActivity;
import com.dramelor.section.home.model.AreaInfo;
import com.dramelor.section.purchase_sale.BusinessDetailActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;

/**
 * 店铺列表页
 */
public class ShopListActivity extends BaseAppCompatActivity implements
		View.OnClickListener {

	@ViewInject(viewId = R.id.shop_list_toolbar)
	private Toolbar toolbar;
	@ViewInject(viewId = R.id.searchShopListAreaTV)
	private TextView areaTv;
	@ViewInject(viewId = R.id.shop_list_root_ll)
	private LinearLayout rootLayout;
	@ViewInject(viewId = R.id.searchShopLV)
	private ListView shopListView;
	@ViewInject(viewId = R.id.findNoDataRL)
	private RelativeLayout noDataLayout;
	@ViewInject(viewId = R.id.findNoDataTV)
	private TextView noDataText;
	@ViewInject(viewId = R.id.shopListFilterTitleTV_1)
	private TextView filterTv1;
	@ViewInject(viewId = R.id.shopListFilterTitleTV_2)
	private TextView filterTv2;
	@ViewInject(viewId = R.id.shopListFilterTitleTV_3)
	private TextView filterTv3;
	@ViewInject(viewId = R.id.shopListFilterTitleTV_4)
	private TextView filterTv4;
	@ViewInject(viewId = R.id.shopProductsRefreshL)
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Extras read in initData: from selects the entry path, and searchItem is copied into every
	 * request.
	 */
	private 	String from;
	private 	String searchItem;
	private 	String keyword;
	private 	String id;
	/**
	 * Backs the adapter directly, so clearing or appending here followed by notifyDataSetChanged
	 * is what updates the list.
	 */
	private List<SearchResultItem> shops = new ArrayList<SearchResultItem>();
	private ShopListAdapter adapter;
	private SearchRequest searchParams;
	/**
	 * Sort field sent only when non-null. Option 1 and the business-mode and region selections
	 * clear it, and option 2 sets it to "releaseTime".
	 */
	private String sortKey = null;
	private int sortType = 2;
	/**
	 * Page currently loaded by scrolling; incremented in loadNextPage and rolled back if that
	 * request fails.
	 */
	private int page = 1;
	private boolean isKeywordSearch = true;
	/**
	 * Filter values; -1 is what the default filter option and a new region choice reset them to,
	 * and initSearchParams copies them into each request.
	 */
	private int shopMode = -1;
	private Integer districtId = -1;
	private Integer provinceId = -1;
	private Integer cityId = -1;
	private Integer streetId = -1;
	private PopupWindow modePopup;
	private com.dramelor.datebase.address.AddressInfo region;
	private TextView modeTv1, modeTv2, modeTv3, modeTv4, modeTv5;
	private ProgressDialog progressDialog;
	private static final int REQUEST_CODE_REGION = 2002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_list_activity);
		initData();
	}

	/**
	 * Views must be injected before setupListeners touches them. A search starts only when both
	 * from and searchItem are present and the matching keyword or id extra is non-empty; otherwise
	 * the screen stays empty until a filter is used.
	 */
	private void initData() {
		InjectUtil.injectView(this);
		setupListeners();
		from = getIntent().getStringExtra("from");
		searchItem = getIntent().getStringExtra("SearchItem");
		if (StringUtils.isNotEmpty(from) && StringUtils.isNotEmpty(searchItem)) {// 判断是从什么地方进来的，是从店铺搜索(SearchActivity)进来的还是全广交(PurchaseSaleActivity2)进来的
			if (from.equals("SearchActivity")) {// 从店铺搜索进来
				keyword = getIntent().getStringExtra("keyword");
				if (StringUtils.isNotEmpty(keyword)) {
					isKeywordSearch = true;
					startSearch(false);
				}
			} else if (from.equals("PurchaseSaleActivity2")) {// 从全广交进来
				id = getIntent().getStringExtra("id");
				if (StringUtils.isNotEmpty(id)) {
					isKeywordSearch = false;
					startSearch(false);
				}
			}
		}
	}

	private void setupListeners() {
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		areaTv.setOnClickListener(this);
		filterTv1.setOnClickListener(this);
		filterTv2.setOnClickListener(this);
		filterTv3.setOnClickListener(this);
		filterTv4.setOnClickListener(this);
		// Paging is driven by scroll state: once scrolling stops with the last row visible, the
		// next page is requested.
		shopListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 1.判断是否滑动停止状态
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// 2.判断最后一个可见条目的position是不是==datas.size()-1
						if (view.getLastVisiblePosition() == view.getCount() - 1) {// 是否滑动到底部了
							loadNextPage();
						}
					}
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Swipe-to-refresh is enabled only while the first row is at the top, so
					// pulling down inside the list scrolls it instead of refreshing.
					refreshLayout.setEnabled(firstVisibleItem == 0);
				}
			});
		refreshLayout.setColorSchemeResources(R.color.blue_drak);//这里是设置刷新时图标的颜色
        //添加刷新监听器
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					page = 1;//1.初始化数据
					startSearch(true);//2.搜索数据
				}
			});
	}

	/**
	 * Rebuilds searchParams from scratch, so any page number set earlier is replaced by currPage
	 * 1. refresh true makes the reply replace the list instead of appending to it.
	 */
	private void startSearch(final boolean refresh) {
		initSearchParams();//初始化搜索数据
		searchParams.searchItem = searchItem;//searchItem(String类型):(最上面从上一个页面传来的)搜索项
		// searchMode 2 marks a keyword search and 1 an id search; only the matching field is set.
		if (isKeywordSearch) {			searchParams.searchStr = keyword;		searchParams.searchMode = 2;
			areaTv.setText(keyword);
		} else {			searchParams.categoryId = id;		searchParams.searchMode = 1;		}
		// When a saved region exists its province (and city, unless all cities are chosen)
		// overrides the ids copied from the filter in initSearchParams.
		AreaInfo areaInfo = LocaleManager.getRegion();//获取最新区域
		if (areaInfo != null) {
			searchParams.provinceId = Integer.parseInt(areaInfo.getProvinceId());
			if (!areaInfo.isAllCities() && StringUtils.isNotEmpty(areaInfo.getCityId())) {
				// These three city ids are sent as districtId with cityId fixed at 110; any other
				// city id goes straight into cityId. parseInt throws on non-numeric ids.
				if (areaInfo.getCityId().equals("11071") || areaInfo
						.getCityId().equals("11081") || areaInfo
						.getCityId().equals("11082")) {
					searchParams.cityId = 110;
					searchParams.districtId = Integer.parseInt(areaInfo.getCityId());
				} else {
					searchParams.cityId = Integer.parseInt(areaInfo.getCityId());
				}
			}
		}
		requestSearchResults(refresh);
	}

	/**
	 * 初始化搜索参数
	 */
	private void initSearchParams() {
		searchParams = new SearchRequest();
		searchParams.userId = LocaleManager.getUserIdString();
		searchParams.language = LocaleManager.getLanguage();
		searchParams.clientIp = SystemUtils.getLocalIpAddress();
		// Every request is built with page size 20 and currPage 1; loadNextPage later changes only
		// currPage on this same object.
		searchParams.firstValueNum = -1;//搜索商铺时，固定为-1
		searchParams.pageSize = 20; // 每页显示条数
		searchParams.currPage = 1; // page
		// sortType is sent as sortMode only together with a sort key, so it has no effect while
		// sortKey is null.
		if (StringUtils.isNotEmpty(sortKey)) {
			searchParams.sortItem = sortKey;
			searchParams.sortMode = sortType;
		}
		searchParams.cityId = cityId;
		searchParams.provinceId = provinceId;
		searchParams.districtId = districtId;
		searchParams.businessMode = shopMode;
		searchParams.streetId = streetId;
		searchParams.queryType = "1";		searchParams.status = 0;
	}

	/**
	 * 加载下一页数据
	 */
	private void loadNextPage() {
		// The page counter is advanced before the null check, so it still grows when no search has
		// been made yet. Example: after the first page, page becomes 2 and currPage 2 is requested
		// with refresh false, so results are appended.
		page++;
		if (searchParams != null) {
			searchParams.currPage = page;
			requestSearchResults(false);
		}
	}

	private void requestSearchResults(final boolean refresh) {
		// setRefreshing is posted to the view's message queue rather than called directly, and
		// skipped if the spinner is already running.
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}
		// The JSON form of searchParams is encrypted by buildPostParams before being sent as the
		// body.
		NetPostRequest request = new NetPostRequest("http://search2.example:8888/search/search", buildPostParams(searchParams.toParams()));
		LogUtil.e(searchParams.toParams());
		Net.post(request, new NetCallback() {
			@Override
			public void onResult(String result) {
				try {
					List<SearchResultItem> res = SearchJsonParser.parseShopLocations(result);
					// Clearing happens only after a reply arrives, so the old rows stay visible
					// while a refresh is in flight.
					if (refresh) {
						shops.clear();//当刷新时清空店铺列表
					}
					// An empty or null page is handed to showEmptyState, which decides between the
					// "last page" message and the no-data view by the size of the list.
					if (res != null && res.size() > 0) {
						shops.addAll(res);
						refreshShopList();
					} else {
						showEmptyState();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showEmptyState();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Undoes the increment from loadNextPage so the next scroll to the bottom asks for
				// the same page again.
				if (!refresh && page > 1) {
					page--;
				}
				showEmptyState();
			}
		}, false, true);
	}

	/**
	 * 填充请求参数 json字符串
	 */
	private RequestParams buildPostParams(String jsonBody) {
		// If encryption or building the entity throws, the exception is only printed and params
		// are returned with no body entity.
		RequestParams params = new RequestParams();
		try {
			final String encryptBody = ParamEncryptor.encrypt(jsonBody);
			StringEntity stringEntity = new StringEntity(encryptBody);
			stringEntity.setContentType("text/json");
			params.setBodyEntity(stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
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

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Default option: clears the sort key, all four region ids and the business mode, restores
		// their labels, then reruns from page 1.
		case R.id.shopListFilterTitleTV_1:// 默认
		
			if (sortKey != null) {				sortKey = null;
				filterTv2.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
			}

			districtId = -1;
			provinceId = -1;
			cityId = -1;
			streetId = -1;
			filterTv3.setText(R.string.channel_exhibition_filter_addr);

			shopMode = -1;
			filterTv4.setText(R.string.business_mod);

			filterTv1.setTextColor(UIUtils.getColor(R.color.blue));
			page = 1;
			startSearch(true);
			break;
		case R.id.shopListFilterTitleTV_2:// 最新发布

			// Only the first selection changes colours; sortType stays 2 on every tap and the
			// search always reruns from page 1.
			if (sortKey == null) {				sortKey = "releaseTime";				filterTv1.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
				filterTv2.setTextColor(UIUtils.getColor(R.color.blue));			}

			sortType = 2;

			page = 1;
			startSearch(true);
			break;
		// Opens the region picker; the choice comes back through onActivityResult under
		// REQUEST_CODE_REGION.
		case R.id.shopListFilterTitleTV_3:// 所在地区
			intent = new Intent(ShopListActivity.this,RegionBelongActivity.class);
			if (LocaleManager.getRegion() != null) {
				intent.putExtra("isAllArea", false);
			} else {
				intent.putExtra("isAllArea", true);
			}
			this.startActivityForResult(intent, REQUEST_CODE_REGION);// 请求地址信息
			break;
		case R.id.shopListFilterTitleTV_4:// 业务类型
			showModePopup();
			break;
		// Keyword searches just close this screen; category searches open the search screen with
		// type 2 first, and both paths then finish.
		case R.id.searchShopListAreaTV:
			if (isKeywordSearch) {
				finish();
			} else {
				intent = new Intent(this, SearchActivity.class);				intent.putExtra("type", 2);				startActivity(intent);
			}
			this.finish();
			break;
		// The five popup options set shopMode to 1–5, relabel the filter and call resetSearch,
		// which drops the sort key and reloads page 1.
		case R.id.shopListMode1TV:
			shopMode = 1;
			filterTv4.setText(R.string.business_mod_rb1);
			modePopup.dismiss();
			if (searchParams != null) {
				searchParams.businessMode = shopMode;
			}
			resetSearch();
			filterTv4.setTextColor(UIUtils.getColor(R.color.blue));
			break;
		case R.id.shopListMode2TV:
			shopMode = 2;
			filterTv4.setText(R.string.business_mod_rb2);
			modePopup.dismiss();
			resetSearch();
			filterTv4.setTextColor(UIUtils.getColor(R.color.blue));
			break;
		case R.id.shopListMode3TV:
			shopMode = 3;
			filterTv4.setText(R.string.business_mod_rb3);
			modePopup.dismiss();
			resetSearch();
			filterTv4.setTextColor(UIUtils.getColor(R.color.blue));
			break;
		case R.id.shopListMode4TV:
			shopMode = 4;
			filterTv4.setText(R.string.business_mod_rb4);
			modePopup.dismiss();
			resetSearch();
			filterTv4.setTextColor(UIUtils.getColor(R.color.blue));
			break;
		case R.id.shopListMode5TV:
			shopMode = 5;
			filterTv4.setText(R.string.other);
			modePopup.dismiss();
			resetSearch();
			filterTv4.setTextColor(UIUtils.getColor(R.color.blue));
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the business-mode options: sorting falls back to default because sortKey is null,
	 * and the list is replaced because refresh is true.
	 */
	private void resetSearch() {
		sortKey = null;
		filterTv2.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
		page = 1;
		startSearch(true);
	}

	/**
	 * The popup window is created only once and reused on later taps. Touching its content
	 * dismisses it, and returning false leaves the touch event unconsumed.
	 */
	private void showModePopup() {
		View popView = View.inflate(this, R.layout.search_shop_list_mode_pop_window, null);
		modeTv1 = (TextView) popView.findViewById(R.id.shopListMode1TV);
		modeTv2 = (TextView) popView.findViewById(R.id.shopListMode2TV);
		modeTv3 = (TextView) popView.findViewById(R.id.shopListMode3TV);
		modeTv4 = (TextView) popView.findViewById(R.id.shopListMode4TV);
		modeTv5 = (TextView) popView.findViewById(R.id.shopListMode5TV);
		modeTv1.setOnClickListener(this);
		modeTv2.setOnClickListener(this);
		modeTv3.setOnClickListener(this);
		modeTv4.setOnClickListener(this);
		modeTv5.setOnClickListener(this);
		if (modePopup == null) {
			modePopup = new PopupWindow(popView, -2, -2);
			modePopup.setOutsideTouchable(true);
			popView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (modePopup != null && modePopup.isShowing()) {						modePopup.dismiss();					}
					return false;
				}
			});			}
			modePopup.showAsDropDown(filterTv4, 0, 0);
		// Focusable is set after showing, so update() is needed for the flag to apply to the popup
		// already on screen.
		modePopup.setFocusable(true);
		modePopup.update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; any returned data is used. Both the "id" and "area"
		// extras must be non-empty or nothing changes except the label colour.
		if (requestCode == REQUEST_CODE_REGION && data != null) {
			int level = data.getIntExtra("currentLevel", -1);
			String name = data.getStringExtra("id");
			String code = data.getStringExtra("area");
			filterTv3.setTextColor(UIUtils.getColor(R.color.blue));
			if (StringUtils.isNotEmpty(code) && StringUtils.isNotEmpty(name)) {
				sortKey = null;
				filterTv2.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
				if (region == null) {					region = new com.dramelor.datebase.address.AddressInfo();	}
				region.setLevel(level);				region.setName(name);				region.setCode(code);
				filterTv3.setText(code);
				districtId = -1;
				provinceId = -1;
				cityId = -1;
				streetId = -1;
				// The level chooses which single id receives the numeric "id" extra, with the
				// other three left at -1. Example: level 3 with id "305" gives districtId 305 and
				// province, city and street -1. Levels outside 1–4 leave all four at -1.
				switch (region.getLevel()) {
				case 1:
					provinceId = Integer.parseInt(region.getName());
					break;
				case 2:
					cityId = Integer.parseInt(region.getName());
					break;
				case 3:
					districtId = Integer.parseInt(region.getName());
					break;
				case 4:
					streetId = Integer.parseInt(region.getName());
					break;
				default:
					break;
				}
				page = 1;
				startSearch(true);
			}
		}
	}

	/**
	 * The adapter and click listener are created on the first non-empty reply; later replies only
	 * notify the adapter because it shares the shops list.
	 */
	void refreshShopList() {
		if (adapter == null) {
			adapter = new ShopListAdapter(this, shops);
			shopListView.setAdapter(adapter);
			shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row position indexes shops directly, so the list must not change between
					// display and tap.
					if (shops == null || shops.get(position) == null) {						return;
					}
					// isGrab "0" routes through openShopById; any other non-empty value opens the
					// shop detail directly with isGrab false.
					String shopId = shops.get(position).shopId;						String isGrab = shops.get(position).isGrab;		if (StringUtils.isNotEmpty(shopId) && StringUtils.isNotEmpty(isGrab)) {						openShop(shopId, isGrab.equals("0") ? true : false); // 0表示从抓包打开
					}
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
		if (shopListView.getVisibility() == View.GONE) {
			shopListView.setVisibility(View.VISIBLE);
		}
		if (noDataLayout.getVisibility() == View.VISIBLE) {
			noDataLayout.setVisibility(View.GONE);
		}
		if(refreshLayout.isRefreshing()){
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
				}
			});
		}
	}

	/**
	 * 打开店铺 根据是否来自抓包打开详情
	 * @param shopId
	 * @param isGrab
	 */
	private void openShop(String shopId, boolean isGrab) {
		// true leads to a product lookup before any screen opens, false opens the shop detail at
		// once.
		if (isGrab) {
			openShopById(shopId);
		} else {
			openShopDetail(shopId, false);
		}
	}

	/**
	 * 商铺列表页，打开广交会商品详情
	 * @param productId
	 */
	private void openBusinessDetail(String productId) {
		Intent intent = new Intent(ShopListActivity.this,BusinessDetailActivity.class);
		intent.putExtra("id", productId);
		startActivity(intent);
	}

	/**
	 * 打开商铺详情页
	 * @param shopId 店铺id
	 * @param isGrab 是否来自于抓包打开
	 */
	private void openShopDetail(String shopId, boolean isGrab) {
		// Only shopId is filled in; the detail screen receives this StoreInfo with isFromDetail
		// false.
		StoreInfo shopInfo = new StoreInfo();
		shopInfo.shopId = shopId;
		Intent intent = new Intent(ShopListActivity.this, ShopDetailActivity.class);
		intent.putExtra("shopMsgVo", shopInfo);
		intent.putExtra("isFromDetail", false);
		intent.putExtra("isGrab", isGrab);
		startActivity(intent);
	}

	private void showEmptyState() {
		// More than 20 rows means at least one full page is loaded, so an empty reply is shown as
		// a short Snackbar (-1 is the short duration) instead of the no-data view. Example: with
		// 40 rows and an empty page 3, only the Snackbar appears. With 1–20 rows nothing is shown
		// and only the spinner stops.
		if (shops.size() > 20) {
			if (rootLayout != null) {
				Snackbar.make(rootLayout, R.string.msg_last, -1).show();
			}
		} else if (shops.size() == 0) {
			String kw = UIUtils.getString(R.string.key_words);
			// The message highlights the searched keyword, or the generic key-words string for
			// category searches, where searchStr is not set.
			String keyword = searchParams != null && StringUtils.isNotEmpty(searchParams.searchStr) ? searchParams.searchStr : kw;			noDataText.setText(StringUtils.setRed(this, R.string.can_not_find_the_shop, keyword));
			if (noDataLayout.getVisibility() == View.GONE) {				noDataLayout.setVisibility(View.VISIBLE);			}
			if (shopListView.getVisibility() == View.VISIBLE) {				shopListView.setVisibility(View.GONE);				}
		}
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * 由id打开店铺详情
	 * @param shopId
	 */
	private void openShopById(final String shopId) {
		// One progress dialog is created lazily and reused across taps; it is dismissed on both
		// success and failure.
		if (progressDialog == null)			{
			progressDialog = DialogUtils.showProgressDialog(ShopListActivity.this, false, false);		}
		if (!progressDialog.isShowing()) {			progressDialog.show();		}
		// Requests a single product (page 1, size 1) for the shop; only whether any product exists
		// is used.
		String params = NetJson.getInstance().start().add("pn", "1").add("ps", "1").add("shopId", shopId).add("dataSourceId", LocaleManager.getLanguage()).end();
		Net.get(new NetGetRequest(ServerUrls.goodsQueryPageGrabUrl, params),new NetCallback() {
					@Override
					public void onResult(String result) {
						try {
							List<Product> products = SearchJsonParser.parseProductList(result);
							if (products != null && products.size() > 0) {
								openShopDetail(shopId, true); // 从抓包打开详情
								DialogUtils.dismissProgressDialog(progressDialog);
							} else {
								// An empty result or a parse error is sent through the same
								// failure path, so the user lands on the business detail screen
								// instead of the shop detail.
								onFailure(new HttpException(), "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new HttpException(), "");
						}
					}
					@Override					public void onFailure(HttpException exception, String msg) {
						// The shop id is passed as the product id to the business detail screen.
						openBusinessDetail(shopId);						
						DialogUtils.dismissProgressDialog(progressDialog);					}
				});	}
}
