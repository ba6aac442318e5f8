/*
 * Second registration step: it takes the mobile number from the "mobileNum" intent extra, makes a
 * six-digit code on the device, and posts it inside an SMS text to the send-SMS endpoint as soon
 * as the screen is created. The user then types the code and a password. validateInput compares
 * the typed code with the stored verificationCode and saves the trimmed password, which the
 * request builders read later, so validation has to run before registration. A successful
 * registration opens LoginActivity, and a 60-second countdown on the resend text blocks repeat
 * sends until it ends.
 */
package com.dramelor.section.center.activity.regist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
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
import com.dramelor.common.util.UIUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.crypto.PasswordEncoder;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.view.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.net.URLEncoder;
import java.security.SecureRandom;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取验证码界面 */
public class GetVerificationCodeActivity extends BaseAppCompatActivity implements
		View.OnClickListener {

	@ViewInject(viewId = R.id.common_toolbar)
	Toolbar toolbar;;

	@ViewInject(viewId = R.id.gvc_mobile_number_tv)
	TextView mobileNumberText;

	@ViewInject(viewId = R.id.gvc_verification_code_cet)
	ClearEditText verificationCodeEdit;

	@ViewInject(viewId = R.id.gvc_time_count_tv)
	TextView timeCountText;

	@ViewInject(viewId = R.id.gvc_pwd_cet)
	ClearEditText passwordEdit;

	@ViewInject(viewId = R.id.gvc_visibility_img)
	ImageView visibilityImage;

	@ViewInject(viewId = R.id.gvc_regist_btn)
	Button registButton;

	private String mobileNum;

	/**
	 * Set once in setupViews and put into every SMS sent from this screen. A resend reuses the
	 * same value, so the code from any received message matches.
	 */
	private int verificationCode;

	/**
	 * At most one timer runs at a time, because startCountDown cancels the previous one before
	 * creating another.
	 */
	private CodeCountDownTimer countDownTimer;

	/**
	 * Written only by validateInput. buildRegisterParams and sendLoginRequest both encode it, so
	 * they rely on validation having run first.
	 */
	private String password;

	private ProgressDialog progressDialog;
	
	private ProgressDialog registProgressDialog;

	/**
	 * Tracks the current password mode and is flipped after each toggle. It starts true, so the
	 * first tap reveals the text.
	 */
	boolean passwordHidden = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_verification_code_activity);
		initialize();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later onTick or onFinish calls from touching the views of a destroyed
		// activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	private void initialize() {
		// Injection must come first because setupViews dereferences the annotated fields. The
		// number is read before sendVerificationCode because the SMS request body contains it.
		InjectUtil.injectView(this);
		mobileNum = getIntent().getStringExtra("mobileNum");
		setupViews();
		sendVerificationCode();
	}

	/** 设置界面上的控件 */
	public void setupViews() {
		toolbar.setTitle(R.string.regist_string);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// 六位验证码，范围 100000 - 999999
		verificationCode = 100000 + new SecureRandom().nextInt(900000);

		mobileNumberText.setText(mobileNum);

		visibilityImage.setOnClickListener(this);
		timeCountText.setOnClickListener(this);
		registButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This resend path works only after the countdown ends, because onTick keeps this text
		// unclickable until onFinish.
		case R.id.gvc_time_count_tv:
			sendVerificationCode();
			break;
		case R.id.gvc_visibility_img:
			togglePasswordVisibility(passwordHidden);
			break;
		case R.id.gvc_regist_btn:
			// Registration is sent only when every check passes. The same call also captures the
			// password the request builders use.
			if (validateInput()) {
				register();
			}
			break;
		}
	}

	private void sendVerificationCode() {
		progressDialog = DialogUtils.showProgressDialog(this);
		RequestParams requestParams = buildSendCodeParams();
		if (requestParams != null) {
			Net.post(new NetPostRequest(ServerUrls.sendSmsUrl, requestParams),
					new NetCallback() {

						@Override
						public void onResult(String result) {
							try {
								JSONObject object = new JSONObject(result);
								String code = object.getString("code");
								// Only "000000" starts the countdown. "003057" shows an error
								// toast and keeps the screen open, and any other code goes to
								// onFailure, which closes the activity.
								if (code.equals("000000")) {
									DialogUtils
											.dismissProgressDialog(progressDialog);
									ToastUtils
											.showMyToast(R.string.send_verification_code_success);
									startCountDown();
								} else if (code.equals("003057")) {
									ToastUtils
											.showMyToast(R.string.send_verification_code_error);
									DialogUtils
											.dismissProgressDialog(progressDialog);
								} else {
									onFailure(new HttpException(), "");
								}
							} catch (JSONException exception) {
								// A reply that cannot be parsed is handled like a network failure,
								// so the screen closes in this case too.
								onFailure(new HttpException(), "");
								exception.printStackTrace();
							}

						}

						@Override
						public void onFailure(HttpException exception,
								String strMsg) {
							// Every send failure closes this screen and then shows the failure
							// toast.
							finish();
							ToastUtils
									.showMyToast(R.string.send_verification_code_fail);
							DialogUtils.dismissProgressDialog(progressDialog);
						}
					}, true, true);
		}
	}

	private RequestParams buildSendCodeParams() {
		RequestParams params = new RequestParams();
		// The SMS text is the localized hint string followed by the code, for example hint plus
		// 123456. It is URL-encoded before going into the JSON.
		String message = UIUtils.getString(R.string.sms_content_hint)
				+ verificationCode;
		String urlEncodeMsg = URLEncoder.encode(message);
		String jsonStr = NetJson.getInstance().start()
				.add("mobileNo", mobileNum).add("msg", urlEncodeMsg).end();
		String encryptParam;
		try {
			// The JSON is encrypted and wrapped as {"paramPo":{"param":encrypted}}, then sent as a
			// text/json body. If any step throws, the params are returned without a body.
			encryptParam = ParamEncryptor.encrypt(jsonStr);

			JSONObject paramPo = new JSONObject();
			JSONObject param = new JSONObject();
			param.put("param", encryptParam);

			paramPo.putOpt("paramPo", param);

			StringEntity stringEntity = new StringEntity(paramPo.toString());
			stringEntity.setContentType("text/json");
			params.setBodyEntity(stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/** 注册功能 */
	public void register() {
		registProgressDialog = DialogUtils.showProgressDialog(this);
		Net.post(new NetPostRequest(ServerUrls.registrationUrl,
				buildRegisterParams()), new NetCallback() {

			@Override
			public void onResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("code");
					
					// In debug mode a second request runs before leaving. In debug mode the
					// success toast appears only if that reply contains code="0". Both paths end
					// on LoginActivity.
					if (code.equals("000000")) {
						if (LocaleManager.debugMode) {
							sendLoginRequest(new NetCallback() {

								@Override
								public void onResult(String result) {
									if (StringUtils.isNotEmpty(result)
											&& result.contains("code=\"0\"")) {
										ToastUtils.showMyToast(R.string.regist_suces);
									}
									DialogUtils
											.dismissProgressDialog(registProgressDialog);
									goToLogin();
								}

								@Override
								public void onFailure(HttpException exception,
										String strMsg) {
									DialogUtils
											.dismissProgressDialog(registProgressDialog);
									goToLogin();
								}
							});

						} else {
							ToastUtils.showMyToast(R.string.regist_suces);
							DialogUtils
									.dismissProgressDialog(registProgressDialog);
							
							goToLogin();
						}
					} else if (code.equals("003052")) {
						DialogUtils
								.dismissProgressDialog(registProgressDialog);
						ToastUtils.showMyToast(R.string.mobile_num_already_registered);
					} else {
						onFailure(new HttpException(), "");
					}
				} catch (Exception e) {
					onFailure(new HttpException(), "");
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String strMsg) {
				DialogUtils.dismissProgressDialog(registProgressDialog);
				// Unlike a failed SMS send, a failed registration leaves this screen open so the
				// user can retry.
				ToastUtils.showMyToast(GetVerificationCodeActivity.this, R.string.regist_false);
			}
		}, true, true);
	}

	private void sendLoginRequest(NetCallback callback) {
		// The mobile number is used as both loginId and userName. The password goes through the
		// same PasswordEncoder as in buildRegisterParams.
		StringBuffer sb = new StringBuffer();
		sb.append("&loginId=").append(mobileNum);
		sb.append("&password=").append(PasswordEncoder.encode(password));
		sb.append("&userName=").append(mobileNum);
		Net.get(new NetGetNativeRequest(ServerUrls.importUserUrl + sb.toString()),
				callback);
	}

	/**
	 * Uses the same encrypted paramPo envelope as buildSendCodeParams, carrying username, the
	 * encoded password and a fixed registerSource of "android".
	 */
	private RequestParams buildRegisterParams() {
		RequestParams params = new RequestParams();
		String jsonStr = NetJson.getInstance().start()
				.add("username", mobileNum)
				.add("loginPwd", PasswordEncoder.encode(password))
				.add("registerSource", "android").end();
		String encryptParam;
		try {
			encryptParam = ParamEncryptor.encrypt(jsonStr);

			JSONObject paramPo = new JSONObject();
			JSONObject param = new JSONObject();
			param.put("param", encryptParam);

			paramPo.putOpt("paramPo", param);

			StringEntity stringEntity = new StringEntity(paramPo.toString());
			stringEntity.setContentType("text/json");
			params.setBodyEntity(stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	private boolean validateInput() {
		// The checks run in order and stop at the first failure, so only one toast shows: empty
		// code, wrong code, empty password, then password format.
		String verificationCode = verificationCodeEdit.getText().toString()
				.trim();
		password = passwordEdit.getText().toString().trim();

		Boolean flag = false;

		if (CheckUtils.isEmpty(verificationCode)) {
			ToastUtils.showMyToast(R.string.verification_code_is_null_error);
		} else if (!verificationCode.equals("" + this.verificationCode)) {
			ToastUtils.showMyToast(R.string.verification_code_is_error);
		} else if (CheckUtils.isEmpty(password)) {
			ToastUtils.showMyToast(R.string.password_null);
		} else if (!CheckUtils.checkPassWrod(password)) {
			ToastUtils.showMyToast(R.string.password_type_wrong);
		} else {
			flag = true;
		}
		return flag;
	}

	private void goToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandle;
		switch (item.getItemId()) {
		// The toolbar up arrow only closes this screen.
		case android.R.id.home:
			finish();
			isHandle = true;
			break;
		default:
			isHandle = super.onOptionsItemSelected(item);
			break;
		}
		return isHandle;
	}

	/** 改变密码可视性 */
	private void togglePasswordVisibility(Boolean isHidden) {
		if (isHidden) {
			visibilityImage.setImageResource(R.drawable.lao_visibility);

			HideReturnsTransformationMethod hidePassword = HideReturnsTransformationMethod
					.getInstance();
			passwordEdit.setTransformationMethod(hidePassword);
			passwordEdit.setSelection(passwordEdit.getText().length());

			passwordHidden = false;
		} else {
			visibilityImage.setImageResource(R.drawable.lao_visibility_off);

			PasswordTransformationMethod showPassword = PasswordTransformationMethod
					.getInstance();
			passwordEdit.setTransformationMethod(showPassword);
			passwordEdit.setSelection(passwordEdit.getText().length());

			passwordHidden = true;
		}
	}

	/**
	 * Applies the hint string at 11 across its whole length; the true flag makes that size
	 * device-independent. Text scale is reset to 1.
	 */
	public void setHintText(ClearEditText editText, int hintTextId) {
		SpannableString s = new SpannableString(getResources().getString(
				hintTextId));
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);
		s.setSpan(ass, 0, s.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		SpannedString ss = new SpannedString(s);
		editText.setHint(ss);
		editText.setTextScaleX(1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// On each touch-down, hides the soft keyboard when KeyBoardUtil reports the touch should
		// dismiss input for the focused view, then dispatches normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	private void startCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// 60 * 1000 ms with 1000 ms steps gives about sixty ticks before onFinish.
		countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
		countDownTimer.start();
	}

	/**
	 * Drives the resend text. Each tick shows the whole seconds left in grey and blocks clicks;
	 * finishing restores the orange retrieve label and makes it clickable again.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timeCountText.setText(R.string.retrieve);
			timeCountText.setTextColor(getResources().getColor(
					R.color.orange_F34A23));
			timeCountText.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			timeCountText.setClickable(false);
			timeCountText.setTextColor(getResources().getColor(
					R.color.hint_deep_grey));
			// Integer division truncates, so 59400 ms left shows 59 followed by the seconds
			// suffix.
			timeCountText.setText(millisUntilFinished / 1000
					+ UIUtils.getString(R.string.second));
		}
	}
}
