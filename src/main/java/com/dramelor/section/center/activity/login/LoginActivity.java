/*
 * Runs the sign-in screen, which has two paths that both end in saveUserInfo. In the form path,
 * onClick calls validateInput, which stores the trimmed userName and password in fields.
 * requestLogin then sends them, and handleLoginResult reads the reply. In the OAuth path,
 * authListener fetches the platform profile and saveThirdPartyInfo stores openId and screenName.
 * requestOpenIdLogin runs next, and if no member is returned, requestThirdPartyRegister and a
 * second openId login follow. The "LoginMessage" preferences, LocaleManager.user and progressBar
 * are shared by both paths, and loginFailCount turns on the verification-code check after three
 * failed form logins.
 */
package com.dramelor.section.center.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.HandlerMessage;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.base.MyApplication;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.CheckUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.KeyBoardUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.VerificationCodeUtil;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.crypto.PasswordEncoder;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.media.EmojiImageGetter;
import com.dramelor.im.parser.ImResponseParser;
import com.dramelor.im.protocol.ResponseData;
import com.dramelor.section.center.activity.regist.RegistActivity;
import com.dramelor.section.center.model.Member;
import com.dramelor.view.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DecimalFormat;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick, so every clickable view registered in initView is told
 * apart by view id.
 */
