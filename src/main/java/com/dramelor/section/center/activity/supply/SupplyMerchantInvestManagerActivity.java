/*
 * Shows how many of the signed-in user's merchant investment entries sit in each status, and lets
 * the user open a list for any status that has entries. Loading runs as two chained GET requests:
 * requestStoreInfo looks up the store and its language by member id, then loadInvestCounts fetches
 * the per-status counts and fills the seven labels and their count fields. The progressDialog
 * field is opened by the first request and dismissed by whichever step ends the chain. Tapping a
 * label opens SupplyMerchantInvestListActivity for a result, and any RESULT_OK return restarts the
 * whole chain.
 */
package com.dramelor.section.center.activity.supply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招商加盟管理：按状态显示数量
 */
public class SupplyMerchantInvestManagerActivity extends BaseAppCompatActivity implements View.OnClickListener {

	/**
	 * Status keys sent as the "key" extra to the list screen so it knows which status to show;
	 * each case in onClick sends its own key.
	 */
	public static final int KEY_ON_PUBLISH = 1001; // 已发布

	public static final int KEY_RESERVED = 1002;

	public static final int KEY_UNPASS_CHECK = 1003; // 未通过审核

	public static final int KEY_CHECKING = 1004; // 审核中

	public static final int KEY_EXPIRED = 1005; // 已过期

	public static final int KEY_CLOSED = 1006; // 已关闭

	public static final int KEY_FORCED_CLOSED = 1007; // 被强制关闭

	public static final int KEY_ON_BUILT = 1008; // 进行中


	/**
	 * Filled from the layout by InjectUtil.injectView in initView, so none of the view fields may
	 * be touched before that call.
	 */
	@ViewInject(viewId = R.id.common_toolbar)
	Toolbar toolbar;
	@ViewInject(viewId = R.id.posted_in_buy)
	TextView onPublishText; //已展示
	@ViewInject(viewId = R.id.unpass_check_join)
	TextView unpassCheckText; //未通过审核
	@ViewInject(viewId = R.id.checking_join)
	TextView checkingText; //审核中
	@ViewInject(viewId = R.id.expired_buy)
	TextView expiredText; //已过期
	@ViewInject(viewId = R.id.closed_buy)
	TextView closedText; //已关闭
	@ViewInject(viewId = R.id.forced_closed_buy)
	TextView forcedClosedText; //被强制关闭
	@ViewInject(viewId = R.id.onbilut_buy)
	TextView onBuiltText; //进行中


	/**
	 * Both onFailure callbacks hide this layout and reveal noDataLayout in its place.
	 */
	@ViewInject(viewId = R.id.data_ll)
	LinearLayout dataLayout; //数据布局
	@ViewInject(viewId = R.id.noDataRootRL)
	RelativeLayout noDataLayout; //无数据布局


	public PopupWindow popupWindow;
	/**
	 * Created in requestStoreInfo and shared by both request callbacks; whichever path ends the
	 * load dismisses it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Read once when the activity is built, so the same language goes into the store lookup and
	 * every list intent for the life of this screen.
	 */
	private String languageId = LocaleManager.getLanguage();


