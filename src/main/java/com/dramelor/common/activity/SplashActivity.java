/*
 * Runs the launch screen: on first launch it resolves the user's country and locale, then shows
 * the logo while app data loads and moves on after at least one second. A stored firstStart flag,
 * cleared as soon as it is read, chooses between the country lookup chain and loading at once. The
 * lookup tries the SIM's country code through the server, then the device locale, then a fixed
 * default, and each branch ends in initAndLoad. Load completion or an offline timer posts message
 * 2031, whose handler opens GuideActivity on first launch or MainActivity otherwise.
 */
package com.dramelor.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.blueware.agent.android.BlueWare;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.base.BaseActivity;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.HandlerMessage;
import com.dramelor.common.inject.MessageId;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetNativeRequest;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.LanguageStringUtils;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.datebase.CountryDao;
import com.lidroid.xutils.exception.HttpException;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏画面
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Minimum time the splash stays up, in milliseconds.
	 */
	private static final long SPLASH_DURATION = 1000;

	@ViewInject(viewId = R.id.sp_iv)
	ImageView splashImage;
	/**
	 * Set when loading starts; sendSplashMessage subtracts it from the current time to find how
	 * long loading took.
	 */
	private long startTime;
	private long delayMillis;
	/**
	 * Kept from onCreate so startNextActivity can still take the first-launch path after the
	 * stored flag has been cleared.
	 */
	private boolean firstStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		InjectUtil.injectView(this);
		initHandler(this);
		setAnimationEnabled(true);
		BlueWare.withApplicationToken(
				"")
				.start(this.getApplication());
		// The stored flag is cleared before the lookup runs, so the first-launch path runs once
		// even if this launch never gets past the splash.
		firstStart = SharePreferencesUtil.getBoolean(this, "firstStart", true);
		if (firstStart) {
			SharePreferencesUtil.putBoolean(this, "firstStart", false);
			checkSimCountry();
		} else {
			initAndLoad();
		}
	}

	private void initAndLoad() {
		// 初始化用户环境
		SystemUtils.initEnvironment();
		splashImage
				.setImageDrawable(UIUtils.getDrawable(R.drawable.logo_start));

		// 判断网络状态是否可用
		if (SystemUtils.isConnectNet(SplashActivity.this)) {
			startTime = System.currentTimeMillis();
			MyApplication.getInstance().startLoading(
					new MyApplication.ReloadCallback() {

						@Override
						public void onReload() {
							sendSplashMessage();
						}
					});
		} else {
			delayMillis = SPLASH_DURATION;
			sendDelayedSplashMessage();
		}
	}

	private void checkSimCountry() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The operator string begins with the three-digit mobile country code, so at least three
		// characters are needed; for an operator of 46001 the MCC taken is 460.
		String simOperator = tm.getSimOperator();
		// 判断用户的运营商所在国家
		if(StringUtils.isNotEmpty(simOperator) && simOperator.length() > 2){
			String mcc = simOperator.substring(0, 3);

			// 请求服务器获取MCC所在国家ID
			NetGetNativeRequest req = new NetGetNativeRequest(
					ServerUrls.allCountryByMccUrl);
			req.add("lang", LanguageStringUtils.getLang());
			req.add("", mcc);
			Net.get(req, new NetCallback() {
				@Override
				public void onResult(String result) {
					// Only a response with code 0 and a non-empty data.countryId goes on to
					// loadCountryConfig; an empty body, another code, a missing id or bad JSON all
					// fall through to onFailure, which tries the device locale.
					if (StringUtils.isNotEmpty(result)) {
						try {
							JSONObject json = JSONObjectInstrumentation.init(result);
							if (null != json) {
								int code = json.getInt("code");
								if (0 == code) {
									json = json.getJSONObject("data");
									if (null != json) {
										String countryId = StringUtils.tryGetString(
												json, "countryId", "");
										if (StringUtils.isNotEmpty(countryId)) {
											loadCountryConfig(countryId);
											return;
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					onFailure(new HttpException(""), "");
				}

				@Override
				public void onFailure(HttpException ex, String msg) {
					// 获取用户所在国家失败，则根据手机地区信息来获取国家代码
					checkLocaleCountry();
				}
			});
		}else{//没有SIM卡（包括SIM不可用）
			checkLocaleCountry();
		}
	}

	/**
	 * 根据手机地区信息来获取国家代码
	 */
	private void checkLocaleCountry() {
		// The locale's region code, such as US, is upper-cased and looked up by name in the
		// country table.
		String localeCountry = Locale.getDefault().getCountry();
		if (StringUtils.isNotEmpty(localeCountry)) {
			final LocaleManager.LocaleInfo info = CountryDao.getInstance(this).findByName(
					localeCountry.toUpperCase());
			// A match needs both a country code and a language; with no region or an incomplete
			// row the method saves the default locale info instead.
			if (null != info && StringUtils.isNotEmpty(info.countryCode)
					&& StringUtils.isNotEmpty(info.language)) {
				// 加载地区代码
				MyApplication.getInstance().loadCountryCode(info.language,
						info.countryCode, new MyApplication.StringCallback() {

							@Override
							public void onValue(String value) {
								// An empty code from the server also ends in the default locale,
								// so each outcome of this callback reaches initAndLoad.
								if (StringUtils.isNotEmpty(value)) {
									LocaleManager.saveLocale(info, value);
									initAndLoad();
								} else {
									// 使用默认地区信息
									LocaleManager.saveLocale(
											new LocaleManager.LocaleInfo("110",
													""), "");
									initAndLoad();
								}
							}
						});
				// Returns so the default below is not saved while the load is still pending.
				return;
			}
		}

		// 使用默认地区信息
		LocaleManager.saveLocale(new LocaleManager.LocaleInfo("110", ""), "");
		initAndLoad();
	}

	/**
	 * 加载国家配置
	 * 
	 * @param countryId
	 *            国家ID
	 */
	private void loadCountryConfig(String countryId) {
		// Looks up the server's country id in the local table; a missing row, an incomplete row or
		// an empty loaded code falls back to checkLocaleCountry, so every branch leads to
		// initAndLoad or the locale check.
		final LocaleManager.LocaleInfo info = CountryDao.getInstance(this).findByCode(
				countryId);
		if (null != info && StringUtils.isNotEmpty(info.countryCode)
				&& StringUtils.isNotEmpty(info.language)) {
			// 加载地区代码
			MyApplication.getInstance().loadCountryCode(info.language,
					info.countryCode, new MyApplication.StringCallback() {

						@Override
						public void onValue(String value) {
							if (StringUtils.isNotEmpty(value)) {
								LocaleManager.saveLocale(info, value);
								initAndLoad();
							} else {
								// 根据手机地区信息查询地区代码
								checkLocaleCountry();
							}
						}
					});
		} else {
			// 根据手机地区信息查询地区代码
			checkLocaleCountry();
		}
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Runs for message id 2031, the id both send methods use, and leaves the splash.
	 */
	@MessageId(what = 2031)
	private void onSplashTimeout(Message msg) {
		startNextActivity();
	}

	/**
	 * Posts from a new thread, which reads delayMillis, so the field must be set before this call.
	 */
	private void sendDelayedSplashMessage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HandlerMessage.of(2031)
						.sendDelayed(handler, delayMillis);
			}
		}).start();
	}

	/**
	 * Pads the splash out to SPLASH_DURATION: if loading took 300 ms the message is delayed 700
	 * ms; at 1000 ms or more it is sent at once.
	 */
	private void sendSplashMessage() {
		long usedTime = System.currentTimeMillis() - startTime;
		if (usedTime < SPLASH_DURATION) {
			delayMillis = SPLASH_DURATION - usedTime;
			sendDelayedSplashMessage();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					HandlerMessage.of(2031)
							.send(handler);
				}
			}).start();
		}
	}

	private void startNextActivity() {
		Intent intent = new Intent();
		// Uses the flag kept from onCreate, because the stored one is already false here.
		if (firstStart) {// 首次启动程序
			// 创建快捷图标
			createShortcut(UIUtils.getString(R.string.app_name));
			// Passing false makes GuideActivity show its enter button on the last page instead of
			// closing on a page tap.
			intent.putExtra("isForNewUserHelp", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(SplashActivity.this, GuideActivity.class);
		} else {
			intent.putExtra("showPage", R.id.main_home_rb);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(SplashActivity.this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 创建快捷图标
	 */
	private void createShortcut(String shortcutStr) {
		// Asks the launcher to add a home-screen icon whose intent relaunches this splash as a
		// launcher entry.
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutStr);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
				R.mipmap.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(SplashActivity.this, SplashActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcut);
	}

	/**
	 * Back needs two presses within 2000 ms: the first shows a toast and sets exiting, a delayed
	 * task clears it, and a second press in time finishes and ends the process. Other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (exiting) {
				finish();
				System.exit(0);
			} else {
				ToastUtils.showMyToast(this, R.string.exit_app);
				exiting = true;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						exiting = false;
					}
				}, 2000);
			}
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	/**
	 * Set by the first back press and cleared 2000 ms later through the handler.
	 */
	private boolean exiting = false;
}
