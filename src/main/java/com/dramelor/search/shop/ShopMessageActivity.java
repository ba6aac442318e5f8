/*
 * Shows a store's profile on four swipeable pages: basic information, certification, stories and
 * contact details. The page views are inflated in code, not taken from the activity layout. The
 * store id and an optional serialized store object come in the launching Intent. onCreate injects
 * views, builds the pager and tabs, then requests the store detail. Once that response is handled,
 * the first page of stories is requested, and more pages are fetched as the list is scrolled to
 * the bottom. Opening a story starts a detail screen for a result, and returning from it reloads
 * the stories from page one.
 */
package com.dramelor.search.shop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.activity.WebActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.adapter.StoryAdapter;
import com.dramelor.search.model.CompanyInfo;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.model.ShopStory;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.section.channel.adapter.TitledPagerAdapter;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 店铺信息页面
 */

public class ShopMessageActivity extends BaseAppCompatActivity {

	@ViewInject(viewId = R.id.common_toolbar)
	private Toolbar                   toolbar;
	@ViewInject(viewId = R.id.shop_message_tb)
	private TabLayout                 tabLayout;
	@ViewInject(viewId = R.id.shop_message_viewager)
	private ViewPager                 viewPager;
	/**
	 * Pages in pager order; each index must match the title at the same index in setupTabs.
	 */
	private List<View>				  pageViews;
	// 基本信息
	private View                      infoView; // 基本信息页面
	private ImageView                 shopImageView;
	private TextView                  titleText; // 标题
	private TextView                  industryText; // 所属行业
	private TextView                  businessModeText; // 经营模式
	private TextView                  registeredCapitalText; // 注册资金
	private TextView                  addressText; // 企业地址
	private TextView                  legalManText; //法人
	private TextView                  companySizeText; //公司规模
	private TextView                  receiveLanguageText; //接待语言
	private TextView                  introduceText;
	// 认证信息
	private View                      certificationView; // 认证信息页面
	private TextView                  trustNoText;
	private TextView                  trustMsgText; // 认证
	private TextView                  companyNameText;
	private TextView                  registeredCapital2Text;
	private TextView                  registerNumText;
	private TextView                  registerDeptText;
	private TextView                  operateDateLimitText;
	private TextView                  registeredAddressText;
	private TextView                  foundDateText;
	private TextView                  legalRepresentativeText;
	private TextView                  businessTypeText;
	private TextView                  examinationTimeText;
	// 店铺故事
    private RelativeLayout			  noDataLayout;
    /**
     * The story page root holds both this empty-state block and the list, and that root, not the
     * list, is what goes into the pager.
     */
    private RelativeLayout			  noDataRootLayout;
	private ListView                  storyListView;
	/**
	 * Holds every story page loaded so far. New pages are appended, and the list is emptied only
	 * when returning from a story detail. The adapter is built over this same list, so it is
	 * changed in place and never replaced.
	 */
	private List<ShopStory>           storyList = new ArrayList<ShopStory>();
	private StoryAdapter 			  adapter;
	// 联系方式
	private View                      contactsView; // 联系方式页面
	private TextView                  contactsText; // 联系人
	private LinearLayout              rootLayout;
	private LinearLayout              phoneLayout;
	private LinearLayout              mobileLayout;
	private LinearLayout              homeLayout;
    private TextView                  phoneText;
    private TextView                  mobileText;
    private TextView                  websiteText;

	// 详情页面
	private CompanyInfo               shopDetail;
	/**
	 * Read from the "shopID" extra and sent as tbStoreId in both the detail and the story
	 * requests.
	 */
	private String                    shopId;                       // 店铺id
	/**
	 * Read from the "shopMsgVo" extra; only its dataSourceId is used, as a fallback when the
	 * loaded detail has none.
	 */
	private StoreInfo              shopMsg; // 店铺对象
	