	/**
	 * Counts from the latest count response; onClick opens a list only when the matching count is
	 * above zero, and shows a no-data toast otherwise.
	 */
	private int onPublishCount = 0; // 已发布
	private int reservedCount = 0;
	private int unpassCheckCount = 0; // 未通过审核
	private int checkingCount = 0; //审核中
	private int expiredCount = 0; //已过期
	private int closedCount = 0; //已关闭
	private int forcedClosedCount = 0; //被强制关闭
	private int onBuiltCount = 0; //进行中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.center_releasing_seekbuy_list);
		initView();
	}


	private void initView() {
		InjectUtil.injectView(this);
		toolbar.setTitle(R.string.merchant_merchants_affiliate_manage);
		setSupportActionBar(toolbar);
		// The up arrow is enabled only when an action bar exists; its tap reaches
		// onOptionsItemSelected as android.R.id.home.
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		// Labels read zero at once so the screen is not blank while the two network calls run.
		showZeroCounts();
		requestStoreInfo();
	}

	//先显示为0的情况
	private void showZeroCounts() {

		// Only the label texts are reset here; the count fields and click listeners are left as
		// they are.
		onPublishText.setText(StringUtils.setRed(this, R.string.supply_onpublish_join_msg, "0"));
		unpassCheckText.setText(StringUtils.setRed(this, R.string.supply_unpass_check_join, "0"));
		checkingText.setText(StringUtils.setRed(this, R.string.supply_checking_join, "0"));
		expiredText.setText(StringUtils.setRed(this, R.string.supply_expired_join_msg, "0"));
		closedText.setText(StringUtils.setRed(this, R.string.supply_close_join_msg, "0"));
		forcedClosedText.setText(StringUtils.setRed(this, R.string.supply_enforce_close_join_msg, "0"));
		onBuiltText.setText(StringUtils.setRed(this, R.string.onbuilt_buy_msg, "0"));
	}


	public void requestStoreInfo() {
		// On success this dialog stays open after the store lookup and is closed by
		// loadInvestCounts, so the dialog outlives this callback.
		progressDialog = DialogUtils.showProgressDialog(this);
		// The query uses LocaleManager.user, so a signed-in user must be set before this screen
		// opens.
		String params = NetJson.getInstance().start()
				.add("tbMemberId", LocaleManager.user.getMemberId())
				.add("languageId", languageId)
				.end();
		Net.get(new NetGetRequest(ServerUrls.storeLanguageUrl, params), new NetCallback() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject json = JSONObjectInstrumentation.init(result);
					String ret_code = json.getString("code");
					// "000000" marks success; any other code, or an empty "ret", only closes the
					// dialog and leaves the zero labels showing, without switching to the no-data
					// layout.
					if (ret_code.equals("000000")) {
						JSONArray array = json.getJSONArray("ret");
						if (array.length() > 0) {
							// Only the first store in "ret" is used; its languageId becomes
							// dataSourceId for the count query and may differ from this screen's
							// languageId field.
							JSONObject obj = array.getJSONObject(0);
							String dataSourceId = obj.getString("languageId");
							String shopId = obj.getString("tbStoreId");
							// Both values must be non-empty to go on; otherwise the load stops
							// quietly with every label at zero.
							if (StringUtils.isNotEmpty(dataSourceId) && StringUtils.isNotEmpty(shopId)) {
								loadInvestCounts(dataSourceId, shopId); //招商
							} else {
								DialogUtils.dismissProgressDialog(progressDialog);
							}
						} else {
							DialogUtils.dismissProgressDialog(progressDialog);
						}
					} else {
						DialogUtils.dismissProgressDialog(progressDialog);
					}
				} catch (Exception e) {
					// A parse error, such as a missing key or a body that is not JSON, goes
					// through this callback's own onFailure, so the dialog closes and the no-data
					// layout appears.
					onFailure(new HttpException(), "");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				DialogUtils.dismissProgressDialog(progressDialog);
				noDataLayout.setVisibility(View.VISIBLE);
				dataLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Second step of the load, called from requestStoreInfo with the store's language and id; it
	 * expects progressDialog to be open already. Besides those, the query sends a fixed
	 * classifyType of "2" and the user's name as createPerson.
	 */
	public void loadInvestCounts(String dataSourceId, String shopId) {
		String params = NetJson.getInstance().start()
				.add("classifyType", "2")
				.add("dataSourceId", dataSourceId)
				.add("shopId", shopId)
				.add("createPerson", LocaleManager.user.userName)
				.end();
		Net.get(new NetGetRequest(ServerUrls.mjbQueryCountListUrl, params), new NetCallback() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject json = JSONObjectInstrumentation.init(result);
					String returnCode = json.getString("code");
					if (returnCode.equals("000000")) {
						JSONArray retArray = json.getJSONArray("ret");
						// Here an empty "ret" counts as a failure and shows the no-data layout,
						// unlike the same case in requestStoreInfo.
						if (retArray.length() > 0) {
							// All counts and labels are reset to zero first, so a status missing
							// from the new response shows zero.
							showZeroCounts();
							onPublishCount = unpassCheckCount = checkingCount = expiredCount = closedCount = forcedClosedCount = onBuiltCount = 0;
							for (int i = 0; i < retArray.length(); i++) {
								JSONObject obj = retArray.getJSONObject(i);
								// Each row carries a status code and a count; a row without
								// "status" defaults to "-1" and takes the not-passed branch.
								// Example: ret
								// [{"status":"0","count":"5"},{"status":"3","count":"2"}] sets
								// onPublishCount to 5 and expiredCount to 2, those labels read 5
								// and 2, and the other five labels stay at 0 and get no new
								// listener.
								String status = StringUtils.tryGetString(obj, "status", "-1");
								if (status.equals("6")) { // 进行中
									onBuiltText.setText(StringUtils.setRed(SupplyMerchantInvestManagerActivity.this, R.string.onbuilt_buy_msg, obj.getString("count")));
									// The same "count" is read both as text and as an int;
									// org.json's getInt accepts a numeric string such as "5",
									// while a missing or non-numeric count throws, and the catch
									// then shows the no-data layout.
									onBuiltCount = obj.getInt("count");
									// Listeners are attached only for statuses present in a
									// response and are never removed, so after a reload a label
									// keeps its listener while its count is reset to 0, and a tap
									// then shows the no-data toast.
									onBuiltText.setOnClickListener(SupplyMerchantInvestManagerActivity.this);
								}
								if (status.equals("0")) { // 0 表示已展示
									onPublishText.setText(StringUtils.setRed(SupplyMerchantInvestManagerActivity.this, R.string.supply_onpublish_join_msg, obj.getString("count")));
									onPublishCount = obj.getInt("count");
									onPublishText.setOnClickListener(SupplyMerchantInvestManagerActivity.this);
								}
								// A "-1" row counts as not passed only when its auditStatus text
								// equals "不通过"; any other "-1" row is not counted here.
								if (status.equals("-1")) { // -1 表示未通过审核
									status = StringUtils.tryGetString(obj, "auditStatus", "0");
									if (status.equals("不通过")) {
										unpassCheckText.setText(StringUtils.setRed(SupplyMerchantInvestManagerActivity.this, R.string.supply_unpass_check_join, obj.getString("count")));
										unpassCheckCount = obj.getInt("count");
										unpassCheckText.setOnClickListener(SupplyMerchantInvestManagerActivity.this);
									}
								}
								if (status.equals("4")) { //4 表示审核中
									checkingText.setText(StringUtils.setRed(SupplyMerchantInvestManagerActivity.this, R.string.supply_checking_join, obj.getString("count")));
									checkingCount = obj.getInt("count");
									checkingText.setOnClickListener(SupplyMerchantInvestManagerActivity.this);
								}
								if (status.equals("3")) { //3 表示已过期
									expiredText.setText(StringUtils.setRed(SupplyMerchantInvestManagerActivity.this, R.string.supply_expired_join_msg, obj.getString("count")));
									expiredCount = obj.getInt("count");
									expiredText.setOnClickListener(SupplyMerchantInvestManagerActivity.this);
								}
								if (status.equals("1")) { //1 表示已关闭
									closedText.setText(StringUtils.setRed(SupplyMerchantInvestManagerActivity.this, R.string.supply_close_join_msg, obj.getString("count")));
									closedCount = obj.getInt("count");
									closedText.setOnClickListener(SupplyMerchantInvestManagerActivity.this);
								}
								if (status.equals("2")) { //2 表示被强制关闭
									forcedClosedText.setText(StringUtils.setRed(SupplyMerchantInvestManagerActivity.this, R.string.supply_enforce_close_join_msg, obj.getString("count")));
									forcedClosedCount = obj.getInt("count");
									forcedClosedText.setOnClickListener(SupplyMerchantInvestManagerActivity.this);
								}
							}
							// The dialog closes only after every row has been applied.
							DialogUtils.dismissProgressDialog(progressDialog);
						} else {
							onFailure(new HttpException(), "解析异常");
						}
					} else {
						onFailure(new HttpException(), "解析异常");
					}
				} catch (Exception e) {
					onFailure(new HttpException(), "解析异常");
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Same outcome as a failed store lookup: the dialog closes and the no-data layout
				// replaces the data layout.
				DialogUtils.dismissProgressDialog(progressDialog);
				noDataLayout.setVisibility(View.VISIBLE);
				dataLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any list screen that returns RESULT_OK reloads the
		// counts, starting again from the store lookup.
		if (Activity.RESULT_OK == resultCode) {
			requestStoreInfo();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow just closes this screen; every other item goes to the base
			// class.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		// Each case follows one pattern: with a positive count it opens the list with the status
		// key, the language and a title string, using request codes 2001 and 2003 to 2008; with a
		// zero count it shows a toast. Example: with onPublishCount 5, a tap on posted_in_buy
		// sends key 1001 with request code 2001.
		switch (v.getId()) {

			case R.id.posted_in_buy: //已发布
				if (onPublishCount > 0) {
					Intent intent = new Intent(SupplyMerchantInvestManagerActivity.this, SupplyMerchantInvestListActivity.class);
					intent.putExtra("key", KEY_ON_PUBLISH);
					intent.putExtra("language", languageId);
					intent.putExtra("title", UIUtils.getString(R.string.supply_onpublish_invest_msg));
					startActivityForResult(intent, 2001);
				} else {
					ToastUtils.showMyToast(R.string.no_data);
				}
				break;

			case R.id.unpass_check_join: //未通过审核
				if (unpassCheckCount > 0) {
					Intent intent = new Intent(SupplyMerchantInvestManagerActivity.this, SupplyMerchantInvestListActivity.class);
					intent.putExtra("key", KEY_UNPASS_CHECK);
					intent.putExtra("language", languageId);
					intent.putExtra("title", UIUtils.getString(R.string.supply_unpass_check_join_title));
					startActivityForResult(intent, 2003);
				} else {
					ToastUtils.showMyToast(R.string.no_data);
				}
				break;

			case R.id.checking_join: //审核中
				if (checkingCount > 0) {
					Intent intent = new Intent(SupplyMerchantInvestManagerActivity.this, SupplyMerchantInvestListActivity.class);
					intent.putExtra("key", KEY_CHECKING);
					intent.putExtra("language", languageId);
					intent.putExtra("title", UIUtils.getString(R.string.supply_checjing_join_title));
					startActivityForResult(intent, 2004);
				} else {
					ToastUtils.showMyToast(R.string.no_data);
				}
				break;

			case R.id.expired_buy: //已过期
				if (expiredCount > 0) {
					Intent intent = new Intent(SupplyMerchantInvestManagerActivity.this, SupplyMerchantInvestListActivity.class);
					intent.putExtra("key", KEY_EXPIRED);
					intent.putExtra("language", languageId);
					intent.putExtra("title", UIUtils.getString(R.string.supply_expired_invest_msg));
					startActivityForResult(intent, 2005);
				} else {
					ToastUtils.showMyToast(R.string.no_data);
				}
				break;

			case R.id.closed_buy: //已关闭
				if (closedCount > 0) {
					Intent intent = new Intent(SupplyMerchantInvestManagerActivity.this, SupplyMerchantInvestListActivity.class);
					intent.putExtra("key", KEY_CLOSED);
					intent.putExtra("language", languageId);
					intent.putExtra("title", UIUtils.getString(R.string.supply_close_invest_msg));
					startActivityForResult(intent, 2006);
				} else {
					ToastUtils.showMyToast(R.string.no_data);
				}
				break;

			case R.id.forced_closed_buy: //被强制关闭
				if (forcedClosedCount > 0) {
					Intent intent = new Intent(SupplyMerchantInvestManagerActivity.this, SupplyMerchantInvestListActivity.class);
					intent.putExtra("key", KEY_FORCED_CLOSED);
					intent.putExtra("language", languageId);
					intent.putExtra("title", UIUtils.getString(R.string.supply_enforce_close_invest_msg));
					startActivityForResult(intent, 2007);
				} else {
					ToastUtils.showMyToast(R.string.no_data);
				}
				break;
			case R.id.onbilut_buy: //进行中
				if (onBuiltCount > 0) {
					Intent intent = new Intent(SupplyMerchantInvestManagerActivity.this, SupplyMerchantInvestListActivity.class);
					intent.putExtra("key", KEY_ON_BUILT);
					intent.putExtra("language", languageId);
					intent.putExtra("title", UIUtils.getString(R.string.onbuilt_buy));
					startActivityForResult(intent, 2008);
				} else {
					ToastUtils.showMyToast(R.string.no_data);
				}
			default:
				break;
		}
	}
}
