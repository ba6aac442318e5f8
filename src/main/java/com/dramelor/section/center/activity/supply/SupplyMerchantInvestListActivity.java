package com.dramelor.section.center.activity.supply;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.section.center.adapter.MerchantInvestAdapter;
import com.dramelor.section.center.model.MerchantInvestItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招商加盟列表（某一状态）：与供应商品列表相同，行是 MerchantInvestItem，接口是 mjb（classifyType 2）
 */
public class SupplyMerchantInvestListActivity extends BaseAppCompatActivity implements
		View.OnClickListener {

	@ViewInject(viewId = R.id.common_toolbar)
	Toolbar toolbar;

	@ViewInject(viewId = R.id.lv_pro_info)
	ListView listView;

	@ViewInject(viewId = R.id.tv_select_all)
	TextView selectAllView;

	@ViewInject(viewId = R.id.tv_close)
	TextView actionView;

	@ViewInject(viewId = R.id.tv_built)
	TextView builtView;

	@ViewInject(viewId = R.id.rl_pop_gy)
	LinearLayout popLayout;

	@ViewInject(viewId = R.id.close_iv)
	ImageView closeImage;

	int type;

	private String storeId;

	String language;

	ProgressDialog progressDialog;

	private int page = 1;

	private int pageSize = 10;

	private boolean loadingOffers = false;

	private List<MerchantInvestItem> items = new ArrayList<MerchantInvestItem>();

	private MerchantInvestAdapter adapter;

	boolean allSelected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_productlist_activity);
		InjectUtil.injectView(this);

		Intent intent = getIntent();
		type = intent.getIntExtra("key", 0);
		language = intent.getStringExtra("language");
		toolbar.setTitle(intent.getStringExtra("title"));
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		popLayout.setVisibility(View.GONE);
		selectAllView.setOnClickListener(this);
		actionView.setOnClickListener(this);
		builtView.setOnClickListener(this);
		closeImage.setOnClickListener(this);

		loadStoreId();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (StringUtils.isEmpty(storeId)) {
						loadStoreId();
					} else {
						loadOffers();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 状态：1001→5, 1002→9, 1003→10, 1004→2, 1005→8, 1006→6, 1007→7, 1008→4
	 */
	private int statusOf(int key) {
		switch (key) {
		case SupplyMerchantInvestManagerActivity.KEY_ON_PUBLISH: return 5;
		case SupplyMerchantInvestManagerActivity.KEY_RESERVED: return 9;
		case SupplyMerchantInvestManagerActivity.KEY_UNPASS_CHECK: return 10;
		case SupplyMerchantInvestManagerActivity.KEY_CHECKING: return 2;
		case SupplyMerchantInvestManagerActivity.KEY_EXPIRED: return 8;
		case SupplyMerchantInvestManagerActivity.KEY_CLOSED: return 6;
		case SupplyMerchantInvestManagerActivity.KEY_FORCED_CLOSED: return 7;
		default: return 4;
		}
	}

	public void loadStoreId() {
		progressDialog = DialogUtils.showProgressDialog(this, true, false);
		String params = NetJson.getInstance().start()
				.add("tbMemberId", LocaleManager.user.getMemberId())
				.add("languageId", language).end();
		Net.get(new NetGetRequest(ServerUrls.storeLanguageUrl, params),
				new NetCallback() {

					@Override
					public void onResult(String res) {
						try {
							JSONObject json = JSONObjectInstrumentation.init(res);
							JSONArray arr = json.getJSONArray("ret");
							if (json.getString("code").equals("000000") && arr.length() > 0) {
								storeId = arr.getJSONObject(0).getString("tbStoreId");
								loadOffers();
							} else {
								onFailure(new HttpException(), "");
							}
						} catch (Exception e) {
							onFailure(new HttpException(), "");
						}
					}

					@Override
					public void onFailure(HttpException he, String msg) {
						ToastUtils.showMyToast(SupplyMerchantInvestListActivity.this, R.string.load_fail);
						DialogUtils.dismissProgressDialog(progressDialog);
					}
				});
	}

	public void loadOffers() {
		if (loadingOffers) {
			return;
		}
		loadingOffers = true;
		// 已发布的可关闭，其余状态删除；进行中的可去建档
		actionView.setText(type == SupplyMerchantInvestManagerActivity.KEY_ON_PUBLISH ? R.string.close : R.string.delete);
		if (type == SupplyMerchantInvestManagerActivity.KEY_ON_BUILT) {
			builtView.setVisibility(View.VISIBLE);
		}
		String params = NetJson.getInstance().start().add("pn", page).add("ps", pageSize)
				.add("status", statusOf(type)).add("dataSourceId", language).add("shopId", storeId)
				.add("createPerson", LocaleManager.user.userName).add("classifyType", 2).end();
		Net.get(new NetGetRequest(ServerUrls.mjbQueryPageShopAltUrl, params), new NetCallback() {

			@Override
			public void onResult(String res) {
				loadingOffers = false;
				DialogUtils.dismissProgressDialog(progressDialog);
				try {
					List<MerchantInvestItem> offers = ResponseParser.parseOffers(res);
					if (offers == null || offers.size() <= 0) {
						onFailure(new HttpException(""), "");
						return;
					}
					page += 1;
					items.addAll(offers);
					if (adapter == null) {
						adapter = new MerchantInvestAdapter(SupplyMerchantInvestListActivity.this, type, items,
								new MerchantInvestAdapter.OnMerchantInvestCheckListener() {

									@Override
									public void onItemChecked(int position, boolean isChecked) {
										items.get(position).setChecked(isChecked);
										popLayout.setVisibility(View.VISIBLE);
									}
								});
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					onFailure(new HttpException(""), e.toString());
				}
			}

			@Override
			public void onFailure(HttpException he, String error) {
				if (items.size() > 5)
					ToastUtils.showMyToast(SupplyMerchantInvestListActivity.this, R.string.msg_last);
				else if (items.size() == 0)
					ToastUtils.showMyToast(SupplyMerchantInvestListActivity.this, R.string.no_data);
				loadingOffers = false;
				DialogUtils.dismissProgressDialog(progressDialog);
			}
		});
	}

	private List<MerchantInvestItem> checkedItems() {
		List<MerchantInvestItem> checked = new ArrayList<MerchantInvestItem>();
		for (MerchantInvestItem item : items) {
			if (item.isChecked()) {
				checked.add(item);
			}
		}
		return checked;
	}

	/**
	 * 关闭(mjbSoldOutUrl)、删除(mjbDeleteUrl)或去建档(mjbAddedUrl)已选的招商信息
	 */
	public void submit(final String url, final List<MerchantInvestItem> selected) {
		progressDialog = DialogUtils.showProgressDialog(this, true, false);
		NetJson json = NetJson.getInstance().start();
		if (url.equals(ServerUrls.mjbAddedUrl)) {
			json.add("id", selected.get(0).getId());
		} else {
			JSONArray ids = new JSONArray();
			for (MerchantInvestItem item : selected) {
				ids.put(Long.parseLong(item.getId()));
			}
			json.add("ids", ids);
		}
		String params = json.add("createPerson", LocaleManager.user.userName)
				.add("dataSourceId", language).add("shopId", storeId).add("classifyType", 2).end();
		Net.get(new NetGetRequest(url, params), new NetCallback() {

			@Override
			public void onResult(String res) {
				try {
					JSONObject json = JSONObjectInstrumentation.init(res);
					if (json.getString("code").equals("000000")) {
						items.clear();
						page = 1;
						adapter.notifyDataSetChanged();
						setResult(RESULT_OK);
						ToastUtils.showMyToast(SupplyMerchantInvestListActivity.this,
								url.equals(ServerUrls.mjbAddedUrl) ? R.string.load_success : R.string.del_sucess);
						DialogUtils.dismissProgressDialog(progressDialog);
						loadOffers();
					} else {
						onFailure(new HttpException(""), "");
					}
				} catch (Exception e) {
					onFailure(new HttpException(""), "");
				}
			}

			@Override
			public void onFailure(HttpException he, String msg) {
				ToastUtils.showMyToast(SupplyMerchantInvestListActivity.this,
						url.equals(ServerUrls.mjbAddedUrl) ? R.string.load_fail : R.string.del_fail);
				DialogUtils.dismissProgressDialog(progressDialog);
			}
		});
	}

	private void checkAll(boolean checked) {
		for (MerchantInvestItem item : items) {
			item.setChecked(checked);
		}
		selectAllView.setText(checked ? R.string.select_cancel : R.string.select_all);
		allSelected = !checked;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		final List<MerchantInvestItem> selected = checkedItems();
		switch (v.getId()) {
		case R.id.tv_built:
			if (selected.size() == 0) {
				ToastUtils.showMyToast(this, R.string.onbuilt_nocheck);
			} else if (selected.size() != 1) {
				ToastUtils.showMyToast(this, R.string.onbuilt_error);
			} else if (StringUtils.isNotEmpty(selected.get(0).getId())) {
				submit(ServerUrls.mjbAddedUrl, selected);
			}
			break;
		case R.id.tv_select_all:
			if (items.size() > 0) {
				checkAll(allSelected);
			}
			break;
		case R.id.tv_close:
			if (selected.size() == 0) {
				ToastUtils.showMyToast(this, R.string.please_select);
				break;
			}
			DialogUtils.showSimpleAlterDialog(this,
					getResources().getString(R.string.tip),
					getResources().getString(type == SupplyMerchantInvestManagerActivity.KEY_ON_PUBLISH ? R.string.confirm_close : R.string.confirm_delete),
					getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							submit(type == SupplyMerchantInvestManagerActivity.KEY_ON_PUBLISH ? ServerUrls.mjbSoldOutUrl : ServerUrls.mjbDeleteUrl, selected);
						}
					});
			break;
		case R.id.close_iv:
			checkAll(false);
			popLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_OK);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
