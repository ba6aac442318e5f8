/*
 * Shows a paged list of one store's supply products, filtered by a status chosen from the "key"
 * intent extra, and lets the user close, delete or build checked items. initView reads the extras
 * and calls loadStoreId, which looks up the store for the member and language and then calls
 * loadProducts. loadProducts appends each non-empty page to items and advances page, and scrolling
 * to the last row asks for the next page. Check state lives on each SupplyProductItem. After a
 * successful close, delete or build, deleteSelected and removeItem clear items, reset page to 1
 * and reload. The callbacks and click handlers share page, loading, storeId, items and
 * progressDialog.
 */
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
import com.dramelor.section.center.adapter.ProductAdapter;
import com.dramelor.section.center.model.SupplyProductItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供应商品列表
 */
public class SupplyProductListActivity extends BaseAppCompatActivity implements
		View.OnClickListener {

	/**
	 * These view fields are filled by InjectUtil.injectView from their viewId, so they stay null
	 * until initView has run it.
	 */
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

	/**
	 * Request kind from the "key" extra, defaulting to 0; it is compared with
	 * SupplyProductManagerMentActivity constants to pick the status filter, the action label and
	 * whether builtView shows.
	 */
	int type;

	/**
	 * Set from "tbStoreId" of the first store in the lookup reply; while it is empty, reaching the
	 * list end retries the lookup instead of querying products.
	 */
	private String storeId;
	
	/**
	 * Sent as "languageId" in the store lookup and as "dataSourceId" in every product, delete and
	 * build request.
	 */
	String language;
	
	String title;

	Intent intent;

	ProgressDialog progressDialog;

	/**
	 * Next page number, sent as "pn". It starts at 1 and rises only after a non-empty page
	 * arrives, so after two successful loads it is 3; it is reset to 1 before each reload.
	 */
	private int page = 1;

	private int pageSize = 10;

	/**
	 * Set true just before a product request and false in both of its callbacks; the scroll
	 * listener skips loadProducts while it is true.
	 */
	private boolean loading = false;

	/**
	 * All products loaded so far, across pages; the adapter is built over this same list and its
	 * item positions index into it.
	 */
	private List<SupplyProductItem> items = new ArrayList<SupplyProductItem>();

	/**
	 * Reused on each build click to hold the items that are checked at that moment.
	 */
	private List<SupplyProductItem> builtItems;

	private ProductAdapter adapter;

	/**
	 * True means the next select-all click checks every item; it flips only when items is
	 * non-empty.
	 */
	boolean allSelected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_productlist_activity);

		initView();

	}

	public void initView() {
		InjectUtil.injectView(this);

		intent = getIntent();
		type = intent.getIntExtra("key", 0);
		language=intent.getStringExtra("language");
		title=intent.getStringExtra("title");
		
		toolbar.setTitle(title);

		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// The action bar stays hidden until an item's check changes and is hidden again by
		// closeImage.
		popLayout.setVisibility(View.GONE);

		selectAllView.setOnClickListener(this);
		actionView.setOnClickListener(this);
		builtView.setOnClickListener(this);
		closeImage.setOnClickListener(this);
		
		// Starts the first load; a successful lookup goes straight on to loadProducts.
		loadStoreId();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// The last row is on screen when its position equals count - 1; with 10 rows,
					// a last visible position of 9 triggers the next load.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (StringUtils.isEmpty(storeId)) {
							loadStoreId();
						} else if (!loading) {
							loadProducts(storeId);
						}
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
	 * All eight builders differ only in the status value; each reads page and pageSize when
	 * called, so on the third page with size 10 this gives pn 3, ps 10, status 5.
	 */
	public String buildStatus5Params(String dataSourceId,String shopId){
		return NetJson.getInstance().start().add("pn", page).add("ps", pageSize)
				.add("status", 5).add("dataSourceId", dataSourceId).add("shopId", shopId).end();
	}
	
	public String buildStatus9Params(String dataSourceId,String shopId){
		return NetJson.getInstance().start().add("pn", page).add("ps", pageSize)
				.add("status", 9).add("dataSourceId", dataSourceId).add("shopId", shopId).end();
	}
	
	public String buildStatus10Params(String dataSourceId,String shopId){
		return NetJson.getInstance().start().add("pn", page).add("ps", pageSize)
				.add("status", 10).add("dataSourceId", dataSourceId).add("shopId", shopId).end();
	}
	
	public String buildStatus2Params(String dataSourceId,String shopId){
		return NetJson.getInstance().start().add("pn", page).add("ps", pageSize)
				.add("status", 2).add("dataSourceId", dataSourceId).add("shopId", shopId).end();
	}
	
	public String buildStatus8Params(String dataSourceId,String shopId){
		return NetJson.getInstance().start().add("pn", page).add("ps", pageSize)
				.add("status", 8).add("dataSourceId", dataSourceId).add("shopId", shopId).end();
	}
	
	public String buildStatus6Params(String dataSourceId,String shopId){
		return NetJson.getInstance().start().add("pn", page).add("ps", pageSize)
				.add("status", 6).add("dataSourceId", dataSourceId).add("shopId", shopId).end();
	}
	
	public String buildStatus7Params(String dataSourceId,String shopId){
		return NetJson.getInstance().start().add("pn", page).add("ps", pageSize)
				.add("status", 7).add("dataSourceId", dataSourceId).add("shopId", shopId).end();
	}
	
	public String buildStatus4Params(String dataSourceId,String shopId){
		return NetJson.getInstance().start().add("pn", page).add("ps", pageSize)
				.add("status", 4).add("dataSourceId", dataSourceId).add("shopId", shopId).end();
	}

	/**
	 * Shows the progress dialog that loadProducts or this method's onFailure dismisses, then
	 * queries storeLanguageUrl with the member id and language.
	 */
	public void loadStoreId() {
		progressDialog = DialogUtils
				.showProgressDialog(this, true, false);
		String params = NetJson.getInstance().start()
				.add("tbMemberId", LocaleManager.user.getMemberId())
				.add("languageId", language).end();
		Net.get(new NetGetRequest(ServerUrls.storeLanguageUrl, params),
				new NetCallback() {

					@Override
					public void onResult(String res) {
						try {
							JSONObject json = JSONObjectInstrumentation.init(res);
							// "000000" marks success; any other code, an empty "ret" array or a
							// parse exception goes to onFailure, which shows load_fail and
							// dismisses the dialog.
							if (json.getString("code").equals("000000")) {
								JSONArray arr = json.getJSONArray("ret");
								if (arr.length() > 0) {
									JSONObject obj = arr.getJSONObject(0);
									// Only the first store in "ret" is used; its id is kept for
									// later scroll loads and passed to this first product request.
									String shopId = obj.getString("tbStoreId");
									storeId=obj.getString("tbStoreId");
									loadProducts(shopId);

								} else {
									onFailure(new HttpException(), "");
								}
							} else {
								onFailure(new HttpException(), "");
							}
						} catch (Exception e) {
							onFailure(new HttpException(), "");
						}
					}

					@Override
					public void onFailure(HttpException he, String arg1) {
						ToastUtils.showMyToast(SupplyProductListActivity.this,
								R.string.load_fail);
						DialogUtils
								.dismissProgressDialog(SupplyProductListActivity.this.progressDialog);
					}
				});

	}

	public void loadProducts(String shopId) {
		// The label defaults to delete and only the on-publish type switches it to close; the
		// confirm dialog later picks its URL by comparing this text.
		actionView.setText(R.string.delete);
		NetGetRequest req = null;
		// Status by type: ON_PUBLISH 5, RESERVED 9, UNPASS_CHECK 10, CHECKING 2, EXPIRED 8, CLOSED
		// 6, ENFORCE_CLOSED 7, WAIT 4.
		if (type == SupplyProductManagerMentActivity.REQUEST_ON_PUBLISH) {
			req = new NetGetRequest(ServerUrls.goodsQueryPageShopAltUrl,
					buildStatus5Params(language, shopId));
			actionView.setText(R.string.close);
		}
		else if (type == SupplyProductManagerMentActivity.REQUEST_RESERVED) {
			req = new NetGetRequest(ServerUrls.goodsQueryPageShopAltUrl,
					buildStatus9Params(language, shopId));

		}
		else if (type == SupplyProductManagerMentActivity.REQUEST_UNPASS_CHECK) {
			req = new NetGetRequest(ServerUrls.goodsQueryPageShopAltUrl,
					buildStatus10Params(language, shopId));
		}
		else if (type == SupplyProductManagerMentActivity.REQUEST_CHECKING) {
			req = new NetGetRequest(ServerUrls.goodsQueryPageShopAltUrl,
					buildStatus2Params(language, shopId));
		}
		else if (type == SupplyProductManagerMentActivity.REQUEST_EXPIRED) {
			req = new NetGetRequest(ServerUrls.goodsQueryPageShopAltUrl,
					buildStatus8Params(language, shopId));
		}
		else if (type == SupplyProductManagerMentActivity.REQUEST_CLOSED) {
			req = new NetGetRequest(ServerUrls.goodsQueryPageShopAltUrl,
					buildStatus6Params(language, shopId));
		}
		else if (type == SupplyProductManagerMentActivity.REQUEST_ENFORCE_CLOSED) {
			req = new NetGetRequest(ServerUrls.goodsQueryPageShopAltUrl,
					buildStatus7Params(language, shopId));
		}
		else if (type == SupplyProductManagerMentActivity.REQUEST_WAIT) {
			req = new NetGetRequest(ServerUrls.goodsQueryPageShopAltUrl,
					buildStatus4Params(language, shopId));
			// The build action is offered only for the WAIT type.
			builtView.setVisibility(View.VISIBLE);
		}
		
		loading = true;
		Net.get(req, new NetCallback() {

			@Override
			public void onResult(String res) {
				loading = false;
				// The dialog is dismissed on every reply path, whether data, error code or parse
				// failure.
				DialogUtils.dismissProgressDialog(progressDialog);
				try {
					JSONObject json = JSONObjectInstrumentation.init(res);
					if (json.getString("code").equals("000000")) {

						List<SupplyProductItem> products = ResponseParser
								.parseTopics(res);
						// A null or empty page is handled like an error, and page is not advanced,
						// so the next scroll to the end asks for the same page again.
						if (products == null || products.size() <= 0) {
							onFailure(new HttpException(""), "");
						} else {
							page += 1;
							items.addAll(products);
							// The first page with data creates the adapter with a check listener;
							// later pages hand it the same list and refresh it.
							if (adapter == null) {
								adapter = new ProductAdapter(SupplyProductListActivity.this, type, items,
										new ProductAdapter.OnProductCheckListener() {

									@Override
									public void onItemChecked(
											int position, boolean isChecked) {
										// The check state lives in the SupplyProductItem itself, so later
										// selection loops read items rather than the adapter.
										items.get(position).setChecked(isChecked);
										// Any check change, including an uncheck, shows the action
										// bar.
										popLayout.setVisibility(View.VISIBLE);
									}
								});
								listView.setAdapter(adapter);
							} else {
								adapter.setItems(items);
								adapter.notifyDataSetChanged();
							}
							DialogUtils.dismissProgressDialog(progressDialog);
						}
					} else {
						onFailure(new HttpException(""), "");
					}
				} catch (Exception e) {
					onFailure(new HttpException(""), e.toString());
				}
			}

			@Override
			public void onFailure(HttpException he, String error) {
				loading = false;
				// The toast depends on what is already loaded: more than 5 items gives msg_last
				// and none gives no_data; with 1 to 5 items, for example 3 items and an empty
				// second page, no toast is shown.
				if (items.size() > 5)
					ToastUtils.showMyToast(SupplyProductListActivity.this,
							R.string.msg_last);
				else if (items.size() == 0)
					ToastUtils.showMyToast(SupplyProductListActivity.this,
							R.string.no_data);
				DialogUtils.dismissProgressDialog(progressDialog);
			}
		});
	}

	/**
	 * 关闭或者删除已选商品
	 */
	public void deleteSelected(String url) {

		progressDialog = DialogUtils
				.showProgressDialog(this, true, false);

		// Collects the ids of every checked item across all loaded pages.
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isChecked() == true) {
				// The getId() value is sent in "ids" and must parse as a long, or
				// Long.parseLong throws.
				jsonArray.put(Long.parseLong(items.get(i).getId()));
			}
		}

		// When nothing is checked, no request is sent and only the dialog is dismissed.
		if (jsonArray.length() > 0) {
			String params = NetJson.getInstance().start()
					.add("ids", jsonArray)
					.add("createPerson", LocaleManager.user.getMemberId())
					.add("dataSourceId", language)
					.add("shopId", storeId).end();

			NetGetRequest req = new NetGetRequest(url, params);
			Net.get(req, new NetCallback() {

				@Override
				public void onResult(String res) {
					try {
						JSONObject json = JSONObjectInstrumentation.init(res);
						if (json.getString("code").equals("000000")) {
							// Server pages shift after removal, so the list is reloaded from the
							// first page.
							items.clear();
							page = 1;
							adapter.notifyDataSetChanged();
							// -1 is the value of Activity.RESULT_OK, so the caller learns the list
							// changed.
							setResult(-1);
							ToastUtils.showMyToast(SupplyProductListActivity.this,
									R.string.del_sucess);
							DialogUtils
									.dismissProgressDialog(progressDialog);
							loadProducts(storeId);
						} else {
							onFailure(new HttpException(""), "");
						}
					} catch (Exception e) {
						onFailure(new HttpException(""), "");
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ToastUtils.showMyToast(SupplyProductListActivity.this,
							R.string.del_fail);
					DialogUtils.dismissProgressDialog(progressDialog);
				}
			});
		} else {
			DialogUtils.dismissProgressDialog(progressDialog);
		}
	}
	
	/**
	 * 去建档
	 */
	public void removeItem(final SupplyProductItem item) {

		// The dialog is dismissed in both callbacks; on success the list reloads from page 1.
		progressDialog = DialogUtils
				.showProgressDialog(this, true, false);
		// Sends the single item's getId() value as "id" to goodsAddedUrl; only a "000000" reply
		// reloads the list from the first page, without the item.
		String params = NetJson.getInstance().start()
				.add("id", item.getId())
				.add("createPerson", LocaleManager.user.getMemberId())
				.add("dataSourceId", language)
				.add("shopId", storeId).end();

		NetGetRequest req = new NetGetRequest(ServerUrls.goodsAddedUrl, params);
		Net.get(req, new NetCallback() {

			@Override
			public void onResult(String res) {
				try {
					JSONObject json = JSONObjectInstrumentation.init(res);
					if (json.getString("code").equals("000000")) {
						// Unlike deleteSelected, success here clears and reloads without calling
						// setResult.
						items.clear();
						page = 1;
						adapter.notifyDataSetChanged();
						ToastUtils.showMyToast(SupplyProductListActivity.this,
								R.string.load_success);
						DialogUtils
								.dismissProgressDialog(progressDialog);
						loadProducts(storeId);
					} else {
						onFailure(new HttpException(""), "");
					}
				} catch (Exception e) {
					onFailure(new HttpException(""), "");
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showMyToast(SupplyProductListActivity.this,
						R.string.load_fail);
				DialogUtils.dismissProgressDialog(progressDialog);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Counted only in the tv_close branch.
		int checkedCount = 0;
		switch (v.getId()) {
		case R.id.tv_built:
			// Created on first use and cleared afterwards, so each click reflects only the current
			// checks.
			if (builtItems == null) {
				builtItems = new ArrayList<SupplyProductItem>();
			}else{
				builtItems.clear();
			}
			for(SupplyProductItem item:items){
				if(item.isChecked() == true){
					builtItems.add(item);
				}
			}
			// Exactly one checked item is required: two or more show onbuilt_error and none shows
			// onbuilt_nocheck.
			if(builtItems.size() > 1){
				ToastUtils.showMyToast(this,R.string.onbuilt_error); 
			}else if(builtItems.size() == 0){
				ToastUtils.showMyToast(this,R.string.onbuilt_nocheck); 
			}else{
				// An item whose getId() value is empty is skipped without feedback.
				if(StringUtils.isNotEmpty(builtItems.get(0).getId())){
					removeItem(builtItems.get(0));
				}
			}
			
			break;
		case R.id.tv_select_all:
			// Toggles between checking and unchecking all items and swaps the label between
			// select_cancel and select_all; with no items nothing changes, not even allSelected.
			if (allSelected == true) {
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						items.get(i).setChecked(true);
					}
					selectAllView.setText(R.string.select_cancel);
					adapter.notifyDataSetChanged();
					allSelected = false;
				}
			} else {
				if (items != null && items.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						items.get(i).setChecked(false);
					}
					selectAllView.setText(R.string.select_all);
					adapter.notifyDataSetChanged();
					allSelected = true;
				}
			}

			break;

		case R.id.tv_close:
			String message;
			int i;
			// The prompt text follows type, while the request URL is chosen later from the action
			// label.
			if (type == SupplyProductManagerMentActivity.REQUEST_ON_PUBLISH)
				message = this.getResources().getString(R.string.confirm_close);
			else
				message = this.getResources().getString(R.string.confirm_delete);
			for (i = 0; i < items.size(); i++) {
				if (items.get(i).isChecked() == true) {
					checkedCount++;
				}
			}
			// The confirm dialog appears only when at least one item is checked; with 0 the
			// please_select toast is shown instead.
			if (checkedCount > 0) {
				DialogUtils.showSimpleAlterDialog(
						this,
						getResources().getString(R.string.tip),
						message,
						getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The current label is compared with the localized strings: close
								// sends the items to goodsSoldOutUrl and delete sends them to
								// goodsDeleteUrl.
								if (actionView
										.getText()
										.equals(getResources().getString(
												R.string.close))) {
									deleteSelected(ServerUrls.goodsSoldOutUrl);
								}
								if (actionView
										.getText()
										.equals(getResources().getString(
												R.string.delete))) {
									deleteSelected(ServerUrls.goodsDeleteUrl);
								}
							}
						});
			} else
				ToastUtils.showMyToast(this, R.string.please_select);

			break;
		case R.id.close_iv:
			// Unchecks everything and resets the select-all state; the bar is hidden even when the
			// list is empty.
			if (items != null && items.size() > 0) {
				for (int j = 0; j < items.size(); j++) {
					items.get(j).setChecked(false);
				}
				selectAllView.setText(R.string.select_all);
				adapter.notifyDataSetChanged();
				allSelected = true;
			}
			popLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation also returns -1, the same result deleteSelected sets after a
			// successful change.
			this.setResult(-1);
			finish();
			retValue = true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}
}