	// 加载对话框
	private ProgressDialog            progressDialog;
	/**
	 * Tags the story-detail launch so onActivityResult can recognise that return. The method
	 * parameter of the same name shadows this field, hence this.requestCode there.
	 */
	private int	requestCode 		= 8888;
	/**
	 * One-based page number sent as "pn". With the fixed page size of 10, storyList.size() >=
	 * pageNumber * 10 means every page so far came back full, so another may exist.
	 */
	private int pageNumber 			= 1;
	/**
	 * The data source used by the latest story request; it is also handed to the story detail so
	 * it queries the same source.
	 */
	private String languageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_message);
		initialize();
	}

	/**
	 * Views must be injected before setupTabs touches the toolbar and pager. The page views must
	 * exist before the network callbacks write into them.
	 */
	private void initialize() {
		InjectUtil.injectView(this);
		setupTabs();
		loadShopDetail();
	}

	// 加载tabs
	private void setupTabs() {

		Intent intent = getIntent();
		// Extras are read here, before any request is built, because loadShopDetail and
		// loadStories depend on shopId and shopMsg.
		shopId = intent.getStringExtra("shopID");
		shopMsg = (StoreInfo) intent.getSerializableExtra("shopMsgVo");

		toolbar.setTitle(R.string.store_information);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// 绑定视图
		bindViews();
		// The order here fixes the page order: basic info, certification, stories, contacts.
		pageViews = new ArrayList<>();
		pageViews.add(infoView);
		pageViews.add(certificationView);
		pageViews.add(noDataLayout);
		pageViews.add(contactsView);

		String[] titles = new String[] { UIUtils.getString(R.string.base_info),
				UIUtils.getString(R.string.certification_info),
				UIUtils.getString(R.string.shop_story),
				UIUtils.getString(R.string.contact_mode) };
		TitledPagerAdapter adapter = new TitledPagerAdapter(pageViews, titles);
		viewPager.setAdapter(adapter);
		// The first tab is added already selected.
		tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
		tabLayout.addTab(tabLayout.newTab().setText(titles[1]));
		tabLayout.addTab(tabLayout.newTab().setText(titles[2]));
		tabLayout.addTab(tabLayout.newTab().setText(titles[3]));
		// Tabs are fixed-width for zh_CN, zh_TW, ja_JP and ko_KR, and scroll horizontally for any
		// other language; for example, en_US gets scrollable tabs.
		if (LocaleManager.getLanguage().equals("zh_CN") || LocaleManager.getLanguage().equals("zh_TW") || LocaleManager.getLanguage().equals("ja_JP") || LocaleManager.getLanguage().equals("ko_KR")) {
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		} else {
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		}
		// Binds the tabs to the pager so that selecting a tab and swiping a page stay in step.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabsFromPagerAdapter(adapter);

	}

	/**
	 * 绑定店铺各页面的视图
	 */
	private void bindViews() {
		// 店铺信息页面
		infoView = View.inflate(this, R.layout.info_shop_message, null);
		shopImageView = (ImageView) infoView.findViewById(R.id.iv_image_url);
		titleText = (TextView) infoView.findViewById(R.id.tv_sma_title);
		industryText = (TextView) infoView.findViewById(R.id.tv_industries_belong);
		businessModeText = (TextView) infoView.findViewById(R.id.tv_business_mode);
		registeredCapitalText = (TextView) infoView.findViewById(R.id.tv_registered_capital);
		addressText = (TextView) infoView.findViewById(R.id.tv_enterprise_address);
		legalManText = (TextView) infoView.findViewById(R.id.tv_legal_man);
		companySizeText = (TextView) infoView.findViewById(R.id.tv_company_size_methods);
		receiveLanguageText = (TextView) infoView.findViewById(R.id.tv_receive_language);
		introduceText = (TextView) infoView.findViewById(R.id.tv_company_introduce);
		// 认证信息页面
		certificationView = View.inflate(this, R.layout.certification_shop_message, null);
		trustNoText = (TextView) certificationView.findViewById(R.id.tv_trust_no);
		trustMsgText = (TextView) certificationView.findViewById(R.id.tv_trust_msg);
		companyNameText = (TextView) certificationView.findViewById(R.id.tv_company_name);
		registeredCapital2Text = (TextView) certificationView.findViewById(R.id.tv_registered_capital2);
		registerNumText = (TextView) certificationView.findViewById(R.id.tv_register_num);
		registerDeptText = (TextView) certificationView.findViewById(R.id.tv_register_department);
		operateDateLimitText = (TextView) certificationView
				.findViewById(R.id.tv_operate_datelimit);
		registeredAddressText = (TextView) certificationView.findViewById(R.id.tv_registered_address);
		foundDateText = (TextView) certificationView.findViewById(R.id.tv_found_date);
		legalRepresentativeText = (TextView) certificationView.findViewById(R.id.tv_legal_representative);
		businessTypeText = (TextView) certificationView.findViewById(R.id.tv_business_type);
		examinationTimeText = (TextView) certificationView.findViewById(R.id.tv_examination_time);
		// 店铺故事页面
        noDataLayout = (RelativeLayout)View.inflate(this, R.layout.lv_no_data, null);
        noDataRootLayout = (RelativeLayout)noDataLayout.findViewById(R.id.noDataRootRL);
        storyListView = (ListView)noDataLayout.findViewById(R.id.lv);
        // Loads the next page when the list stops or flings with its last row visible, but only if
        // every page so far was full. For example, page 1 returning 10 stories gives 10 >= 1 * 10,
        // so pageNumber becomes 2 and page 2 is requested. If page 2 returns 4, then 14 < 2 * 10
        // and no further page is requested.
        storyListView.setOnScrollListener(new AbsListView.OnScrollListener() {  
            @Override  
            public void onScrollStateChanged(AbsListView view, int scrollState) {  
                // 惯性滑动或停止滚动时  
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING  || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
                    // 判断是否滚动到底部  
                    if (view.getAdapter().getCount() - 1 == view.getLastVisiblePosition()) {  
                        // 加载更多功能的代码  
                    	if (storyList != null && storyList.size() >= pageNumber * 10) {
                    		pageNumber++;
                    		loadStories();
						}
                    }  
                }  
            }  
            @Override  
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {    
            }  
        });
		// 联系方式页面
		contactsView = View.inflate(this, R.layout.contacts_shop_message, null);
		contactsText = (TextView) contactsView.findViewById(R.id.tv_contacts);
		rootLayout = (LinearLayout)contactsView.findViewById(R.id.root_ll);
		// Each contact row has its own wrapper so a whole row can be hidden when its value is
		// missing.
		phoneLayout = (LinearLayout)contactsView.findViewById(R.id.phone_ll);
		mobileLayout = (LinearLayout)contactsView.findViewById(R.id.mobil_ll);
		homeLayout = (LinearLayout)contactsView.findViewById(R.id.home_ll);
		phoneText = (TextView) contactsView.findViewById(R.id.tv_phone);
		mobileText = (TextView) contactsView.findViewById(R.id.tv_mobile);
		websiteText = (TextView) contactsView.findViewById(R.id.tv_website);
		
	}

	/**
	 * 获取店铺详情
	 */
	private void loadShopDetail() {
		// This dialog is dismissed either at the end of bindShopDetail or in onFailure.
		progressDialog = DialogUtils.showProgressDialog(this);
		// The detail query uses the store id from the Intent and the current app language as its
		// data source.
		String json = NetJson.getInstance().start().add("tbStoreId", shopId)
				.add("dataSourceId", LocaleManager.getLanguage()).end();
		NetGetRequest request = new NetGetRequest(ServerUrls.auditStoreByMemberIdAltUrl, json);
		Net.get(request, new NetCallback() {

			@Override
			public void onResult(String json) {
				try {
					shopDetail = SearchJsonParser.parseCompanyInfo(json);
					// A null parse result is handled like a failed request: the dialog closes and
					// a load-failure toast appears.
					if (shopDetail != null) {
						bindShopDetail();
					} else {
						onFailure(new HttpException(), "");
					}
				} catch (JSONException e) {
					onFailure(new HttpException(), "");
					e.printStackTrace();
				}

				// Runs after both a parsed and an unparseable response, but not after a network
				// failure. In the unparseable case loadStories falls back to shopMsg or the app
				// language.
				loadStories();
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showMyToast(ShopMessageActivity.this, R.string.load_fail);
			}
		});
	}

	// 获取店铺故事
	private void loadStories() {
		// Data source priority: the loaded detail's dataSourceId, then the one on the store object
		// from the Intent, then the current app language.
		if (shopDetail !=null && shopDetail.dataSourceId !=null) {
			languageId = shopDetail.dataSourceId;
		}else if (shopMsg.dataSourceId !=null) {
			languageId = shopMsg.dataSourceId;
		}else {
			languageId = LocaleManager.getLanguage();
		}
		// Requests page pageNumber with a page size of 10, the same size the scroll listener's
		// full-page check assumes.
		String json = NetJson.getInstance().start()
				.add("tbStoreId", shopId)
				.add("dataSourceId", languageId)
				.add("pn", pageNumber)
				.add("ps", "10").end();
		NetGetRequest request = new NetGetRequest(ServerUrls.dynamicQueryPageUrl, json);
		Net.get(request, new NetCallback() {
			@Override
			public void onResult(String json) {
				try {
					List<ShopStory> list = SearchJsonParser.parseDynamicList(json);
					// Results are appended, so earlier pages stay in the list.
					if (list!=null && list.size()>0) {
						storyList.addAll(list);
					}
					// The empty state appears only when nothing at all has been loaded; an empty
					// later page keeps the stories already shown.
					if (storyList != null && storyList.size() > 0) {
						showStories();
					}else{
						noDataRootLayout.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					// A parse error shows the empty-state block even when earlier pages are on
					// screen.
					noDataRootLayout.setVisibility(View.VISIBLE);
					e.printStackTrace();
					onFailure(new HttpException(""), "");
				}
			}
			
			@Override
			public void onFailure(HttpException e, String msg) {
				noDataRootLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 绑定店铺详情
	 */
	protected void bindShopDetail() {

		// 基本信息
		if (StringUtils.isNotEmpty(shopDetail.imageUrl)) {
			// Most fields are written only when they have a value, so the layout's default text
			// stays for missing ones.
			ImageLoaderUtils.displayImage(shopImageView, shopDetail.imageUrl);
		}
		if (shopDetail.industry != null) {
			industryText.setText(shopDetail.industry);
		}
		if (shopDetail.businessMode != null) {
			businessModeText.setText(shopDetail.businessMode);
		}
		if (StringUtils.isNotEmpty(shopDetail.address)
				|| StringUtils.isNotEmpty(shopDetail.region)) {
			// Region and address are joined with no separator and region first; "Zhejiang" and
			// "Hangzhou" show as "ZhejiangHangzhou".
			addressText.setText(shopDetail.region + shopDetail.address);
		}
		if (StringUtils.isNotEmpty(shopDetail.companySize)) {
			companySizeText.setText(shopDetail.companySize);
		}
		if (StringUtils.isNotEmpty(shopDetail.title)) {
			titleText.setText(shopDetail.title);
		}
		if (StringUtils.isNotEmpty(shopDetail.legalPerson)) {
			legalManText.setText(shopDetail.legalPerson);
		}
		// Amount and currency are joined directly, so "500" and "CNY" show as "500CNY". Unlike the
		// copy on the certification page, this one is set without an emptiness check.
		registeredCapitalText.setText(shopDetail.registeredCapital+shopDetail.capitalCurrency);
		receiveLanguageText.setText(shopDetail.receptionLanguage);
		if (StringUtils.isNotEmpty(shopDetail.introduction)) {
			introduceText.setText("" + shopDetail.introduction);
		}

		// 认证信息
		if (StringUtils.isNotEmpty(shopDetail.certifiedRegion)
				&& StringUtils.isNotEmpty(shopDetail.certifiedLocation)) {
			trustMsgText.setVisibility(View.VISIBLE);
			// Shown only when both the region and the location exist. The text is the trust
			// number, three spaces, then a highlighted location string built from the
			// certification_location resource.
			trustMsgText.setText(shopDetail.trustNo
					+ "   "
					+ StringUtils.setRed2(this,
							R.string.certification_location, shopDetail.certifiedRegion,
							shopDetail.certifiedLocation));
		}
		if (StringUtils.isNotEmpty(shopDetail.trustYears)
				&& StringUtils.isNotEmpty(shopDetail.trustNo)) {
			// Trust number plus a highlighted year count from the howmany_years resource; skipped
			// unless both values are present.
			trustNoText.setText(shopDetail.trustNo
					+ "   "
					+ StringUtils.setRed(this, R.string.howmany_years,
							shopDetail.trustYears));
		}
		if (StringUtils.isNotEmpty(shopDetail.companyName)) {
			companyNameText.setText(shopDetail.companyName);
		}
		if (StringUtils.isNotEmpty(shopDetail.registeredCapital)
				&& StringUtils.isNotEmpty(shopDetail.capitalCurrency)) {
			registeredCapital2Text
					.setText(shopDetail.registeredCapital + shopDetail.capitalCurrency);
		}
		if (StringUtils.isNotEmpty(shopDetail.registerNumber)) {
			registerNumText.setText(shopDetail.registerNumber);
		}
		if (StringUtils.isNotEmpty(shopDetail.registerDepartment)) {
			registerDeptText.setText(shopDetail.registerDepartment);
		}
		// A missing end date shows the start date, the dash pair, then the long_term text.
		if (StringUtils.isNotEmpty(shopDetail.operateEndDate)) {
			operateDateLimitText.setText(shopDetail.operateStartDate + "——" + shopDetail.operateEndDate);
		} else {
			operateDateLimitText.setText(shopDetail.operateStartDate + "——" + getString(R.string.long_term));
		}
		if (StringUtils.isNotEmpty(shopDetail.address)
				|| StringUtils.isNotEmpty(shopDetail.region)) {
			registeredAddressText.setText(shopDetail.region + shopDetail.address);
		}
		if (StringUtils.isNotEmpty(shopDetail.foundDate)) {
			foundDateText.setText(shopDetail.foundDate);
		}
		if (StringUtils.isNotEmpty(shopDetail.legalPerson)) {
			legalRepresentativeText.setText(shopDetail.legalPerson);
		}
		if (StringUtils.isNotEmpty(shopDetail.examinationTime)) {
			examinationTimeText.setText(shopDetail.examinationTime);
		} else {
			// The no_inspection_time text fills in when no examination time is given.
			examinationTimeText.setText(R.string.no_inspection_time);
		}
		if (StringUtils.isNotEmpty(shopDetail.businessType)) {
			businessTypeText.setText(shopDetail.businessType);
		}

		if (StringUtils.isNotEmpty(shopDetail.contacts)) {
			contactsText.setText(shopDetail.contacts);
		}

		// The phone and mobile rows stay visible only when their value contains a digit, so a row
		// with no digits is never offered for dialing.
		if (StringUtils.isNotEmpty(shopDetail.phone) && StringUtils.isContainNumber(shopDetail.phone)) {
			phoneText.setText(shopDetail.phone);
		} else {
			phoneLayout.setVisibility(View.GONE);
		}
		if (StringUtils.isNotEmpty(shopDetail.mobile) && StringUtils.isContainNumber(shopDetail.mobile)) {
			mobileText.setText(shopDetail.mobile);
		} else {
			mobileLayout.setVisibility(View.GONE);
		}
		// With no website the whole row is hidden; goWeb checks the website again before opening
		// it.
		if (StringUtils.isNotEmpty(shopDetail.website)) {
			websiteText.setText(shopDetail.website);
		} else {
			homeLayout.setVisibility(View.GONE);
		}

		// Closing the dialog here ends the success path started in loadShopDetail.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	
	// 显示店铺故事
	protected void showStories() {
		// Hides the empty-state block whenever there are stories to show.
		noDataRootLayout.setVisibility(View.GONE);
		// The adapter is created once over storyList. Later loads only notify it, because it
		// already holds the same list.
		if (adapter == null) {
			adapter = new StoryAdapter(this, storyList);
			storyListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// The click listener is set again on every call. It reads the clicked story from storyList
		// and passes languageId so the detail queries the same data source.
		storyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShopMessageActivity.this,ShopStoryDetailActivity.class);
				intent.putExtra("tbDynamicId", storyList.get(position).tbDynamicId);
                intent.putExtra("languageID", languageId);
				// Started for a result so that coming back triggers onActivityResult and a reload.
				startActivityForResult(intent, requestCode);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's up arrow closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 拨打电话
	 */
	public void telePhonelick(View v) {
		// Dials whatever the phone row shows. ACTION_DIAL opens the dialer with the number filled
		// in and does not place the call itself.
		String phoneStr = phoneText.getText().toString();
		if (StringUtils.isNotEmpty(phoneStr)) {
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + phoneStr));
			startActivity(intent);
		}
	}

	/**
	 * 拨打电话
	 */
	public void mobilePhonelick(View v) {
		// Same as telePhonelick, for the mobile row.
		String phoneStr = mobileText.getText().toString();
		if (StringUtils.isNotEmpty(phoneStr)) {
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + phoneStr));
			startActivity(intent);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from the story detail resets paging. The list is cleared and the adapter
        // notified before loadStories asks for page 1 again, so old and new stories do not mix.
        if (requestCode == this.requestCode) {
            storyList.clear();
            pageNumber = 1;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadStories();
        }
    }

	/**
	 * 跳转网页
	 */
	public void goWeb(View v) {
		// Opens the website only once the detail has loaded and has one; WebActivity receives it
		// under the "url" extra.
		if (shopDetail != null && StringUtils.isNotEmpty(shopDetail.website)) {
			Intent intent = new Intent(this,WebActivity.class);
			intent.putExtra("url", shopDetail.website);
			startActivity(intent);
		}
	}

}