public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener{
	@ViewInject(viewId = R.id.common_toolbar)
	Toolbar toolbar;
	@ViewInject(viewId = R.id.login_btn_regist)
	Button registButton;
	@ViewInject(viewId = R.id.login_btn_login)
	Button loginButton;
	@ViewInject(viewId = R.id.login_cet_user_name)
	ClearEditText userNameInput;
	@ViewInject(viewId = R.id.login_cet_enter_password)
	ClearEditText passwordInput;
	@ViewInject(viewId = R.id.progress)
	ProgressBar progressBar;
	@ViewInject(viewId = R.id.ic_visibility_img)
	ImageView passwordToggleImg;
	/**
	 * Holds the state for the next tap on the eye icon: true means the next tap reveals the
	 * password. Each toggle flips it, so the first tap shows the text and the second hides it
	 * again.
	 */
	boolean passwordVisible = true;

	@ViewInject(viewId = R.id.login_verification_code_img)
	ImageView verificationCodeImg;
	@ViewInject(viewId = R.id.login_verification_code_ll)
	LinearLayout verificationCodeLayout;
	@ViewInject(viewId = R.id.login_verification_code_et)
	ClearEditText verificationCodeInput;

	@ViewInject(viewId = R.id.other_third_party_fast_login_ll)
	LinearLayout thirdPartyLoginLayout;
	@ViewInject(viewId = R.id.qq_login_ll)
	LinearLayout qqLoginLayout;
	@ViewInject(viewId = R.id.sina_login_ll)
	LinearLayout sinaLoginLayout;

	private String userName;
	private String password;
	private String verificationCode;
	/**
	 * Counts failures reported by the server in handleLoginResult. Once it reaches 3, the
	 * verification-code row is shown and its input must match verificationCode before any request
	 * is sent.
	 */
	private int loginFailCount = 0;

	/**
	 * Set once in initView and used to start OAuth, fetch the profile and receive activity
	 * results.
	 */
	private UMShareAPI shareApi;
	private SHARE_MEDIA shareMedia;
	/**
	 * Set before OAuth starts, because saveThirdPartyInfo picks which profile keys to read based
	 * on this value.
	 */
	private int thirdPartyType;//1-qq,2-sina
	/**
	 * Filled by saveThirdPartyInfo from the profile map and read afterwards by the nested
	 * callbacks in authListener.
	 */
	private String openId;
	private String screenName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are injected only after setContentView, and initView needs those injected fields,
		// so these three calls must stay in this order.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		InjectUtil.injectView(this);
		initView();
	}

	public void initView() {
		//标题和toolbar的样式
		toolbar.setTitle(R.string.login);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// A code is generated even while its row is hidden, so verificationCode always holds a
		// value by the time the count reaches 3.
		shareApi = UMShareAPI.get(this);
		verificationCodeImg.setImageBitmap(VerificationCodeUtil.getInstance().createBitmap());
		verificationCode = VerificationCodeUtil.getInstance().getCode();
		verificationCodeImg.setOnClickListener(this);

		// Restores the last account saved by saveLoginCredentials. It is decrypted with
		// ParamEncryptor, and if decryption throws, the input is left empty and the stack trace is
		// printed.
		SharedPreferences sp = getSharedPreferences("LoginMessage",MODE_PRIVATE);
		if(null != sp){
			try {
				userNameInput.setText(ParamEncryptor.decrypt(sp.getString("email","")));//邮箱、手机号码
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Third-party login is offered only when the country code equals "110". INVISIBLE rather
		// than GONE keeps the layout's space reserved.
		if(isAccountType110()){
			thirdPartyLoginLayout.setVisibility(View.VISIBLE);
		}else{
			thirdPartyLoginLayout.setVisibility(View.INVISIBLE);
		}
		passwordToggleImg.setOnClickListener(this);
		registButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		qqLoginLayout.setOnClickListener(this);
		sinaLoginLayout.setOnClickListener(this);
	}

	/**
	 * Gives the hint a fixed 11dip size through an AbsoluteSizeSpan covering the whole string. The
	 * typed text keeps the view's own size.
	 */
	public void setScaledHint(ClearEditText editText, int strId) {
		SpannableString ss = new SpannableString(getResources().getString(strId));
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(11, true);
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		editText.setHint(new SpannedString(ss));
		editText.setTextScaleX(1.0f);
	}

	private boolean isAccountType110(){
		return LocaleManager.getCountryCode().equals("110");
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ic_visibility_img:
				togglePasswordVisible(passwordVisible);
				break;
			case R.id.login_verification_code_img://验证码
				refreshVerificationCode();
				break;
			case R.id.login_btn_login://登陆
				// The row is revealed before validation, so on the click where validateInput
				// rejects the code, the user can already see the field.
				if(loginFailCount>=3){
					verificationCodeLayout.setVisibility(View.VISIBLE);
				}
				boolean isValidData = validateInput();
				if(isValidData){
					progressBar.setVisibility(View.VISIBLE);

					// 清空缓存的用户信息
					LocaleManager.user = null;
					LoginActivity.requestLogin(userName,password,new NetCallback(){
						@Override
						public void onResult(String result) {
							// An empty reply is routed into onFailure, which hides the progress
							// bar and shows the failure toast.
							if(StringUtils.isNotEmpty(result)){
								handleLoginResult(result);
							}else{
								onFailure(new HttpException(),"login fail!");
							}
						}
						@Override
						public void onFailure(HttpException e, String msg) {
							progressBar.setVisibility(View.GONE);
							ToastUtils.showMyToast(R.string.login_fail);
						}
					});
				}
				break;
			case R.id.login_btn_regist://注册
				startActivity(new Intent(this,RegistActivity.class));
				break;
			case R.id.qq_login_ll:
				loginWithQq();
				break;
			case R.id.sina_login_ll:
				loginWithSina();
				break;
			default:
				break;
		}
	}

	private void loginWithQq() {
		// Does nothing if shareApi is null. Otherwise it records QQ as type 1 before OAuth, so
		// authListener and saveThirdPartyInfo see the matching platform.
		if (shareApi != null) {
			shareMedia = SHARE_MEDIA.QQ;
			thirdPartyType = 1;
			shareApi.doOauthVerify(LoginActivity.this, shareMedia, authListener);
		}
	}

	private void loginWithSina() {
		// Same as loginWithQq, but it records SINA as type 2, which makes saveThirdPartyInfo read
		// "idstr" and "avatar_hd".
		if (shareApi != null) {
			shareMedia = SHARE_MEDIA.SINA;
			thirdPartyType = 2;
			shareApi.doOauthVerify(LoginActivity.this, shareMedia, authListener);
		}
	}

	/**
	 * Drives the OAuth path. When authorization completes, it fetches the platform profile, stores
	 * it, then logs in by openId. If that login succeeds with an empty "ret", it registers the
	 * member and logs in by openId again. Authorization error or cancel only shows a toast, since
	 * the progress bar is not shown until authorization completes.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			//授权完成
			progressBar.setVisibility(View.VISIBLE);

			shareApi.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
				@Override
				public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> data) {
					// A null profile or a missing openId or screenName stops here with the "obtain
					// user info failed" toast. screenName is needed because registration sends it
					// as the user name.
					if (null != data) {
						//保存第三方登录信息
						saveThirdPartyInfo(data);

						if(StringUtils.isNotEmpty(openId) && StringUtils.isNotEmpty(screenName)) {
							//使用openId直接登陆
							requestOpenIdLogin(openId, new NetCallback() {
								@Override
								public void onResult(String result) {
									try {
										JSONObject json = JSONObjectInstrumentation.init(result);
										String code = json.getString("code");
										// The reply code is compared as a string, so a numeric
										// code in the JSON only matches if its text is exactly
										// "000000".
										if (code.equals("000000")) {
											String ret = json.getString("ret");
											// A success code with an empty "ret" means no member
											// is tied to this openId yet. Only that case leads to
											// registration.
											if (StringUtils.isNotEmpty(ret)) {
												// 清空缓存的用户信息
												LocaleManager.user = null;
												// openId登录成功
												saveUserInfo(json);
											} else {
												//未登陆过，为OAuth用户注册
												requestThirdPartyRegister(screenName, openId, new NetCallback() {
													@Override
													public void onResult(String result) {
														try {
															JSONObject json = JSONObjectInstrumentation.init(result);
															String code = json.getString("code");
															// After registering, the openId is looked up again,
															// so saveUserInfo always works from a login reply
															// and never from the registration reply.
															if (code.equals("000000")) {
																//注册成功，再次登陆
																requestOpenIdLogin(openId, new NetCallback() {
																	@Override
																	public void onResult(String result) {
																		try {
																			JSONObject json = JSONObjectInstrumentation.init(result);
																			String code = json.getString("code");
																			if (code.equals("000000")) {
																				String ret = json.getString("ret");
																				if (StringUtils.isNotEmpty(ret)) {
																					//设置user为null
																					LocaleManager.user = null;
																					// openId登录成功
																					saveUserInfo(json);
																				} else {
																					// Failing codes in the inner replies are sent to the
																					// local onFailure, which hides the progress bar and
																					// shows the login-failure toast.
																					onFailure(new HttpException(), "");
																				}
																			} else {
																				onFailure(new HttpException(), "");
																			}
																		} catch (JSONException e) {
																			e.printStackTrace();
																		}
																	}

																	@Override
																	public void onFailure(HttpException e, String msg) {
																		progressBar.setVisibility(View.GONE);
																		ToastUtils.showMyToast(LoginActivity.this, R.string.login_fail);
																	}
																});
															} else if (code.equals("003008")) {
																//注册失败
																onFailure(new HttpException(), "");
															} else {
																onFailure(new HttpException(), "");
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFailure(HttpException e, String msg) {
														progressBar.setVisibility(View.GONE);
														ToastUtils.showMyToast(LoginActivity.this, R.string.login_fail);
													}
												});
											}
										} else {
											//openId登录失败
											onFailure(new HttpException(), "");
										}
									} catch (JSONException e) {
										e.printStackTrace();
										onFailure(new HttpException(), "");
									}
								}

								@Override
								public void onFailure(HttpException e, String msg) {
									progressBar.setVisibility(View.GONE);
									ToastUtils.showMyToast(LoginActivity.this, R.string.login_fail);
								}
							});
						} else {
							progressBar.setVisibility(View.GONE);
							ToastUtils.showMyToast(LoginActivity.this,R.string.obtain_user_info_failed);
						}
					} else {
						progressBar.setVisibility(View.GONE);
						ToastUtils.showMyToast(LoginActivity.this,R.string.obtain_user_info_failed);
					}
				}

				@Override
				public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
					progressBar.setVisibility(View.GONE);
					ToastUtils.showMyToast(LoginActivity.this,R.string.obtain_user_info_failed);
				}

				@Override
				public void onCancel(SHARE_MEDIA share_media, int i) {
					progressBar.setVisibility(View.GONE);
					ToastUtils.showMyToast(LoginActivity.this,R.string.obtain_user_info_failed);
				}
			});
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			//授权错误
			ToastUtils.showMyToast(LoginActivity.this, R.string.authorization_failed);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			//授权取消
			ToastUtils.showMyToast(LoginActivity.this, R.string.authorization_failed);
		}

	};

	/**
	 * Switches between plain and masked text by changing the transformation method, then places
	 * the cursor at the end of the text in both cases.
	 */
	private void togglePasswordVisible(Boolean visible){
		if(visible){
			passwordToggleImg.setImageResource(R.drawable.lao_visibility);
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
			passwordInput.setSelection(passwordInput.getText().length());
			passwordVisible = false;
		}else{
			passwordToggleImg.setImageResource(R.drawable.lao_visibility_off);
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
			passwordInput.setSelection(passwordInput.getText().length());
			passwordVisible = true;
		}
	}

	private boolean validateInput(){
		boolean bCanLogin = false;
		userName = userNameInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		if (CheckUtils.isEmpty(userName)) {
			ToastUtils.showMyToast(R.string.email_or_phone_number_null_error);
		}else if(CheckUtils.isEmpty(password)){
			ToastUtils.showMyToast(R.string.password_null);
		}
		else if(!CheckUtils.checkEmail(userName) && !CheckUtils.isMobileNum(userName)){
			ToastUtils.showMyToast(R.string.email_or_phone_number_format_error);
		}else if(!CheckUtils.checkPassWrod(password)){
			ToastUtils.showMyToast(R.string.password_type_wrong);
		}else{
			// The code check ignores case, so "ab3d" matches "AB3D". A wrong entry draws a new
			// image, so each wrong guess must be made against a fresh code.
			if(loginFailCount>=3 && !verificationCodeInput.getText().toString().trim().equalsIgnoreCase(verificationCode)){
				ToastUtils.showMyToast(R.string.verification_code_is_error);
				refreshVerificationCode();
			}else{
				bCanLogin = true;
			}
		}
		return bCanLogin;
	}
	/**
	 * Reads the code after drawing the bitmap, in the same order as initView, so verificationCode
	 * refers to the image on screen.
	 */
	private void refreshVerificationCode(){
		verificationCodeImg.setImageBitmap(VerificationCodeUtil.getInstance().createBitmap());
		verificationCode = VerificationCodeUtil.getInstance().getCode();
	}
	private void increaseLoginFailCount(){
		loginFailCount = loginFailCount+1;
	}

	/**
	 * Builds the query with NetJson. The password passes through PasswordEncoder.encode while the
	 * username is sent as typed. The request goes by GET to userLoginB2BUrl.
	 */
	public static void requestLogin(String userName, String password, NetCallback callback){
		String params = NetJson.getInstance().start()
				.add("password", PasswordEncoder.encode(password))
				.add("username", userName)
				.end();
		Net.get(new NetGetRequest(ServerUrls.userLoginB2BUrl, params), callback);
	}

	/**
	 * 处理B2B登录操作结果
	 */
	private void handleLoginResult(String json){
		try {
			JSONObject jsonObject = JSONObjectInstrumentation.init(json);
			int status = jsonObject.getInt("code");
			if (status == 3019) {//密码错误
				ToastUtils.showMyToast(LoginActivity.this, R.string.input_username_pwd_is_error);
				progressBar.setVisibility(View.GONE);
				if (loginFailCount >= 3) {
					refreshVerificationCode();
				}
				increaseLoginFailCount();
			} else if (status == 3018){//锁定用户
				ToastUtils.showMyToast(LoginActivity.this, R.string.login_lock);
				progressBar.setVisibility(View.GONE);
				if (loginFailCount >= 3) {
					refreshVerificationCode();
				}
				increaseLoginFailCount();
			} else if (status == 3021) {//删除用户
				ToastUtils.showMyToast(LoginActivity.this, R.string.login_kill);
				progressBar.setVisibility(View.GONE);
				if (loginFailCount >= 3) {
					refreshVerificationCode();
				}
				increaseLoginFailCount();
			} else if (status == 3011) {//用户不存在
				ToastUtils.showMyToast(LoginActivity.this, R.string.login_isnotexist);
				progressBar.setVisibility(View.GONE);
				if (loginFailCount >= 3) {
					refreshVerificationCode();
				}
				increaseLoginFailCount();
			} else if (status == 3020 || status == 0) {// 可登录
				saveLoginCredentials(userName, password);
				saveUserInfo(jsonObject);
			} else {
				ToastUtils.showMyToast(LoginActivity.this, R.string.unkown_exception);
				progressBar.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showMyToast(LoginActivity.this,R.string.unkown_exception);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies the "ret" object into LocaleManager.user. org.json's getJSONObject and getString
	 * throw when a key is absent, so one missing field jumps to the final catch. The fields after
	 * it and onLoginSuccess are then skipped.
	 */
	public void saveUserInfo(JSONObject response) {
		try {
			JSONObject jsonObject = response.getJSONObject("ret");
			if (null != jsonObject) {
				if(null == LocaleManager.user){
					LocaleManager.user = new Member();
				}
				// Only "status" and "openId" are read with a default of "". The other string
				// fields are required.
				LocaleManager.user.setOrigin(StringUtils.tryGetString(jsonObject, "status", ""));
				LocaleManager.user.setAddress(jsonObject.getString("address"));
				LocaleManager.user.setMemberName(jsonObject.getString("memberName"));
				LocaleManager.user.setCompanyName(jsonObject.getString("companyName"));
				LocaleManager.user.setEmail(jsonObject.getString("email"));
				LocaleManager.user.setAvatarUrl(jsonObject.getString("headImage"));
				LocaleManager.user.setActive(jsonObject.getString("isActive"));
				LocaleManager.user.setMemberLevel(jsonObject.getString("memberLevel"));
				LocaleManager.user.setGroupId(jsonObject.getString("tbMemberGroupId"));
				LocaleManager.user.setRegisterTime(jsonObject.getString("regDate"));

				String grade="";
				try {
					// Formats the currency with two decimals and at least one integer digit, so
					// 12.5 gives "12.50" and 0.5 gives "0.50". If the key is missing or not a
					// number, grade stays "".
					Double virtualCurrencyD = jsonObject.getDouble("virtualCurrency");
					DecimalFormat df  = new DecimalFormat("######0.00");
					grade = df.format(virtualCurrencyD);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LocaleManager.user.setGrade("" + grade);    // 虚拟货币

				// b2bId
				if (StringUtils.isNotEmpty(jsonObject.getString("tbMemberId"))){
					LocaleManager.user.setMemberId(jsonObject.getString("tbMemberId"));
				}


				// openId
				LocaleManager.user.setOpenId(StringUtils.tryGetString(jsonObject, "openId", ""));

				// The chat-server login runs only in debugMode and only when the stored origin is
				// not "freeze". Every other case finishes the login straight away.
				if (LocaleManager.debugMode) {

					if (!LocaleManager.user.getOrigin().equals("freeze")) {
						// 登录
						requestImLogin(userName, password, new NetCallback(){
							@Override
							public void onResult(String result) {
								try {
									ResponseData rdata = ImResponseParser.parseLoginResponse(result);
									// Only resultCode 0 stores the session and starts the IM
									// service before finishing. Any other value or a parse error
									// goes to onFailure.
									if(rdata.getResultCode()==0){
										IMManager.getInstance().setSession(rdata);
										IMManager.getInstance().startIMService(LoginActivity.this);
										progressBar.setVisibility(View.GONE);
										onLoginSuccess();
									}else{
										onFailure(new HttpException(), "login IM fail!");
									}
								}catch(Exception e){
									e.printStackTrace();
									onFailure(new HttpException(), "login IM fail!");
								}
							}

							@Override
							public void onFailure(HttpException e, String msg) {
								// 即使聊天服登录失败，也允许登录成功（虽然没有聊天功能）
								progressBar.setVisibility(View.GONE);
								// A failed chat login still calls onLoginSuccess, so the user is
								// signed in without chat.
								onLoginSuccess();
							}

						});
					} else {
						progressBar.setVisibility(View.GONE);
						onLoginSuccess();
					}
				} else {
					progressBar.setVisibility(View.GONE);
					onLoginSuccess();

				}
			}
		} catch (JSONException addressNull) {
			addressNull.printStackTrace();
		}
	}


	/**
	 * IMManager.connectionCount decides how the password is sent. With 0 it is sent under
	 * "password" using encodeLegacy. With 2 it is sent under "newPassword" using
	 * EmojiImageGetter.encryptPassword. Any other value, such as 1, sends the raw password under
	 * "password". The request is a POST of form fields to httpServiceUrl.
	 */
	public static void requestImLogin(String loginId, String password, NetCallback callback){
		RequestParams params = new RequestParams();
		params.addBodyParameter("function", "login");
		params.addBodyParameter("loginId", loginId);
		String pwd = password;
		String pwd_key = "password";
		if(IMManager.connectionCount==0) {
			pwd_key = "password";
			pwd = PasswordEncoder.encodeLegacy(password);
		}else if(IMManager.connectionCount==2){
			pwd_key = "newPassword";
			pwd = EmojiImageGetter.encryptPassword(password);
		}
		params.addBodyParameter(pwd_key, pwd);
		Net.post(new NetPostRequest(ServerUrls.httpServiceUrl,params), callback, false, false);

	}

	/**
	 * Everything happens only if the application handler exists: the toast, the MSG_REFRESH_CENTER
	 * message to MainActivity, and finish. With no handler the screen stays open and the progress
	 * bar is already hidden.
	 */
	private void onLoginSuccess(){
		if (MyApplication.getInstance().getHandler() != null) {
			ToastUtils.showMyToast(R.string.login_sucess);
			HandlerMessage.of(MainActivity.MSG_REFRESH_CENTER)
					.send(MyApplication.getInstance().getHandler());
			finish();
		}
	}


	/**
	 * 把登录的用户名/密码保存到本地
	 */
	public void saveLoginCredentials(String account, String password) {
		try {
			SharedPreferences sp = getSharedPreferences("LoginMessage",MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			//*** 由于可能切换第三方登录，这里切断与第三方的关系 *********
			editor.clear();

			editor.putString("email", ParamEncryptor.encrypt(account))//邮箱、手机号码
					.putString("password", ParamEncryptor.encrypt(password))
					.putBoolean("isCanLogin", true)
					.putBoolean("isOtherThirdPartyLogin",false);
			editor.commit();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 第三方登录信息保存到本地
	 */
	public void saveThirdPartyInfo(Map<String,String> map){

		try {
			SharedPreferences sp = getSharedPreferences("LoginMessage",MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			//*** 由于可能切换第三方登录，这里切断与第三方的关系 *********
			editor.clear();

			for (String key : map.keySet()) {
				String value = map.get(key);
				if(key.equals("screen_name")){
					screenName = value;
					editor.putString("screen_name",screenName);
				}
				if(thirdPartyType == 1){//QQ
					if(key.equals("openid")){//openid
						openId = value;
						editor.putString("openid",openId);
					}
					if(key.equals("profile_image_url")){//头像
						editor.putString("profile_image_url",value);
					}
				}else if(thirdPartyType == 2){//新浪
					if(key.equals("idstr")){//uid
						openId = value;
						editor.putString("openid",openId);
					}
					if(key.equals("avatar_hd")){//头像
						editor.putString("profile_image_url",value);
					}
				}

				// Logs each profile key name, without its value, under the tag "info".
				Log.i("info", key);
			}

			editor.putBoolean("isCanLogin", true)
					.putBoolean("isOtherThirdPartyLogin",true);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用openId直接登陆
	 */
	public static void requestOpenIdLogin(String openId, NetCallback callback){

		RequestParams params = null;
		String content = NetJson.getInstance().start()
				.add("openId", openId)
				.end();
		try {
			params = new RequestParams();
			String encyptStr = ParamEncryptor.encrypt(content);
			JSONObject targetJsonObject = new JSONObject();
			JSONObject innerJsonObject = new JSONObject();
			innerJsonObject.put("param",encyptStr);
			targetJsonObject.putOpt("paramPo",innerJsonObject);
			StringEntity stringEntity = new StringEntity(JSONObjectInstrumentation.toString(targetJsonObject));
			stringEntity.setContentType("text/json");
			params.setBodyEntity(stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (params != null) {
			Net.post(new NetPostRequest(ServerUrls.memberByOpenIdUrl, params), callback,true,true);
		}
	}

	/**
	 * Uses the same encrypted "paramPo" wrapper as requestOpenIdLogin, adds registerSource
	 * "android", and posts to insertOAuthMemberUrl.
	 */
	public static void requestThirdPartyRegister(String userName, String openId, NetCallback callback){

		RequestParams params = null;
		String content = NetJson.getInstance().start()
				.add("userName", userName)
				.add("openId", openId)
				.add("registerSource", "android")
				.end();
		try {
			params = new RequestParams();
			String encyptStr = ParamEncryptor.encrypt(content);
			JSONObject targetJsonObject = new JSONObject();
			JSONObject innerJsonObject = new JSONObject();
			innerJsonObject.put("param",encyptStr);
			targetJsonObject.putOpt("paramPo",innerJsonObject);
			StringEntity stringEntity = new StringEntity(JSONObjectInstrumentation.toString(targetJsonObject));
			stringEntity.setContentType("text/json");
			params.setBodyEntity(stringEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (params != null) {
			Net.post(new NetPostRequest(ServerUrls.insertOAuthMemberUrl, params), callback,true,true);
		}
	}

	/**
	 * Removes every key in "LoginMessage", both form-login and third-party entries.
	 */
	public void clearLoginMessage(){
		SharedPreferences sp = getSharedPreferences("LoginMessage",MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear().commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to shareApi, which is how the OAuth flow started by doOauthVerify
		// reaches authListener.
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN it hides the soft keyboard when KeyBoardUtil says the touch is outside
		// the focused input, then dispatches normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {
				InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				if (manager != null)
					manager.hideSoftInputFromWindow(v
							.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(ev);
		}
		// Every other action goes to the window first and falls back to onTouchEvent only when no
		// view consumed it.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

}
