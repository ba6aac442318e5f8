/*
 * Shows product search results in a RecyclerView that switches between a list and a two-column
 * grid, loading them page by page from a search service. The launch intent's "from" extra decides
 * how fillSearchRequest fills one reused SearchRequest. The sort buttons, the area screen and the
 * filter screen each change request fields, reset pageNo and call requestProducts. requestProducts
 * posts the encrypted request and parses navigation, categories and items from the reply. It
 * appends the items to the products list that both adapters share, then shows them or the empty
 * state. Scrolling to the end of a full page loads the next page, and pull-to-refresh reloads page
 * one.
 */
package com.dramelor.search.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.activity.SubGuideActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.datebase.address.AddressInfo;
import com.dramelor.search.SearchActivity;
import com.dramelor.search.adapter.ProductGridAdapter;
import com.dramelor.search.adapter.ProductListAdapter;
import com.dramelor.search.model.Attribute;
import com.dramelor.search.model.KeyValue;
import com.dramelor.search.model.ProductDetail;
import com.dramelor.search.model.SearchRequest;
import com.dramelor.search.model.SearchResult;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.section.home.model.AreaInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the search text, the layout switch and the sort and area titles,
 * and onClick dispatches on the view id; the more-filter title only gets this listener in
 * showProducts.
 */
