/*
 * Registers a new account from an email and a password. onCreate inflates the layout, injects the
 * annotated views and wires them in initViews, and every click then goes through one onClick
 * switch. The register button runs validateInput, which stores the trimmed email and password in
 * fields, and only on success calls submitRegist. submitRegist builds an encrypted JSON body from
 * those fields, posts it, and reads the reply's code; when LocaleManager.debugMode is set, a
 * successful reply also triggers a GET to the import URL before the screen closes. The progress
 * dialog that submitRegist opens is dismissed on every reply, failure and exception path.
 */
package com.dramelor.section.center.activity.regist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.crypto.PasswordEncoder;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetNativeRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.CheckUtils;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.KeyBoardUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.center.activity.more.AboutDetailActivity;
import com.dramelor.view.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RegistActivity extends BaseAppCompatActivity implements
		View.OnClickListener {

	/**
	 * The annotated fields are filled by InjectUtil.injectView in onCreate and are null until
	 * then.
	 */
	@ViewInject(viewId = R.id.common_toolbar)
	Toolbar toolbar;
	// 用户名输入框
	@ViewInject(viewId = R.id.regist_cet_email)
	ClearEditText emailInput;
	// 密码输入框
	@ViewInject(viewId = R.id.regist_cet_password)
	ClearEditText passwordInput;
	// 同意协议Checkbox复选
	@ViewInject(viewId = R.id.regist_cb_agree_agreement)
	CheckBox agreementCheckBox;
	// 注册按钮
	@ViewInject(viewId = R.id.regist_btn_regist)
	Button registButton;
	// 用户协议
	@ViewInject(viewId = R.id.agreement)
	TextView agreementText;
	// 密码可见图标
	@ViewInject(viewId = R.id.regist_visibility_img)
	ImageView visibilityImage;
	// 登录
	@ViewInject(viewId = R.id.regist_login_tv)
	TextView loginText;

	/**
	 * Shown or hidden in initViews depending on isSpecialChannel.
	 */
	@ViewInject(viewId = R.id.mobile_fast_regist_tv)
	TextView mobileRegistText;

	/**
	 * Set only by validateInput and later read by buildRegistParams and sendNativeRegist, so a
	 * request carries the values from the last validation that ran.
	 */
	private String email;
	private String password;

	private ProgressDialog progressDialog;

	/**
	 * Tracks whether the password is masked; it starts true, so the first tap on the eye icon
	 * reveals the text.
	 */
	boolean passwordHidden = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		// Must run before initViews, which dereferences the injected fields.
		InjectUtil.injectView(this);
		initViews();
	}

	public void initViews() {
		toolbar.setTitle(R.string.regist_string);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// INVISIBLE hides the link but still reserves its space in the layout, unlike GONE.
		if (isSpecialChannel()) {
			mobileRegistText.setVisibility(View.VISIBLE);
		} else {
			mobileRegistText.setVisibility(View.INVISIBLE);
		}
		// 复选框默认勾上
		agreementCheckBox.setChecked(true);
		// One listener serves all five views; onClick tells them apart by view id.
		registButton.setOnClickListener(RegistActivity.this);
		agreementText.setOnClickListener(RegistActivity.this);
		visibilityImage.setOnClickListener(RegistActivity.this);
		loginText.setOnClickListener(RegistActivity.this);
		mobileRegistText.setOnClickListener(RegistActivity.this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The up arrow enabled in initViews arrives here as android.R.id.home and closes the
		// screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * 设置ClearEditText里面的hint，副标题效果
	 * 
	 * @param editText
	 * @param id
	 */
	public void setEditHint(ClearEditText editText, int id) {
		// The hint is drawn at 11 dip (the true flag means dip units), and the span covers the
		// whole string from 0 to its length.
		SpannableString str = new SpannableString(getResources()
				.getString(id));
		str.setSpan(new AbsoluteSizeSpan(11, true), 0, str.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		SpannedString spanStr = new SpannedString(str);
		editText.setHint(spanStr);
		editText.setTextScaleX(1.0f);
	}

	@Override
	public void onClick(View v) {
		// Created for every click but only used by the cases that open another screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.regist_visibility_img:
			// Passes the current state; togglePasswordVisibility flips it and updates
			// passwordHidden.
			togglePasswordVisibility(passwordHidden);
			break;
		case R.id.agreement:
			intent.setClass(RegistActivity.this,
					AboutDetailActivity.class);
			intent.putExtra("isHelpCenter", false);
			startActivity(intent);
			break;
		case R.id.regist_btn_regist:
			// 个人注册
			if (validateInput()) {
				submitRegist();
			}
			break;
		case R.id.mobile_fast_regist_tv:
			intent
					.setClass(
							RegistActivity.this,
							MobileRegistActivity.class);
			startActivity(intent);
			break;
		case R.id.regist_login_tv:
			intent.setClass(RegistActivity.this,
					LoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 注册输入校验
	 * 
	 * @return
	 */
	public boolean validateInput() {
		// Checks run in a fixed order and only the first failure is reported, e.g. an empty email
		// together with an empty password shows only email_null.
		boolean result = false;
		// Trimming means a password made only of spaces counts as empty.
		email = emailInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		if (CheckUtils.isEmpty(email)) {
			ToastUtils.showMyToast(R.string.email_null);
		} else if (CheckUtils.isEmpty(password)) {
			ToastUtils.showMyToast(R.string.password_null);
		} else if (!CheckUtils.checkEmail(email)) {
			ToastUtils.showMyToast(R.string.tip_wrong_mail_address);
		} else if (!CheckUtils.checkPassWrod(password)) {
			ToastUtils.showMyToast(R.string.password_type_wrong);
		} else if (!agreementCheckBox.isChecked()) {
			ToastUtils.showMyToast(R.string.tip_regist_agreement);
		} else {
			result = true;
		}
		return result;
	}

	/** 切换密码可见时 */
	private void togglePasswordVisibility(Boolean isHideedPassword) {
		// When masked, switch to plain text and the open-eye icon; otherwise mask again.
		// setSelection puts the cursor back at the end of the text after the transformation
		// change.
		if (isHideedPassword) {
			visibilityImage.setImageResource(R.drawable.lao_visibility);
			passwordInput
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			passwordInput.setSelection(passwordInput.getText().length());
			passwordHidden = false;
		} else {
			visibilityImage.setImageResource(R.drawable.lao_visibility_off);
			passwordInput
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			passwordInput.setSelection(passwordInput.getText().length());
			passwordHidden = true;
		}
	}

	/**
	 * 构造注册请求参数
	 * 
	 * @return
	 */
	private RequestParams buildRegistParams() {
		RequestParams params = new RequestParams();
		// The inner JSON holds username, the encoded password and the source "android"; it is then
		// encrypted and wrapped as {"paramPo":{"param":<encrypted text>}} and sent as a text/json
		// body.
		String data = NetJson.getInstance().start()
				.add("username", email)
				.add("loginPwd", PasswordEncoder.encode(password))
				.add("registerSource", "android").end();

		try {
			String param = ParamEncryptor.encrypt(data);
			JSONObject paramPo = new JSONObject();
			JSONObject param2 = new JSONObject();
			param2.put("param", param);
			paramPo.putOpt("paramPo", param2);
			StringEntity entity = new StringEntity(paramPo.toString());
			entity.setContentType("text/json");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * 提交注册
	 */
	public void submitRegist() {
		// Kept in a field so that each callback path, including the nested import callback, can
		// dismiss it.
		progressDialog = DialogUtils.showProgressDialog(RegistActivity.this);
		Net.post(new NetPostRequest(ServerUrls.registrationUrl,
				buildRegistParams()), new NetCallback() {

			@Override
			public void onResult(String result) {
				try {
					JSONObject re = new JSONObject(result);
					// getString throws on a missing code, which the catch below turns into the
					// failure path.
					String code = re.getString("code");
					if (code.equals("000000")) {
						// In debug mode the success toast waits for the import call and appears
						// only when its reply contains code="0"; the screen closes whether that
						// call succeeds or fails.
						if (LocaleManager.debugMode) {
							sendNativeRegist(new NetCallback() {

								@Override
								public void onResult(String result2) {
					                if (StringUtils.isNotEmpty(result2) && result2.contains("code=\"0\"")) {
					                	ToastUtils.showMyToast(R.string.regist_suces);
					                }
									DialogUtils.dismissProgressDialog(progressDialog);
									finish();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									DialogUtils.dismissProgressDialog(progressDialog);
									finish();
								}

							});
						} else {
							ToastUtils.showMyToast(R.string.regist_suces);
							DialogUtils.dismissProgressDialog(progressDialog);
							finish();
						}
					} else if (code.equals("003008")) {
						DialogUtils.dismissProgressDialog(progressDialog);
						ToastUtils.showMyToast(R.string.email_has_used);
					}else {
						// Any other code is handled the same way as a network failure: dismiss the
						// dialog and show regist_false.
						onFailure(new HttpException(), "");
					}
				} catch (Exception e) {
					onFailure(new HttpException(), "");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogUtils.dismissProgressDialog(progressDialog);
				ToastUtils.showMyToast(RegistActivity.this,
						R.string.regist_false);
			}

		}, true, true);
	}

	private void sendNativeRegist(NetCallback callback) {
		// Each piece begins with "&" and the whole string is appended directly to importUserUrl;
		// loginId and userName both carry the email.
		StringBuffer sb = new StringBuffer();
		sb.append("&loginId=").append(email);
		sb.append("&password=").append(PasswordEncoder.encode(password));
		sb.append("&userName=").append(email);
		Net.get(new NetGetNativeRequest(ServerUrls.importUserUrl + sb.toString()), callback);
	}

	private boolean isSpecialChannel() {
		// True only when the country code equals "110"; getCountryCode must not return null here.
		return LocaleManager.getCountryCode().equals("110");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the soft keyboard is hidden when KeyBoardUtil decides the tap calls for it,
		// then the event is dispatched normally.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {
				InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);

		}
		// Other actions go to the window first and fall back to onTouchEvent only when the window
		// does not consume them.
		if(getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);


	}
}
