/*
 * First registration step: the user enters a mobile number, with the agreement box checked. The
 * next button accepts clicks only while the field holds text. On next, validateInput saves the
 * trimmed number in mobileNum and checkMobileAvailable queries the server. On the matching reply
 * code, goToGetVerificationCode passes that saved number to GetVerificationCodeActivity under the
 * "mobileNum" extra. Other links open the agreement page or the login screen, or close this
 * screen.
 */
package com.dramelor.section.center.activity.regist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.CheckUtils;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.KeyBoardUtil;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.center.activity.more.AboutDetailActivity;
import com.dramelor.view.ClearEditText;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/** 手机号注册界面 */
public class MobileRegistActivity extends BaseAppCompatActivity implements
		View.OnClickListener {

	@ViewInject(viewId = R.id.common_toolbar)
	Toolbar toolbar;

	@ViewInject(viewId = R.id.regist_mobile_cet)
	ClearEditText mobileEdit;

	@ViewInject(viewId = R.id.regist_mobile_cb_agree_agreement)
	CheckBox agreeCheckBox;

	@ViewInject(viewId = R.id.regist_mobile_agreement)
	TextView agreementText;

	@ViewInject(viewId = R.id.regist_mobile_next_btn)
	Button nextButton;

	@ViewInject(viewId = R.id.regist_mobile_login_tv)
	TextView loginText;

	@ViewInject(viewId = R.id.regist_email_tv)
	TextView emailText;

	private String mobileNum;
	
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_regist_activity);
		// Injection must happen before setupViews, which uses every annotated field.
		InjectUtil.injectView(this);
		setupViews();
	}

	/** 设置界面上的控件 */
	public void setupViews() {
		toolbar.setTitle(R.string.regist_string);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// The agreement starts checked, so validateInput blocks only users who uncheck it.
		agreeCheckBox.setChecked(true);

		agreementText.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		loginText.setOnClickListener(this);
		emailText.setOnClickListener(this);
		
		// Starts unclickable because the field begins empty; the watcher below keeps clickability
		// in step with the text length.
		setNextButtonEnabled(false);
		
		mobileEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any character, even a space, makes the button clickable. The number format is
				// checked later by validateInput on the trimmed text.
				if (s.length() > 0) {
					setNextButtonEnabled(true);
				} else {
					setNextButtonEnabled(false);
				}
			}
		});
	}

	public boolean validateInput() {
		// Saved in the field because goToGetVerificationCode reads mobileNum, not the argument
		// given to checkMobileAvailable.
		mobileNum = mobileEdit.getText().toString().trim();

		Boolean flag = false;

		// The number format is checked before the agreement, so a bad number is reported first and
		// only one toast shows.
		if (!CheckUtils.isMobileNum(mobileNum)) {
			ToastUtils.showMyToast(R.string.mobile_number_wrong_error);
		} else if (!agreeCheckBox.isChecked()) {
			ToastUtils.showMyToast(R.string.tip_regist_agreement);
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandle;
		switch (item.getItemId()) {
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
	public void onClick(View v) {
		// One Intent is shared by the branches. It is used only where another screen is started.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.regist_mobile_agreement:
			intent.setClass(this, AboutDetailActivity.class);
			intent.putExtra("isHelpCenter", false);
			startActivity(intent);
			break;
		case R.id.regist_mobile_next_btn:
			if (validateInput()) {
				// The server check runs only after the local checks pass.
				checkMobileAvailable(mobileNum);
			}
			break;
		case R.id.regist_mobile_login_tv:
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.regist_email_tv:
			// The email option only closes this screen.
			finish();
			break;
		}
	}

	/** 检测手机号是否可用 */
	private void checkMobileAvailable(final String mobileNum) {
		progressDialog = DialogUtils.showProgressDialog(this);
		String jsonStr = NetJson.getInstance().start()
				.add("username", mobileNum).end();
		Net.get(new NetGetRequest(ServerUrls.checkEmailRegisterUrl, jsonStr),
				new NetCallback() {

					@Override
					public void onResult(String result) {
						try {
							JSONObject object = new JSONObject(result);
							String code = object.getString("code");
							// Only "000005" moves on to the code screen. "000004" shows an
							// occupied-number toast and stays here. Other codes and parse errors
							// go to onFailure.
							if (code.equals("000005")) {
								goToGetVerificationCode();
								// The next screen is started before the dialog is dismissed. Both
								// happen in the same callback.
								DialogUtils.dismissProgressDialog(progressDialog);
							} else if (code.equals("000004")) {
								ToastUtils.showMyToast("手机号被占用");
								DialogUtils.dismissProgressDialog(progressDialog);
							} else {
								onFailure(new HttpException(), "");
							}
						} catch (JSONException exception) {
							onFailure(new HttpException(), "");
							exception.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String strMsg) {
						// A failure shows a toast and removes the dialog, but leaves this screen
						// open so the user can correct the number.
						ToastUtils.showMyToast("手机号错误");
						DialogUtils.dismissProgressDialog(progressDialog);
					}
				});
	}
	
	/**
	 * Toggles clickability rather than the enabled state, and swaps the background to match.
	 */
	private void setNextButtonEnabled(boolean enabled) {
		if (enabled) {
			nextButton.setClickable(true);
			nextButton.setBackgroundResource(R.drawable.blue_btn_selector);
		} else {
			nextButton.setClickable(false);
			nextButton.setBackgroundResource(R.color.hint_grey);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Same keyboard handling as the code screen. A touch-down that should dismiss input hides
		// the keyboard before normal dispatch.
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

	private void goToGetVerificationCode() {
		Intent intent = new Intent();
		intent.setClass(this, GetVerificationCodeActivity.class);
		// GetVerificationCodeActivity reads this extra in initialize. It becomes both the
		// displayed number and the SMS target.
		intent.putExtra("mobileNum", mobileNum);
		startActivity(intent);
	}
}
