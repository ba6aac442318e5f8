/*
 * Collects a business-trip sign-up: the member picks countries and a main business on two picker
 * screens, whose results come back through onActivityResult and are kept in countryCodes and
 * classifyId. submitEnroll checks that both are set, opens LoginActivity when no member is logged
 * in, and otherwise calls sendEnroll, which sends the member id, language, country codes and
 * classify id in one GET request. Returning from login with a member logged in calls sendEnroll
 * directly, so no second tap is needed. A reply with code 0 hides the submit button and shows the
 * result text.
 */
package com.dramelor.section.purchase_sale;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.dramelor.datebase.CountryDao;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;

/**
 * 商务考察报名：选择要考察的国家（SelectCountryActivity，可多选）和主营业务
 * （SelectMainBusinessActivity），以当前会员的身份提交报名申请。
 */
public class BusinessTripEnrollActivity extends BaseAppCompatActivity {

	/**
	 * Request codes told apart in onActivityResult; each picker screen and the login screen has
	 * its own.
	 */
	private static final int REQUEST_COUNTRY = 1;
	private static final int REQUEST_BUSINESS = 2;
	private static final int REQUEST_LOGIN = 100;

	@ViewInject(viewId = R.id.common_toolbar)
	Toolbar toolbar;
	@ViewInject(viewId = R.id.bte_country_tv)
	TextView countryText;
	@ViewInject(viewId = R.id.bte_business_tv)
	TextView businessText;
	@ViewInject(viewId = R.id.bte_submit_btn)
	Button submitButton;
	@ViewInject(viewId = R.id.bte_result_tv)
	TextView resultText;

	/** 选中的国家编号，逗号分隔 */
	private String countryCodes;
	/** 选中的主营业务分类ID */
	private String classifyId;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_trip_enroll_activity);
		InjectUtil.injectView(this);
		// The title is the text view inside the toolbar.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * 选择考察国家，已选的国家预先选中
	 */
	public void selectCountries(View view) {
		Intent intent = new Intent(this, SelectCountryActivity.class);
		// Passes the current comma-separated codes, null before the first pick, so the picker can
		// preselect them.
		intent.putExtra("country", countryCodes);
		startActivityForResult(intent, REQUEST_COUNTRY);
	}

	/**
	 * 选择主营业务
	 */
	public void selectMainBusiness(View view) {
		startActivityForResult(new Intent(this, SelectMainBusinessActivity.class), REQUEST_BUSINESS);
	}

	/**
	 * 提交报名：国家和主营业务必选，未登录时先登录
	 */
	public void submitEnroll(View view) {
		// The checks run in order, so only the first missing choice is reported, and login is
		// asked for only once both choices are made.
		if (StringUtils.isEmpty(countryCodes)) {
			ToastUtils.showMyToast(this, R.string.select_country);
		} else if (StringUtils.isEmpty(classifyId)) {
			ToastUtils.showMyToast(this, R.string.select_main_business);
		} else if (!LocaleManager.hasUser()) {
			// 报名人为当前会员，未登录时先登录，登录返回后再提交
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
		} else {
			sendEnroll();
		}
	}

	private void sendEnroll() {
		progressDialog = DialogUtils.showProgressDialog(this);
		// The member id and language come from LocaleManager at send time; country goes out as the
		// same comma-joined string the picker returned.
		String params = NetJson.getInstance().start()
				.add("tbMemberId", LocaleManager.getUserIdString())
				.add("languageId", LocaleManager.getLanguage())
				.add("country", countryCodes)
				.add("classifyId", classifyId)
				.end();
		Net.get(new NetGetRequest(ServerUrls.insertAppUrl, params), new NetCallback() {
			@Override
			public void onResult(String result) {
				DialogUtils.dismissProgressDialog(progressDialog);
				try {
					// A reply that is not JSON or has no code key throws JSONException, which the
					// catch below routes to onFailure.
					if (JSONObjectInstrumentation.init(result).getInt("code") == 0) {
						// A sent sign-up cannot be sent again from this page.
						submitButton.setVisibility(View.GONE);
						resultText.setVisibility(View.VISIBLE);
					} else {
						ToastUtils.showMyToast(BusinessTripEnrollActivity.this, R.string.load_data_fail_server_error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reusing the failure path closes the dialog and shows the same toast as a
					// network error.
					onFailure(new HttpException(), "");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.dismissProgressDialog(progressDialog);
				ToastUtils.showMyToast(BusinessTripEnrollActivity.this, R.string.load_data_fail_server_error);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null) {
			countryCodes = data.getStringExtra("country");
			// The codes are shown by their short names (aliases) from the local country table.
			StringBuilder names = new StringBuilder();
			// An empty result skips the loop, so the country text is cleared.
			if (StringUtils.isNotEmpty(countryCodes)) {
				for (String code : countryCodes.split(",")) {
					String name = CountryDao.getInstance(this).getAliasByCode(code);
					if (names.length() > 0) {
						names.append(",");
					}
					// A code with no alias in the table is shown as the code itself, so codes
					// "X,Y" where only X has an alias read as X's alias followed by ",Y".
					names.append(StringUtils.isNotEmpty(name) ? name : code);
				}
			}
			countryText.setText(names.toString());
		} else if (requestCode == REQUEST_BUSINESS && resultCode == RESULT_OK && data != null) {
			classifyId = data.getStringExtra("id");
			businessText.setText(data.getStringExtra("classifyName"));
		} else if (requestCode == REQUEST_LOGIN && LocaleManager.hasUser()) {
			// Any result from the login screen counts, whatever its resultCode, as long as a
			// member is now logged in; leaving login without a user sends nothing.
			sendEnroll();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the page.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
