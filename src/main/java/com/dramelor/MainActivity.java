/*
 * Runs the main screen, where a radio-button tab bar switches among four fragments that share one
 * container, with only the chosen one shown. The first pass through initTabs while the
 * application-wide enabled flag is set replays a saved login into the shared LocaleManager.user.
 * On Wi-Fi that pass also asks the server for a newer version and offers a dialog that starts
 * UpdateDownloadService. The receiver follows that service's broadcasts to drive the progress bar
 * and open the installer. A reload (after restored state, a country change or a network retry)
 * shows a blocking dialog, then relaunches this activity on the current tab.
 */
package com.dramelor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.base.MyApplication;
import com.dramelor.common.activity.SubGuideActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.MessageId;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.update.UpdateDownloadService;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.search.SearchActivity;
import com.dramelor.section.category.CategoryFragment;
import com.dramelor.section.center.CenterFragment;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.center.model.Member;
import com.dramelor.section.channel.ChannelFragment;
import com.dramelor.section.home.HomeContentFragment;
import com.dramelor.section.home.activity.CountrySelectActivity;
import com.dramelor.section.purchase_sale.BusinessTripEnrollActivity;
import com.dramelor.view.UpdateDialog;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseAppCompatActivity implements
		RadioGroup.OnCheckedChangeListener {

	public static final int MSG_REFRESH_CENTER = 0x166;

	/**为 true 时，onRestart 中切回首页*/
	private static boolean needRestart = false;

	/**
	 * Each tab fragment stays null until its tab is first shown. After that it is only hidden or
	 * shown, so its state survives tab switches until restartApp removes and nulls all four.
	 */
	private HomeContentFragment homeFragment;
	private CategoryFragment categoryFragment;
	private ChannelFragment channelFragment;
	private CenterFragment centerFragment;

	/**
	 * Filled by InjectUtil.injectView in onCreate, so these are null until that call, and initTabs
	 * must come after it.
	 */
	@ViewInject(viewId = R.id.main_tabbar_rg)
	private RadioGroup tabGroup;

	@ViewInject(viewId = R.id.main_home_rb)
	private RadioButton homeRadio;

	@ViewInject(viewId = R.id.main_center_rb)
	private RadioButton centerRadio;

	@ViewInject(viewId = R.id.update_progressbar)
	private ProgressBar updateProgressBar;

	/**
	 * Created by showLoadingDialog during a reload and dismissed in restartApp or onDestroy.
	 */
	private ProgressDialog progressDialog;
	private UpdateDialog updateDialog;
	/**忽略版本更新提醒*/
	private boolean skipUpdateReminder;
	/**当前显示页面的tab id*/
	private int currentTab = R.id.main_home_rb;

	/**
	 * Registered in initTabs and unregistered in onDestroy; the "type" extra picks the download
	 * stage, and any unlisted type is ignored.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		// Keeps the last reported percentage across broadcasts, so a TYPE_START redraws the bar at
		// that value instead of zero.
		private int progress = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (UpdateDownloadService.ACTION_UPDATE_TYPE.equals(intent
					.getAction())) {
				Bundle bundle = intent.getExtras();
				switch (bundle.getInt("type")) {
				case UpdateDownloadService.TYPE_PROGRESS:
					progress = bundle.getInt("progress", 0);
					// 下载中
					if (updateProgressBar.getVisibility() != View.VISIBLE) {
						updateProgressBar.setVisibility(View.VISIBLE);
					}
					// The Runnable reads the field when it runs, so if several broadcasts arrive
					// before it runs, the bar shows the latest value.
					updateProgressBar.post(new Runnable() {
						@Override
						public void run() {
							updateProgressBar.setProgress(progress);
						}
					});
					break;
				case UpdateDownloadService.TYPE_SUCCESS:
					// 下载完毕
					if (updateProgressBar.getVisibility() != View.GONE) {
						updateProgressBar.setVisibility(View.GONE);
					}
					// Passes the file at UpdateDownloadService.APK_FILE to installApk once the bar
					// is hidden.
					installApk(new File(UpdateDownloadService.APK_FILE));
					break;
				case UpdateDownloadService.TYPE_START:
					// 准备更新
					if (updateProgressBar.getVisibility() != View.VISIBLE) {
						updateProgressBar.setVisibility(View.VISIBLE);
					}
					updateProgressBar.post(new Runnable() {
						@Override
						public void run() {
							updateProgressBar.setProgress(progress);
						}
					});
					ToastUtils.showMyToast(MainActivity.this,
							R.string.up_date_loading);
					break;
				case UpdateDownloadService.TYPE_FAILURE:
					// 下载失败
					if (updateProgressBar.getVisibility() != View.GONE) {
						updateProgressBar.setVisibility(View.GONE);
						ToastUtils.showMyToast(MainActivity.this,
								R.string.up_date_fail);
					}
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initHandler comes before the handler field is given to MyApplication and later used by
		// handleBackPress.
		initHandler(this);


		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		// 绑定Handler
		MyApplication.getInstance().setHandler(handler);

		// Views must be injected before initTabs, which reads tabGroup and the radio buttons.
		InjectUtil.injectView(this);
		setAnimationEnabled(false);
		initTabs();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Instead of restoring saved view state, reloads all data, which ends in restartApp
		// relaunching this activity.
		reloadData();
	}

	/**
	 * Static so another screen can ask that the next onRestart switch to the home tab; onRestart
	 * clears the flag after using it.
	 */
	public static void setNeedRestart(boolean needRestart) {
		MainActivity.needRestart = needRestart;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (needRestart) {
			showHomeTab();
			needRestart = false;
		}
	}

	private void initTabs() {
		// "showPage" holds a tab radio id, which restartApp fills with currentTab. Only the center
		// id gets its own branch, and any other value, including category or channel, opens home.
		this.currentTab = this.getIntent().getIntExtra("showPage", R.id.main_home_rb);
		canRetryConnect = true;
		this.tabGroup.setOnCheckedChangeListener(this);
		if (this.currentTab == R.id.main_center_rb) {
			showCenterFragment();
			// setChecked fires onCheckedChanged, which calls showCenterFragment again; the
			// fragment now exists and is not hidden, so that second call does nothing.
			this.centerRadio.setChecked(true);
		} else {
			// 显示首页
			showHomeTab();
		}
		registerUpdateReceiver();
		autoLogin();
	}

	private void registerUpdateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UpdateDownloadService.ACTION_UPDATE_TYPE);
		registerReceiver(updateReceiver, filter);
	}

	private void autoLogin() {
		// The flag is cleared at once, so auto login and the update check run only once, until
		// something sets the flag again.
		if (MyApplication.getInstance().getEnabled()) {
			// 首次运行初始化程序
			// 关闭自动启动
			MyApplication.getInstance().setEnabled(false);
			// 启动程序加密umeng统计数据传输
			AnalyticsConfig.enableEncrypt(true);

			SharedPreferences userPref = this.getSharedPreferences("LoginMessage",
					Context.MODE_PRIVATE);
			// Needs "isCanLogin" in "LoginMessage". Third-party accounts replay the stored openid,
			// and the others decrypt the stored email and password; a decrypt failure is only
			// logged and no login is tried.
			if (userPref != null && userPref.getBoolean("isCanLogin", false)) {
				boolean isOtherLogin = userPref.getBoolean(
						"isOtherThirdPartyLogin", false);
				if (isOtherLogin) {
					// 第三方登录
					String openId = userPref.getString("openid", "");
					if (StringUtils.isNotEmpty(openId)) {
						loginWithOpenId(openId);
					}
				} else {
					// 邮箱登录
					String email = userPref.getString("email", "");
					String password = userPref.getString("password", "");
					if (StringUtils.isNotEmpty(email)
							&& StringUtils.isNotEmpty(password)) {
						try {
							loginWithEmail(ParamEncryptor.decrypt(email),
									ParamEncryptor.decrypt(password));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
			// The update check runs only on Wi-Fi, and checkUpdate also returns at once when
			// "is_auto_update" is false.
			if (SystemUtils.isWifi(this)) {
				checkUpdate();
			}
		}
	}

	/**检测更新*/
	private void checkUpdate() {
		// check enabled
		if (!SharePreferencesUtil.getBoolean(this, "is_auto_update", true)) {
			return;
		}
		NetJson netJson = NetJson.getInstance();
		// The JSON that NetJson builds is sent as the request's param value.
		String json = netJson.start().add("mobileSystem", "andriod")
				.add("name", "1818lao").end();
		NetGetRequest request = new NetGetRequest(
				"http://app2.example/ws/v1/dicService/mvc/getNewVersion?param=", json);

		Net.get(request, new NetCallback() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onResult(String json) {
				try {
					JSONObject jsonObject = JSONObjectInstrumentation.init(json);
					if (jsonObject.getInt("code") == 0) {
						JSONObject ret = jsonObject.getJSONObject("ret");
						// A missing "version" defaults to "-1", which the check below rejects. For
						// example, if the installed code is 14, a server "15" shows the dialog,
						// while "14" or "-1" does not.
						String version = StringUtils.tryGetString(ret,
								"version", "-1");
						String explain = StringUtils.tryGetString(ret,
								"explain", "");
						if (StringUtils.isNotEmpty(version)) {
							int latestVersionCode = Integer.parseInt(version);
							int currentVersionCode = SystemUtils
									.getVersionCode(MainActivity.this);
							if (latestVersionCode != -1
									&& currentVersionCode != -1
									&& latestVersionCode > currentVersionCode) {
								showUpdateDialog(explain);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	public void showUpdateDialog(String explain) {
		// Reset for each new dialog so an earlier tick does not carry over; the listener tracks
		// the checkbox, and only the negative button acts on it.
		this.skipUpdateReminder = false;
		updateDialog = new UpdateDialog.Builder(this)
				.setReminderListener(new UpdateDialog.Builder.ReminderListener() {
					@Override
					public void onChecked(boolean isChecked) {
						skipUpdateReminder = isChecked;
					}
				})
				.setTitle(R.string.get_new_vireson)
				.setMessage(explain)
				.setPositiveButton(new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// update
						Intent intent = new Intent(MainActivity.this,
								UpdateDownloadService.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						MainActivity.this.startService(intent);
						updateDialog.dismiss();
					}
				})
				.setNegativeButton(new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (skipUpdateReminder) {
							// Ticking the box and declining stores is_auto_update=false, so later
							// launches skip checkUpdate's request; the positive button ignores the
							// box.
							disableAutoUpdate();
						}
						updateDialog.dismiss();
					}
				}).create();
		updateDialog.show();
	}

	private void disableAutoUpdate() {
		SharePreferencesUtil.putBoolean(MainActivity.this, "is_auto_update",
				false);
	}

	private void installApk(File file) {
		Intent intent = new Intent("android.intent.action.VIEW");
		try {
			// chmod 644 file.toString()
			String[] command = {"chmod", "644", file.toString()};
			ProcessBuilder builder = new ProcessBuilder(command);
			builder.start().waitFor();
		} catch (IOException e) {
		} catch (InterruptedException e) {
			// Restores the interrupt status instead of dropping it.
			Thread.currentThread().interrupt();
		}
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

	private void loginWithOpenId(String openId) {
		LoginActivity.requestOpenIdLogin(openId, new NetCallback() {

			@Override
			public void onResult(String result) {
				if (result != null) {
					try {
						JSONObject json = JSONObjectInstrumentation.init(result);
						// Only code 0 with a non-empty "ret" counts. The old user is dropped
						// first, so saveUserInfo builds a new Member.
						if (json.getInt("code") == 0) {
							String str = json.getString("ret");
							if (StringUtils.isNotEmpty(str)) {
								LocaleManager.user = null;
								saveUserInfo(json);

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// A null result goes to the empty onFailure, so a failed auto login makes no
					// noise.
					onFailure(new HttpException(), "");
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}

	private void loginWithEmail(String un, String pd) {
		LoginActivity.requestLogin(un, pd, new NetCallback() {

			@Override
			public void onResult(String result) {
				if (StringUtils.isNotEmpty(result)) {
					try {
						JSONObject json = JSONObjectInstrumentation.init(result);
						int code = json.getInt("code");
						// Both 0 and 3020 count as a successful login here. Unlike the openid
						// path, any existing LocaleManager.user is reused and its fields are
						// overwritten.
						if (code == 0 || code == 3020) {
							saveUserInfo(json);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					onFailure(new HttpException(), "login fail!");
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}

	private void saveUserInfo(JSONObject json) {
		try {

			// Fields read with getString throw JSONException when absent, which stops the copy
			// part way; fields set before that stay on the user. Optional fields use tryGetString
			// with an empty default.
			JSONObject jsonObject = json.getJSONObject("ret");
			if (jsonObject != null) {
				if (LocaleManager.user == null) {
					LocaleManager.user = new Member();
				}
				LocaleManager.user.setOrigin(StringUtils.tryGetString(
						jsonObject, "status", ""));
				LocaleManager.user.setAddress(jsonObject.getString("address"));
				LocaleManager.user
						.setMemberName(jsonObject.getString("memberName"));
				LocaleManager.user.setCompanyName(jsonObject
						.getString("companyName"));
				LocaleManager.user.setEmail(jsonObject.getString("email"));
				LocaleManager.user
						.setAvatarUrl(jsonObject.getString("headImage"));
				LocaleManager.user.setActive(jsonObject.getString("isActive"));
				LocaleManager.user.setMemberLevel(jsonObject
						.getString("memberLevel"));
				LocaleManager.user.setGroupId(jsonObject
						.getString("tbMemberGroupId"));
				LocaleManager.user.setRegisterTime(jsonObject.getString("regDate"));

				// virtualCurrency is stored in the grade field with two decimals, so 12.5 becomes
				// "12.50" and 3 becomes "3.00"; if it is missing, grade is set to "".
				String data = "";
				try {
					Double virtualCurrencyNumber = jsonObject
							.getDouble("virtualCurrency");
					DecimalFormat decimalFormat = new DecimalFormat(
							"######0.00");
					data = decimalFormat.format(virtualCurrencyNumber);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LocaleManager.user.setGrade("" + data);
				// memberId is only overwritten when tbMemberId is non-empty, so a blank value
				// keeps any id from an earlier login.
				if (StringUtils.isNotEmpty(jsonObject.getString("tbMemberId"))) {
					LocaleManager.user.setMemberId(jsonObject
							.getString("tbMemberId"));
				}
				LocaleManager.user.setOpenId(StringUtils.tryGetString(jsonObject,
						"openId", ""));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 显示首页
	private void showHomeTab() {
		showHomeFragment();
		homeRadio.setChecked(true);
	}

	/**
	 * commitAllowingStateLoss lets this run from callbacks after the state is saved, accepting
	 * that the change may be lost on restore.
	 */
	private void addFragment(Fragment fragment) {
		FragmentTransaction trx = getSupportFragmentManager()
				.beginTransaction();

		trx.add(R.id.main_content_frameLayout, fragment);
		trx.commitAllowingStateLoss();
	}

	/**
	 * Hides every fragment created so far, then shows the target, so only the target stays
	 * visible. show comes last, so the target is shown even though it was also hidden in the same
	 * transaction.
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction trx = getSupportFragmentManager()
				.beginTransaction();
		if (homeFragment != null) {
			trx.hide(homeFragment);
		}
		if (categoryFragment != null) {
			trx.hide(categoryFragment);
		}
		if (channelFragment != null) {
			trx.hide(channelFragment);
		}
		if (centerFragment != null) {
			trx.hide(centerFragment);
		}
		trx.show(fragment);
		trx.commitAllowingStateLoss();
	}

	// 再按一次退出程序
	private boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key-down is consumed here and returns true; every other key goes to the default
		// handling.
		boolean original = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			handleBackPress();
		} else {
			original = super.onKeyDown(keyCode, event);
		}
		return original;
	}

	private void handleBackPress() {
		// Two back presses within 2000 ms finish the activity and end the process. The delayed
		// Runnable clears isExit, so a later single press only shows the toast again.
		if (isExit) {
			finish();
			System.exit(0);
		} else {
			// 再按一次退出程序
			ToastUtils.showMyToast(R.string.exit_app);
			isExit = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Records the checked tab so restartApp can reopen it.
		currentTab = checkedId;
		switch (checkedId) {
		case R.id.main_home_rb:
			showHomeFragment();
			break;
		case R.id.main_category_rb:
			// showCategory ignores its View argument, so null is fine here, and the method can
			// also serve as a layout onClick target.
			showCategory(null);
			break;
		case R.id.main_channel_rb:
			if (channelFragment == null) {
				channelFragment = new ChannelFragment();
				addFragment(channelFragment);
				showFragment(channelFragment);
			} else if (channelFragment.isHidden()) {
				showFragment(channelFragment);
			}
			break;
		case R.id.main_center_rb:
			showCenterFragment();
			break;
		default:
			break;
		}
	}

	private void showHomeFragment() {
		// On the first visit to home, the guide screen opens once and the flag is stored so it
		// does not open again.
		boolean isFirstEnterHome = SharePreferencesUtil.getBoolean(this,
				"isFirstEnterHome", true);
		if (isFirstEnterHome) {
			Intent intent = new Intent(this, SubGuideActivity.class);
			intent.putExtra("imgRid", R.drawable.jackaroo1);
			this.startActivity(intent);
			SharePreferencesUtil.putBoolean(this, "isFirstEnterHome", false);
		}
		// home fragment
		if (homeFragment == null) {
			homeFragment = new HomeContentFragment();
			addFragment(homeFragment);
			showFragment(homeFragment);
		} else if (homeFragment.isHidden()) {
			showFragment(homeFragment);
		}
		// Keeps the radio group in step when this is called directly. The resulting
		// onCheckedChanged calls back here, finds home already shown and checked, and stops.
		if (tabGroup.getCheckedRadioButtonId() != R.id.main_home_rb) {
			tabGroup.check(R.id.main_home_rb);
		}
	}

	private void showCenterFragment() {
		if (centerFragment == null) {
			centerFragment = new CenterFragment();
			addFragment(centerFragment);
			showFragment(centerFragment);
		} else if (centerFragment.isHidden()) {
			showFragment(centerFragment);
		}
	}

	/**
	 * Fragments are removed and their references cleared, then the dialog is dismissed and this
	 * activity finished. The environment is reset next, and a new instance starts with CLEAR_TOP
	 * and currentTab in "showPage", which its initTabs reads.
	 */
	private void restartApp() {
		removeFragment(homeFragment);
		removeFragment(categoryFragment);
		removeFragment(channelFragment);
		removeFragment(centerFragment);
		homeFragment = null;
		categoryFragment = null;
		channelFragment = null;
		centerFragment = null;
		DialogUtils.dismissProgressDialog(progressDialog);
		finish();
		SystemUtils.initEnvironment();
		Intent i = new Intent(this, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("showPage", currentTab);
		startActivity(i);
	}

	/**重新加载数据*/
	private void reloadData() {
		// Clears the station, then restartApp runs from MyApplication's reload callback.
		showLoadingDialog();
		LocaleManager.clearStation();
		MyApplication.getInstance().startLoading(new MyApplication.ReloadCallback() {
			@Override
			public void onReload() {
				restartApp();
			}
		});
	}

	private void showLoadingDialog() {
		this.progressDialog = DialogUtils.showProgressDialog(this, false, false);
	}

	// 是否可用网络尝试连接
	private boolean canRetryConnect = true;

	/**重试连接互联网*/
	public void tryConnectNet(View view) {
		// canRetryConnect allows one reload per activity instance, and later taps only show a
		// loading toast. initTabs resets it in each relaunched instance.
		if (SystemUtils.isConnectNet(this)) {
			if (canRetryConnect) {
				canRetryConnect = false;
				reloadData();
			} else {
				ToastUtils.showMyToast(this, R.string.loading);
			}
		} else {
			ToastUtils.showMyToast(this, R.string.net_error_tip);
		}
	}

	@MessageId(what = MSG_REFRESH_CENTER)
	private void handleRefreshCenter(Message msg) {
		// Refreshes only when the center fragment exists and reports itself initialized.
		if (this.centerFragment != null && centerFragment.initialized) {
			centerFragment.refreshUserInfo();
		}
	}

	@Override
	protected void onDestroy() {
		DialogUtils.dismissProgressDialog(this.progressDialog);
		progressDialog = null;
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so the failure is caught and logged.
			unregisterReceiver(updateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public void goChangeCountryStation(View view) {
		Intent i = new Intent(this, CountrySelectActivity.class);
		// Request code 10 ties this launch to onActivityResult, where RESULT_OK starts reloadData.
		startActivityForResult(i, 10);
		this.overridePendingTransition(R.anim.fragment_push_right_in,
				R.anim.fragment_push_left_out);
	}

	public void goActive1(View view) {
		Intent intent = new Intent(this, BusinessTripEnrollActivity.class);
		startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			if (resultCode == RESULT_OK) {
				// 重新加载数据
				reloadData();

			}
		}
	}

	public void goSearchActivity(View view) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	/**显示分类页面*/
	public void showCategory(View view) {
		if (categoryFragment == null) {
			categoryFragment = new CategoryFragment();
			addFragment(categoryFragment);
			showFragment(categoryFragment);
		} else if (categoryFragment.isHidden()) {
			showFragment(categoryFragment);
		}
		if (tabGroup.getCheckedRadioButtonId() != R.id.main_category_rb) {
			tabGroup.check(R.id.main_category_rb);
		}
	}

}
