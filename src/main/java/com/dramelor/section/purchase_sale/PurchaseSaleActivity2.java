/*
 * Shows the sale landing screen for the current region. It reads the region from LocaleManager and
 * titles the toolbar; when online, it fetches the root categories and then sends one shop search
 * per category. A shared count of unfinished searches makes sure showCategories runs only after
 * the last reply, and it hands the categories that got a full page of shops to
 * PurchaseRecyclerAdapter. Changing region goes through WorldwideSaleActivity and starts a new
 * landing screen. finish clears the stored region only while this activity still owns it.
 */
package com.dramelor.section.purchase_sale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.LogUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.search.SearchActivity;
import com.dramelor.search.model.SearchRequest;
import com.dramelor.search.model.SearchResultItem;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.section.category.b.CategoryItem;
import com.dramelor.section.category.parser.CategoryParser;
import com.dramelor.section.channel.activity.WorldwideSaleActivity;
import com.dramelor.section.home.model.AreaInfo;
import com.dramelor.section.home.model.CategoryAdItem;
import com.dramelor.section.purchase_sale.activity.IntroductionAvtivity;
import com.dramelor.section.purchase_sale.adapter.PurchaseRecyclerAdapter;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;

/**
 * 一级页面
 */
public class PurchaseSaleActivity2 extends BaseAppCompatActivity {
	@ViewInject(viewId = R.id.common_toolbar)
	Toolbar toolbar;
	@ViewInject(viewId = R.id.progress)
	ProgressBar progressBar;
	@ViewInject(viewId = R.id.purchase2_content_rl)
	RelativeLayout contentLayout;
	@ViewInject(viewId = R.id.noDataRootRL)
	RelativeLayout noDataLayout;
	@ViewInject(viewId = R.id.xxhome_bottom_jian_jie_tv)
	TextView introTextView;	
	/**
	 * Root categories turned into ad slots. The list is created on the first root reply and then
	 * filled in place, because each search callback calls setShops on its own item.
	 */
	private List<CategoryAdItem> categories;
	/**
	 * A single request object reused by every category search. initSearchParams builds it on first
	 * use.
	 */
	private SearchRequest searchParams;
	@ViewInject(viewId = R.id.recycleV)
	RecyclerView listView;
	/**
	 * The region read at creation. A null region finishes the activity before any request, so the
	 * later methods treat it as non-null.
	 */
	private AreaInfo channelInfo;
	// 当前地区是否是110
	private boolean is110Channel = false;
	@ViewInject(viewId = R.id.purchaseSale_NotNetContentRL)
	private RelativeLayout notNetLayout;
	@ViewInject(viewId = R.id.purchaseSale_TryNoNetBtn)
	private TextView tryNoNetButton;
	// 指示是否是当前Activity来管理global session
	private boolean ownsSession = true;
	// 尚未完成的广告位请求数量
	private int pendingRequests = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_sale2);
		initViews();
	}


	private void initViews() {
		InjectUtil.injectView(this);
		// Without a region the screen has nothing to show, so it toasts a server error and
		// finishes. Because ownsSession is true here, that finish also clears the region.
		channelInfo = LocaleManager.getRegion();
		if (this.channelInfo != null) {
			ownsSession = true;
			String title = this.channelInfo.getName();
			if (StringUtils.isNotEmpty(title)) {
				toolbar.setTitle(UIUtils.getString(R.string.sale) + title);
			} else {
				toolbar.setTitle("");
			}
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
			// is110Channel is only passed on to PurchaseRecyclerAdapter and changes nothing else
			// in this class.
			String countryCode = LocaleManager.getCountryCode();
			if (countryCode.equals("110")) {
				is110Channel = true;
			} else {
				is110Channel = false;
			}
			// 判断当前地区是洲还是国家
			String introTxt = "";
			if (this.channelInfo.isContinent()) {
				introTxt = UIUtils.getString(R.string.continent_briefs);
			} else {
				introTxt = UIUtils.getString(R.string.country_briefs);
			}
			introTextView.setText(introTxt);

			// The retry button reruns the same connectivity check, so a failed first attempt can
			// be repeated without recreating the activity.
			tryNoNetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateNetworkView();
				}
			});
			updateNetworkView();
		} else {
			ToastUtils.showMyToast(R.string.load_data_fail_server_error);
			finish();
		}

	}

	/**
	 * Checks connectivity once. Online, it shows the progress bar, sets up the list and starts
	 * loadRootCategories. Offline, it swaps the content for the no-network layout and sends no
	 * request.
	 */
	private void updateNetworkView() {
		if (SystemUtils.isConnectNet(this)) {
			progressBar.setVisibility(View.VISIBLE);
			notNetLayout.setVisibility(View.GONE);
			listView.setHasFixedSize(true);
			listView.setLayoutManager(new LinearLayoutManager(this));
			loadRootCategories();
		} else {
			notNetLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载根类别信息
	 */
	private void loadRootCategories() {
		// Asks for the children of parent "0" on channel "01" in the current language, and
		// CategoryParser reads the reply.
		String json = NetJson.getInstance().start().add("langCode", LocaleManager.getLanguage())
				.add("channelCode", "01").add("parentId", "0").end();
		NetGetRequest request = new NetGetRequest("http://app2.tradeportal.example/ws/v1/specSelect/getClassifyByParentId?param=", json);
		Net.get(request, new NetCallback() {
			@Override
			public void onResult(String result) {
				if (StringUtils.isNotEmpty(result)) {
					try {
						List<CategoryItem> items = CategoryParser.parseCategories(result);
						// Each category becomes a CategoryAdItem holding only a name and an id.
						// Its shops are attached later by searchCategory.
						if (categories == null) {
							categories = new ArrayList<CategoryAdItem>();
						}
						for (CategoryItem item : items) {
							CategoryAdItem adItem = new CategoryAdItem();
							adItem.setName(item.getName());
							adItem.setId(item.getId());
							categories.add(adItem);
						}
						searchAllCategories();
					} catch (JSONException e) {
						// A parse error goes to the same onFailure as a network error, so both end
						// in the no-data layout.
						onFailure(new HttpException(), "根类获取失败！");
						e.printStackTrace();
					}
				} else {
					onFailure(new HttpException(), "根类获取失败！");
				}
			}

			@Override
			public void onFailure(HttpException exception, String reason) {
				progressBar.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * 遍历所有类别，把它们的商铺列表加载到各广告位中
	 */
	private void searchAllCategories() {
		// Counting restarts at zero. Each loop pass adds one and each callback takes one away.
		// With three categories the count goes 1, 2, 3, and whichever callback finishes last
		// brings it back to 0 and triggers showCategories.
		pendingRequests = 0;
		// 没有类别时不会有请求回调，直接显示结果
		if (categories.isEmpty()) {
			showCategories();
			return;
		}
		for (int i = 0; i < categories.size(); i++) {
			pendingRequests++;
			searchCategory(categories.get(i));
		}
	}

	/**
	 * Builds and posts one shop search for the given category. Its callback stores the shops on
	 * that same category object and, on success or failure, lowers pendingRequests once.
	 */
	private void searchCategory(final CategoryAdItem category) {
		if (searchParams == null) {
			initSearchParams();
		}
		// searchParams is one shared object that is changed for each category. Each request still
		// gets its own body, because toParams is read below before this method returns and the next
		// category overwrites it.
		searchParams.categoryId = category.getId();
		searchParams.searchItem = "Shop";
		searchParams.pageSize = 6;// 每个广告位一次获取的商铺数量
		// getContinentId must hold a decimal integer, or parseInt throws NumberFormatException.
		searchParams.continentId = Integer.parseInt(channelInfo.getContinentId());// 洲
		// The country fields are only set for a non-continent region that has an areaId. Otherwise
		// continentId alone narrows the search.
		if (!channelInfo.isContinent()) {// 国家
			if (StringUtils.isNotEmpty(channelInfo.getAreaId())) {// 国家ID
				if (channelInfo.getAreaId().equals("11071")
						|| channelInfo.getAreaId().equals("11081") || channelInfo.getAreaId().equals("11082")) {
					// 1107x、1108x地区都算作110地区
					searchParams.countryId = 110;// 地区
					// For example, areaId "11081" sends countryId 110 and provinceId 11081, while
					// "11090" sends countryId 11090. Continents set neither field here.
					searchParams.provinceId = Integer.parseInt(channelInfo.getAreaId());// 国家
				} else {
					searchParams.countryId = Integer.parseInt(channelInfo.getAreaId());// 地区
				}
			}
		}
		NetCallback callback = new NetCallback() {

			@Override
			public void onResult(String result) {
				try {
					List<SearchResultItem> shops = SearchJsonParser
							.parseShopLocations(result);
					// A null parse result leaves the category without shops, so showCategories
					// drops it.
					if (shops != null) {
						category.setShops(shops);
					}
					pendingRequests--;
					checkAllDone();
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(new HttpException(), "解析 异常！");
				}
			}

			// Only the callback that brings the count to zero renders the list, so showCategories
			// runs once per round of searches.
			private void checkAllDone() {
				if (pendingRequests == 0) {
					showCategories();
				}
			}

			@Override
			public void onFailure(HttpException exception, String reason) {
				pendingRequests--;
				checkAllDone();
			}
		};

		// The body is the encrypted toParams text of this category's fields. It is built now,
		// before the loop moves searchParams on to the next category.
		NetPostRequest request = new NetPostRequest("http://search2.tradeportal.example:8888/search/search",
				buildRequestParams(searchParams.toParams()));
		LogUtil.e(searchParams.toParams());
		Net.post(request, callback, false, true);
	}

	/**
	 * Keeps only categories that have a non-empty name and at least 6 shops, the page size asked
	 * for each category, so a category that got 5 shops is hidden. If none qualify, or there were
	 * no categories at all, the no-data layout shows instead. The progress bar is hidden either
	 * way.
	 */
	private void showCategories() {
		if (categories != null && categories.size() > 0) {
			ArrayList<CategoryAdItem> listData = new ArrayList<CategoryAdItem>();
			for (CategoryAdItem category : categories) {
				if (category != null && StringUtils.isNotEmpty(category.getName())
						&& category.getShops() != null
						&& category.getShops().size() >= 6) {
					listData.add(category);
				}
			}
			if (listData.size() > 0) {
				contentLayout.setVisibility(View.VISIBLE);
				PurchaseRecyclerAdapter  adapter = new PurchaseRecyclerAdapter(listData, is110Channel);
				adapter.setContext(this);
				listView.setAdapter(adapter);
			} else {
				contentLayout.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);
			}
		} else {
			contentLayout.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
		}
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Fills the fields shared by every category search: user, language, client IP, sort and search
	 * modes, and page 1 starting at result 0 with no filter. searchCategory then sets the
	 * per-category fields on top.
	 */
	private void initSearchParams() {
		searchParams = new SearchRequest();
		searchParams.userId = LocaleManager.getUserIdString();
		searchParams.language = LocaleManager.getLanguage();
		searchParams.clientIp = SystemUtils.getLocalIpAddress();
		searchParams.sortMode = -1;
		searchParams.currPage = 1;
		searchParams.filterStr = null;
		searchParams.searchMode = 1;
		searchParams.firstValueNum = 0;// 结果起始位置
	}

	/**
	 * Encrypts the parameter string with ParamEncryptor and sends it as a text/json body. If
	 * encryption or building the entity throws, the exception is printed and the RequestParams
	 * goes out with no body.
	 */
	private RequestParams buildRequestParams(String params) {
		RequestParams rp = new RequestParams();
		try {
			String encryptedV1 = ParamEncryptor.encrypt(params);
			StringEntity entity = new StringEntity(encryptedV1);
			entity.setContentType("text/json");
			rp.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rp;
	}

	/**
	 * The up arrow calls finish, so leaving this way also clears the region while this activity
	 * owns it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hadHandled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			hadHandled = true;
			break;
		default:
			hadHandled = super.onOptionsItemSelected(item);
			break;
		}
		return hadHandled;
	}

	/**
	 * Public with a View argument, the shape of a layout onClick handler. Opens SearchActivity
	 * with type 2.
	 */
	public void purchase2TopSearch(View view) {
		Intent i = new Intent(this, SearchActivity.class);
		i.putExtra("type", 2);// 搜索页面类型
		startActivity(i);
	}

	public void purchase2GoIntroducte(View view) {
		Intent i = new Intent(this, IntroductionAvtivity.class);
		startActivity(i);
	}

	/**
	 * 跳转到切换国家页
	 */
	public void purchase2GoWorldWideSale(View view) {
		// The request code 501 must match the check in onActivityResult, or a region change is
		// ignored.
		Intent i = new Intent(this, WorldwideSaleActivity.class);
		startActivityForResult(i, 501);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed choice (RESULT_OK for 501) restarts the screen. A cancel leaves
		// everything as it is.
		if (requestCode == 501 && resultCode == RESULT_OK) {
			AreaInfo areaInfo = LocaleManager.getRegion();
			if (areaInfo != null) {
				// ownsSession is cleared before finish so that the region just chosen survives for
				// the activity started next. An areaId of "110" or "1" opens PurchaseSaleActivity,
				// and any other value opens a fresh PurchaseSaleActivity2.
				ownsSession = false;
				finish();
				// 根据区域，启动对应的类别一级页面
				if (areaInfo.getAreaId().equals("110") || areaInfo.getAreaId().equals("1")) {
					Intent intent = new Intent(this, PurchaseSaleActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, PurchaseSaleActivity2.class);
					startActivity(intent);
				}
			} else {
				// With no region after the choice, the screen just closes. Since it still owns the
				// session, finish clears the region.
				finish();
			}
		}
	}

	/**
	 * super.finish runs first, then the region is cleared only if ownsSession is still true. That
	 * holds for every exit except the region switch in onActivityResult.
	 */
	@Override
	public void finish() {
		super.finish();
		// 如果是自己建立的session，当退出时销毁session
		if (ownsSession) {
			LocaleManager.clearRegion();
		}
	}
}