public class ProductsListActivity extends BaseAppCompatActivity implements
		View.OnClickListener {
	/**
	 * 自定义Toolbar
	 */
	@ViewInject(viewId = R.id.product_list_toolbar)
	private Toolbar toolbar;
	/**
	 * 搜索结果列表
	 */
	@ViewInject(viewId = R.id.searchProductsRV)
	private RecyclerView productsRecyclerView;
	/**
	 * 无搜索结果时提示
	 */
	@ViewInject(viewId = R.id.findNoDataRL)
	private RelativeLayout noDataLayout;
	/**
	 * 无搜索结果时提示信息
	 */
	@ViewInject(viewId = R.id.findNoDataTV)
	private TextView noDataText;
	/**
	 * 搜索框，请输入关键词
	 */
	@ViewInject(viewId = R.id.product_list_toolbar_TV)
	private TextView searchText;
	/**
	 * 产品列表第一个过滤文本--默认
	 */
	@ViewInject(viewId = R.id.productsListFilterTitleTV_1)
	private TextView defaultSortText;
	/**
	 * 产品列表第二个过滤文本--价格
	 */
	@ViewInject(viewId = R.id.productsListFilterTitleTV_2)
	private TextView priceSortText;
	/**
	 * 产品列表第二个过滤图标--价格
	 */
	@ViewInject(viewId = R.id.productsListFilterTitleIV_2)
	private ImageView priceSortArrow;
	/**
	 * 产品列表显示列表或者网格
	 */
	@ViewInject(viewId = R.id.product_list_toolbar_rightPic_RL)
	private RelativeLayout layoutSwitchLayout;
	/**
	 * Icon inside the layout switch; onClick swaps it between the list and grid drawables to match
	 * isListMode.
	 */
	@ViewInject(viewId = R.id.product_list_toolbar_rightPic_IV)
	private ImageView layoutSwitchIcon;
	/**
	 * 产品列表第三个过滤文本--地区
	 */
	@ViewInject(viewId = R.id.productsListFilterTitleTV_3)
	private TextView areaFilterText;
	/**
	 * 产品列表第四个过滤文本--筛选
	 */
	@ViewInject(viewId = R.id.productsListFilterTitleTV_4)
	private TextView moreFilterText;
	/**
	 * 控制下拉刷新产品列表
	 */
	@ViewInject(viewId = R.id.searchProductsRefreshL)
	private SwipeRefreshLayout refreshLayout;

	/**
	 * 页面缓存的产品列表
	 */
	private List<ProductDetail> products = null;

	/**
	 * 请求参数
	 */
	private SearchRequest searchRequest;
	/**
	 * List-mode adapter, created on the first successful load in showProducts over the same
	 * products list that gridAdapter uses.
	 */
	private ProductListAdapter listAdapter;
	/**
	 * 网格形式的产品列表
	 */
	private ProductGridAdapter gridAdapter;
	/**
	 * Set to true by fillSearchRequest when launched from SearchActivity; it decides whether
	 * tapping the search text opens a new SearchActivity or just returns RESULT_OK.
	 */
	private boolean fromSearch;
	/**
	 * Both managers are created lazily and then kept, so switching modes reuses them; the scroll
	 * listener casts whichever one matches isListMode.
	 */
	private RecyclerView.LayoutManager listLayoutManager, gridLayoutManager;
	/**
	 * 是不是以列表形式显示，列表或网格
	 */
	private boolean isListMode = true;
	/**
	 * 排序方式，为空表示默认排序
	 */
	private String sortField = null;
	/**
	 * 升降序
	 */
	private int sortOrder = 1;
	/**
	 * 页码
	 */
	private int pageNo = 1;
	/**
	 * Starts as "-1" until a launch extra replaces it, and fillBaseRequest writes it into every
	 * request.
	 */
	private String channel = "-1";
	/**
	 * 地址
	 */
	private AddressInfo addressInfo = new AddressInfo();
	/**
	 * Assigned in initViews, so initialize may only read the "from" extra after initViews has run.
	 */
	private Intent launchIntent;
	/**
	 * Name of the launching screen; when it is empty no initial load happens and the request
	 * branches in fillSearchRequest are skipped.
	 */
	private String from;
	/**
	 * 首次过滤条件内容
	 */
	private String[] filterTitles;
	/**
	 * Last non-empty navigation parsed from a reply; it survives later replies without navigation
	 * and is handed to the filter screen.
	 */
	private ArrayList<SearchResult> navigation;
	/**
	 * 二级分类
	 */
	private ArrayList<KeyValue> categories;
	/**
	 * Category name returned by the filter screen and sent back to it the next time it opens.
	 */
	private String categoryName;
	private String filterName;
	/**
	 * 价格过滤--从ProductFiltrateActivity返回时
	 */
	private String priceBegin, priceEnd;
	/**
	 * Area ids chosen on the area screen, with -1 meaning unset; fillBaseRequest copies 1 to
	 * continentId, 2 to countryId, 3 to provinceId and 4 to cityId.
	 */
	private Integer filterValue3 = -1, filterValue1 = -1, filterValue2 = -1, filterValue4 = -1;
	/**
	 * 标记同城的操作码
	 */
	private static final int REQUEST_CODE_AREA = 2000;
	/**
	 * 更多筛选操作码
	 */
	private static final int REQUEST_CODE_FILTRATE = 2001;
	private HashMap<Long, Long> idMap;
	/**
	 * Category name from CategoryLevelActivity, shown in the no-results message and passed to the
	 * filter screen.
	 */
	private String ctgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products_list_activity);

		initialize();
	}

	/**
	 * Views must be injected before initViews touches them, and products must exist before
	 * loadInitialProducts starts a request whose reply appends to it.
	 */
	private void initialize() {
		InjectUtil.injectView(this);
		initViews();
		products = new ArrayList<ProductDetail>();
		from = launchIntent.getStringExtra("from");
		loadInitialProducts();
	}

	/**
	 * 初始化基本的视图
	 */
	private void initViews() {
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// The guide screen opens only on the first visit; the flag defaults to true and is stored
		// as false right after the guide starts.
		if(SharePreferencesUtil.getBoolean(this, "isFirstEnterProduct", true)) {
			Intent guideIntent = new Intent(this,SubGuideActivity.class);
			guideIntent.putExtra("imgRid", R.drawable.jackaroo4);
			startActivity(guideIntent);
			SharePreferencesUtil.putBoolean(this, "isFirstEnterProduct", false);
		}
		
		// Level -1 means no area has been chosen; applyPageFilter does nothing while the level
		// stays -1.
		addressInfo.setLevel(-1);
		defaultSortText.setOnClickListener(this);
		priceSortText.setOnClickListener(this);
		areaFilterText.setOnClickListener(this);
		layoutSwitchLayout.setOnClickListener(this);
		searchText.setOnClickListener(this);
		launchIntent = getIntent();

		/**
		 * 设置Textview里面的值,从资源文件里获取
		 */
		filterTitles = getResources().getStringArray(R.array.product_second_title);
		// The titles are applied only when the array has exactly four entries; otherwise the
		// layout's own texts stay.
		if (filterTitles != null && filterTitles.length == 4) {
			defaultSortText.setText(filterTitles[0]);
			priceSortText.setText(filterTitles[1]);
			areaFilterText.setText(filterTitles[2]);
			moreFilterText.setText(filterTitles[3]);
		}
		/**
		 * 如果使RecyclerView的所有item的views是相同的高度和宽度，则将
		 * hasFixedSize设置为true。它可以带来很多性能优势的布局过程。
		 */
		productsRecyclerView.setHasFixedSize(true);

		updateLayoutManager();

		productsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// check List/Grid layout
				if (isListMode) {
					// Pull-to-refresh is enabled only while the first item is fully visible, so a
					// downward swipe in the middle of the list scrolls instead of refreshing.
					refreshLayout.setEnabled(((LinearLayoutManager) listLayoutManager)
							.findFirstCompletelyVisibleItemPosition() == 0);
				} else {
					refreshLayout.setEnabled(((GridLayoutManager) gridLayoutManager)
							.findFirstCompletelyVisibleItemPosition() == 0);
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				if (isListMode) {
					LinearLayoutManager lm = (LinearLayoutManager) recyclerView
							.getLayoutManager();
					// The next page loads during a fling or once scrolling stops, with the last item
					// fully visible, once at least one full page (pageSize 20) is listed, and while no
					// request is showing the spinner.
					if ((newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE)
							&& lm.findLastCompletelyVisibleItemPosition() == lm
									.getItemCount() - 1 && products.size() >= 20
							&& !refreshLayout.isRefreshing()) {
						loadNextPage();
					}
				} else {
					GridLayoutManager lm = (GridLayoutManager) recyclerView
							.getLayoutManager();
					// Same end-of-list rule as list mode, using the grid manager's positions.
					if ((newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE)
							&& lm.findLastCompletelyVisibleItemPosition() == lm
									.getItemCount() - 1 && products.size() >= 20
							&& !refreshLayout.isRefreshing()) {
						loadNextPage();
					}
				}
			}
		});
		refreshLayout.setColorSchemeResources(R.color.blue_drak);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pulling down restarts at page 1 and passes refresh=true, so the old items are
				// cleared only when the reply arrives.
				pageNo = 1;
				fillSearchRequest();
				requestProducts(true);
			}
		});
	}

	/***
	 * 加载初始化产品列表
	 */
	private void loadInitialProducts() {
		// The first load happens only when a "from" extra is present, with refresh=false because
		// the list is still empty.
		if (StringUtils.isNotEmpty(from)) {
			fillSearchRequest();
			requestProducts(false);
		}
	}

	/**
	 * 加载下一页产品列表
	 */
	private void loadNextPage() {
		// pageNo is raised before the request; if it fails, onFailure steps it back. For example,
		// page 3 fails, pageNo returns to 2, and the next scroll asks for page 3 again.
		pageNo++;
		fillSearchRequest();
		requestProducts(false);
	}

	/**
	 * Attaches the manager that matches isListMode and creates it on first use; the grid uses two
	 * columns.
	 */
	private void updateLayoutManager() {
		if (isListMode) {
			if (listLayoutManager == null) {
				listLayoutManager = new LinearLayoutManager(this);
			}
			productsRecyclerView.setLayoutManager(listLayoutManager);
		} else {
			if (gridLayoutManager == null) {
				gridLayoutManager = new GridLayoutManager(this, 2);
			}
			productsRecyclerView.setLayoutManager(gridLayoutManager);
		}
	}

	/**
	 * 填充请求参数
	 */
	private void fillSearchRequest() {
		// fillBaseRequest resets the area fields from the filterValue fields; the region block
		// below may then overwrite continentId, countryId and provinceId.
		fillBaseRequest();

		if (StringUtils.isNotEmpty(from)) {
			/**
			 * 判断是否是来自搜素界面
			 */
			if (from.equals("SearchActivity")) {
				fromSearch = true;
				String nav = launchIntent.getStringExtra("SearchItem");
				String keyword = launchIntent.getStringExtra("keyword");

				// Search mode 2 with category "0", using the search item and keyword from the
				// intent; the keyword is also shown in the search text.
				searchRequest.categoryId = "0";
				searchRequest.searchMode = 2;
				searchRequest.searchItem = nav;
				searchRequest.searchStr = keyword;
				if (StringUtils.isNotEmpty(keyword)) {
					searchText.setText(keyword);
				}
			} else if (from.equals("CategoryLevelActivity")) {
				// 根据类目id搜索产品
				String categoryID = launchIntent.getStringExtra("parID");
				ctgName = launchIntent.getStringExtra("ctgName");
				// Category mode 1 searches products by the parID extra.
				searchRequest.categoryId = categoryID;
				searchRequest.searchMode = 1;
				searchRequest.searchItem = "Product";
				searchText.setText("");
			} else if (from.equals("ChannelOthersActivity")) {
				String currentPageChannel = launchIntent.getStringExtra("ctgId");
				channel = launchIntent.getStringExtra("channel");
				// 填充基础搜索请求
				fillBaseRequest();

				searchRequest.categoryId = currentPageChannel;
				searchRequest.channel = channel;
				searchRequest.searchMode = 1;
				searchRequest.searchItem = "Product";
				searchRequest.searchStr = "";
				searchText.setText("");
			} else if (from.equals("XXHomeFragment")) {
				// Only channel, mode and item are set here, so categoryId and searchStr keep
				// whatever the reused request already holds.
				channel = launchIntent.getStringExtra("channel");
				searchRequest.channel = channel;
				searchRequest.searchMode = 2;
				searchRequest.searchItem = "Product";
				searchText.setText("");
			}
			/**
			 * 已选地区时按地区过滤
			 */
			AreaInfo region = LocaleManager.getRegion();
			// 如果region!=null表示选择了地区
			if (region != null && region != null
					&& StringUtils.isNotEmpty(region.getId())) {
				searchRequest.continentId = Integer.parseInt(region.getId());
				if (!region.isAllArea() && StringUtils.isNotEmpty(region.getCode())) {
					if (region.getCode().equals("11071")
							|| region.getCode().equals("11081")
							|| region.getCode().equals("11082")) {
						// For these three codes, countryId gets the fixed value 110 and the
						// code itself goes into provinceId. Any other code goes into
						// countryId.
						searchRequest.countryId = 110;
						searchRequest.provinceId = Integer.parseInt(region.getCode());
					} else {
						searchRequest.countryId = Integer.parseInt(region.getCode());
					}
				}
			}
		}
	}

	/**
	 * 填充基础搜索请求
	 */
	private void fillBaseRequest() {
		// The request is created once and reused, so values written directly elsewhere (price,
		// fq, categoryId) persist between requests.
		if (searchRequest == null) {
			searchRequest = new SearchRequest();
		}
		/**
		 * 设置搜索请求的参数
		 */
		searchRequest.userId = LocaleManager.getUserIdString();
		searchRequest.language = LocaleManager.getLanguage();
		searchRequest.clientIp = SystemUtils.getLocalIpAddress();

		// Page size 20 matches the products.size() >= 20 check in the scroll listener.
		searchRequest.pageSize = 20;
		searchRequest.currPage = pageNo;

		// A null sortField means default order; sortOrder is 1 or 2 and is flipped by the price
		// title.
		searchRequest.sortItem = sortField;
		searchRequest.sortMode = sortOrder;
		searchRequest.channel = channel;

		// 对应首次过滤的请求参数
		searchRequest.countryId = filterValue2;
		searchRequest.continentId = filterValue1;
		searchRequest.provinceId = filterValue3;
		searchRequest.cityId = filterValue4;
		
		// Offset is always 0. Paging is done through currPage only.
		searchRequest.firstValueNum = 0;
	}

	/**
	 * 从服务器请求产品列表
	 * 
	 * @param refresh
	 *            是否先清空已有的产品列表
	 */
	
	private void requestProducts(boolean refresh) {
		String url = "http://search2.market.example:8888/search/search";
		// The body comes from searchRequest.toParams(), so fillSearchRequest or direct field
		// updates must happen first for the page and filters to be current.
		NetPostRequest request = new NetPostRequest(url,
				buildRequestParams(searchRequest.toParams()));
		// start load
		if (!refreshLayout.isRefreshing()) {
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
		}

		NetCallback callback = new NetCallback() {

			@Override
			public void onResult(String json) {
				try {
					// Navigation and categories are replaced only when the reply has non-empty
					// ones, so the filter screen keeps the earlier options.
					ArrayList<SearchResult> NavigationData = parseNavigation(json);
					if (NavigationData != null && NavigationData.size() > 0) {
						navigation = NavigationData;
					}
					// 解析二级分类
					ArrayList<KeyValue> categoryList = parseCategories(json);
					if (categoryList != null && categoryList.size() > 0) {
						categories = categoryList;
					}
					
					List<ProductDetail> items = SearchJsonParser.parseSearchItems(json);

					// clear data
					if (refresh) {
						// Clearing happens only after a parsed reply. On a refresh the old list
						// stays visible until then, and a refresh reply with no items empties the
						// list before the empty state shows.
						products.clear();
					}

					if (items != null && items.size() > 0) {
						// add new data
						products.addAll(items);
						// refresh view
						showProducts();
					} else {
						// No items counts as failure: showEmptyState then shows the last-page
						// toast if earlier items exist, or the no-results view.
						onFailure(new HttpException(), "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(new HttpException(), "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// pageNo is only stepped back for appended pages; a refresh stays at page 1.
				if (!refresh && pageNo > 1) {
					pageNo--;
				}
				showEmptyState();
			}
		};

		Net.post(request, callback, false, true);
	}

	/**
	 * Encrypts the JSON request string and sends it as a text/json body; if encryption or entity
	 * creation throws, the params are returned without a body.
	 */
	private RequestParams buildRequestParams(String Request) {
		RequestParams params = new RequestParams();
		try {
			// the JSON search params are sent encrypted
			String data = ParamEncryptor.encrypt(Request);
			StringEntity entity = new StringEntity(data);
			entity.setContentType("text/json");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return params;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The toolbar's up arrow closes the screen.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * 处理从 地址选项/价格选项 筛选到的数据
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The area result gives the level and the "id" extra stored as the name, which
		// applyPageFilter parses as an integer; an empty "area" code keeps the previous code,
		// which is also shown as the title.
		if (requestCode == REQUEST_CODE_AREA && data != null) {
			int currentLevel = data.getIntExtra("currentLevel", -1);
			String levelName = data.getStringExtra("id");
			String code = data.getStringExtra("area");
			addressInfo.setLevel(currentLevel);
			addressInfo.setName(levelName);
			if (StringUtils.isNotEmpty(code)) {
				addressInfo.setCode(code);
			}
			areaFilterText.setText(addressInfo.getCode());
			areaFilterText.setTextColor(UIUtils.getColor(R.color.blue));

			applyPageFilter();
		}
		// Price, fq and category are overwritten only when the result holds non-empty values.
		// fillSearchRequest is not called here, so currPage is set to 1 by hand; a non-numeric
		// price throws NumberFormatException.
		if (requestCode == REQUEST_CODE_FILTRATE && data != null) {
			moreFilterText.setTextColor(UIUtils.getColor(R.color.blue));
			defaultSortText.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
			priceBegin = data.getStringExtra("priceBegin");
			priceEnd = data.getStringExtra("priceEnd");
			String fqBackString = data.getStringExtra("fq");
			String ctgIDString = data.getStringExtra("ctgId");
			categoryName = data.getStringExtra("categoryName");

			if (StringUtils.isNotEmpty(priceBegin)) {
				searchRequest.priceBegin = Double.parseDouble(priceBegin);
			}

			if (StringUtils.isNotEmpty(priceEnd)) {
				searchRequest.priceEnd = Double.parseDouble(priceEnd);
			}

			if (StringUtils.isNotEmpty(fqBackString)) {
				searchRequest.fq = fqBackString;
			}
			if (StringUtils.isNotEmpty(ctgIDString)) {
				searchRequest.categoryId = ctgIDString;
			}
			pageNo = 1;
			searchRequest.currPage = 1;
			requestProducts(true);
		}

	}

	/**
	 * Clears all four area values and sets only the one for the chosen level. For example, level 2
	 * with name "35" gives filterValue2=35, which fillBaseRequest sends as countryId unless a
	 * region overrides it.
	 */
	private void applyPageFilter() {
		if (addressInfo.getLevel() != -1) {
			defaultSortText.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
			filterValue3 = -1;
			filterValue1 = -1;
			filterValue2 = -1;
			filterValue4 = -1;
			switch (addressInfo.getLevel()) {
			case 1:
				filterValue1 = Integer.parseInt(addressInfo.getName());
				break;
			case 2:
				filterValue2 = Integer.parseInt(addressInfo.getName());
				break;
			case 3:
				filterValue3 = Integer.parseInt(addressInfo.getName());
				break;
			case 4:
				filterValue4 = Integer.parseInt(addressInfo.getName());
				break;
			}
			pageNo = 1;
			fillSearchRequest();
			requestProducts(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_list_toolbar_TV:
			// Outside a search flow this opens SearchActivity with type 1; from a search it
			// returns RESULT_OK to the caller. It finishes either way.
			if (!fromSearch) {
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			} else {
				setResult(RESULT_OK);
			}
			finish();
			break;

		case R.id.product_list_toolbar_rightPic_RL:
			// Adapters exist only after the first successful load, so before then only the layout
			// manager changes, and showProducts attaches the matching adapter later.
			isListMode = isListMode ? false : true;
			layoutSwitchIcon.setImageDrawable(UIUtils
					.getDrawable(isListMode ? R.drawable.icon_list : R.drawable.icon_grid));
			updateLayoutManager();
			if (isListMode) {
				if (listAdapter != null) {
					productsRecyclerView.setAdapter(listAdapter);
				}
			} else {
				if (gridAdapter != null) {
					productsRecyclerView.setAdapter(gridAdapter);
				}
			}
			break;
		case R.id.productsListFilterTitleTV_1:// 产品排序综合
			// Going back to the default order drops the price sort, resets the order to 1 and
			// hides the arrow.
			if (sortField != null) {
				sortField = null;
				sortOrder = 1;
				priceSortText.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
				priceSortArrow.setBackgroundResource(R.drawable.down_arrow);
				priceSortArrow.setVisibility(View.GONE);
			}
			areaFilterText.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
			moreFilterText.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));

			filterValue3 = -1;
			filterValue1 = -1;
			filterValue2 = -1;
			filterValue4 = -1;
			areaFilterText.setText(R.string.channel_exhibition_filter_addr);
			// Selecting the default order clears sort, area, price, fq and category.
			// fillSearchRequest may then set categoryId again from the launch extras.
			fillBaseRequest();
			searchRequest.priceBegin = -1.0;
			searchRequest.priceEnd = -1.0;
			searchRequest.fq = "";
			searchRequest.categoryId = "0";

			defaultSortText.setTextColor(UIUtils.getColor(R.color.blue));
			pageNo = 1;
			fillSearchRequest();
			requestProducts(true);

			break;
		case R.id.productsListFilterTitleTV_2:// 产品排序价格
			// The first tap selects price sort and each tap flips the order. From the default
			// order, the first tap sets sortOrder from 1 to 2 with the up arrow, and the next tap
			// sets it back to 1 with the down arrow.
			if (sortField == null) {
				sortField = "price";
				priceSortText.setTextColor(UIUtils.getColor(R.color.blue));
				priceSortArrow.setVisibility(View.VISIBLE);
				defaultSortText.setTextColor(UIUtils.getColor(R.color.text_color_7A7A7A));
			}

			switch (sortOrder) {
			case 1:
				sortOrder = 2;
				priceSortArrow.setBackgroundResource(R.drawable.up_arrow);
				break;
			case 2:
				sortOrder = 1;
				priceSortArrow.setBackgroundResource(R.drawable.down_arrow);
				break;
			}
			pageNo = 1;
			fillSearchRequest();
			requestProducts(true);
			break;
		case R.id.productsListFilterTitleTV_3:
			/**
			 * 地区选择
			 */
			Intent intent1 = new Intent(this, RegionBelongActivity.class);
			// isAllArea is false only when a region is selected across the app.
			if (LocaleManager.getRegion() != null) {
				intent1.putExtra("isAllArea", false);
			} else {
				intent1.putExtra("isAllArea", true);
			}
			startActivityForResult(intent1, REQUEST_CODE_AREA);
			break;
		case R.id.productsListFilterTitleTV_4:
			Intent intent2 = new Intent(this, ProductFiltrateActivity.class);
			// 二级分类所需
			intent2.putExtra("navigationArray", navigation);
			intent2.putExtra("category", categories);
			intent2.putExtra("ctgId", searchRequest.categoryId);
			intent2.putExtra("categoryName", categoryName);

			intent2.putExtra("fqBack", searchRequest.fq);
			intent2.putExtra("priceBegin", priceBegin);
			intent2.putExtra("priceEnd", priceEnd);
			intent2.putExtra("ctgName", ctgName);
			startActivityForResult(intent2, REQUEST_CODE_FILTRATE);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新产品列表
	 */
	private void showProducts() {
		// The more-filter title becomes clickable only after a load has returned items.
		moreFilterText.setOnClickListener(this);
		productsRecyclerView.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		// Both adapters are built once over the same products list and later loads only notify
		// them; only the one matching the current mode is attached.
		if (listAdapter == null) {
			listAdapter = new ProductListAdapter(this, products,
					new ProductListAdapter.ProductListClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							// Taps are ignored unless the item has both a product id and a shop
							// id; an isGrab value of "0" is passed as true.
							if (products.get(position) != null
									&& StringUtils
											.isNotEmpty(products.get(position).productId)
									&& StringUtils
											.isNotEmpty(products.get(position).shopId)) {
								openProductDetail(
										products.get(position).productId,
										products.get(position).shopId,
										products.get(position).isGrab.equals("0"));
							}
						}
					});
			if (isListMode) {
				productsRecyclerView.setAdapter(listAdapter);
			}
		} else {
			listAdapter.notifyDataSetChanged();
		}

		if (gridAdapter == null) {
			gridAdapter = new ProductGridAdapter(this, products,
					new ProductGridAdapter.ProductGridClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							if (products.get(position) != null
									&& StringUtils
											.isNotEmpty(products.get(position).productId)
									&& StringUtils
											.isNotEmpty(products.get(position).shopId)) {
								openProductDetail(
										products.get(position).productId,
										products.get(position).shopId,
										products.get(position).isGrab.equals("0"));
							}
						}
					});
			if (!isListMode) {
				productsRecyclerView.setAdapter(gridAdapter);
			}
		} else {
			gridAdapter.notifyDataSetChanged();
		}
		// complete
		if (refreshLayout.isRefreshing()) {
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(false);
				}
			});
		}
	}

	/**
	 * 点击产品后跳转到产品详情
	 * 
	 * @param productId
	 *            产品id
	 * @param shopId
	 *            店面id
	 */
	private void openProductDetail(String productId, String shopId,
			boolean isGrab) {
		Intent intent = new Intent(this,ProductActivity.class);
		intent.putExtra("isGrab", isGrab);
		intent.putExtra("id", productId);
		intent.putExtra("shopId", shopId);
		startActivity(intent);
	}

	/**
	 * 没有数据或者数据解析有误时启动该视图
	 */
	private void showEmptyState() {
		// When earlier items exist, an empty page only shows a toast. Otherwise the no-results
		// view highlights the keyword or the category name, falling back to the key_words string.
		if (products.size() > 0) {
			ToastUtils.showMyToast(this,R.string.msg_last);
		} else {
			String value = UIUtils.getString(R.string.key_words);
			if ("SearchActivity".equals(from)) {
				if (searchRequest == null || !StringUtils.isNotEmpty(searchRequest.searchStr)) {
					value = UIUtils.getString(R.string.key_words);
				} else {
					value = searchRequest.searchStr;
				}
			} else if ("CategoryLevelActivity".equals(from)) {
				if (searchRequest != null && StringUtils.isNotEmpty(ctgName)) {
					value = ctgName;
				} else {
					value = UIUtils.getString(R.string.key_words);
				}
			}
			noDataText.setText(StringUtils.setRed(this, R.string.can_not_find_the_product,
					value));
			noDataLayout.setVisibility(View.VISIBLE);
			productsRecyclerView.setVisibility(View.GONE);
		}
		// The spinner is always cleared here, whether the list or the no-results view is shown.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		});

	}

	/**
	 * 筛选导航解析
	 */
	private ArrayList<SearchResult> parseNavigation(String json)
			throws JSONException {
		// Returns an empty list when code is not 0. Each navigation entry keeps its "field" as the
		// name and each value's "key" as an attribute name; a missing array throws JSONException,
		// which the caller treats as failure.
		JSONObject object = JSONObjectInstrumentation.init(json);
		ArrayList<SearchResult> navigationList = new ArrayList<SearchResult>();
		if (object.getInt("code") == 0) {
			JSONObject jsonObject = object.getJSONObject("ret");
			if (jsonObject != null) {
				JSONArray array = jsonObject.getJSONArray("navigation");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						SearchResult searchResult = new SearchResult();
						JSONObject NavigationObject = array.getJSONObject(i);
						JSONArray values = NavigationObject
								.getJSONArray("values");
						if (values != null && values.length() > 0) {
							searchResult.values = new ArrayList<Attribute>();
							for (int j = 0; j < values.length(); j++) {
								Attribute attribute = new Attribute();
								JSONObject key = values.getJSONObject(j);
								attribute.name = key.getString("key");
								searchResult.values.add(attribute);
							}
						}
						searchResult.name = NavigationObject
								.getString("field");
						navigationList.add(searchResult);
					}
				}
			}
		}
		return navigationList;
	}

	/**
	 * 二级分类解析
	 */
	private ArrayList<KeyValue> parseCategories(String json)
			throws JSONException {
		JSONObject jsonObject = JSONObjectInstrumentation.init(json);
		// Returns null when code is not 0; otherwise it needs ret.category.items, and a missing
		// level throws JSONException, which the caller handles as failure.
		ArrayList<KeyValue> category = null;

		if (jsonObject.getInt("code") == 0) {
			category = new ArrayList<KeyValue>();
			JSONObject ret = jsonObject.getJSONObject("ret");
			JSONObject categoryObj = ret.getJSONObject("category");
			JSONArray array = categoryObj.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				KeyValue keyValue = new KeyValue();
				JSONObject object = array.getJSONObject(i);
				keyValue.id = object.getString("id");
				keyValue.name = object.getString("name");
				category.add(keyValue);
			}
		}
		return category;
	}
}
