package com.dramelor.section.center.activity.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.FileUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.im.core.IMManager;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class MoreActivity extends BaseAppCompatActivity implements View.OnClickListener {

	@ViewInject(viewId=R.id.common_toolbar)
	Toolbar toolbar;
	
	@ViewInject(viewId=R.id.clearCache_FL)
	FrameLayout             clearCacheLayout;      // 清理缓存布局
	@ViewInject(viewId=R.id.clearCache_TV)
	TextView                clearCacheTextView;    // 清理缓存文本
	
	@ViewInject(viewId=R.id.centerCheckUpdate_FL)
	FrameLayout 		     checkUpdateLayout;     // 版本检测布局
	@ViewInject(viewId=R.id.centerCheckUpdate_TV)
	TextView				checkUpdateTextView;   // 检测版本文本
	
	@ViewInject(viewId=R.id.about_me_FL)
	FrameLayout             aboutMeLayout;         // 关于我们布局
	@ViewInject(viewId=R.id.about_me_TV)
	TextView                aboutMeTextView;       // 关于我们文本
	
	@ViewInject(viewId=R.id.service_deal_FL)
	FrameLayout             serviceDealLayout;     // 服务条约布局
	@ViewInject(viewId=R.id.service_deal_TV)
	TextView                serviceDealTextView;   // 服务条约文本
	
	@ViewInject(viewId=R.id.user_suggest_FL)
	FrameLayout             userSuggestLayout;     // 用户建议布局
	@ViewInject(viewId=R.id.user_suggest_TV)
	TextView                userSuggestTextView;   // 用户建议文本
	@ViewInject(viewId=R.id.login_out)
	TextView                loginOutTextView;      // 退出登录

	/**
	 * Last cache size shown in the label; the clear row reads it to choose between the "no cache"
	 * toast and the confirm dialog.
	 */
	private String          cacheSize;
	private ProgressDialog  progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		InjectUtil.injectView(this);
		initViews();
		initData();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void initData() {
		refreshCacheSize();
		showVersion();
	}
	
	/** 当前版本号码 */
	private void showVersion() {
		String version = SystemUtils.getVersionName(this);
		// An empty version name leaves the plain label without the bracketed version.
		if (StringUtils.isNotEmpty(version)) {
			checkUpdateTextView.setText(UIUtils.getString(R.string.check_update)
					+ "(" + UIUtils.getString(R.string.now_version) + version + ")");
		} else {
			checkUpdateTextView
					.setText(UIUtils.getString(R.string.check_update));
		}
	}


	private void refreshCacheSize() {

		cacheSize = FileUtils.getAppCacheSize();
		if (StringUtils.isNotEmpty(cacheSize)) {
			// A "0.0Byte" result is rewritten to "0.0M", the one value the clear-cache click
			// treats as empty.
			if(cacheSize.equals("0.0Byte")){
				cacheSize="0.0M";
			}
			clearCacheTextView.setText(UIUtils.getString(R.string.clear_cache)+ "(" + cacheSize + ")");
		} else {
			// The label shows "(0.0M)" but cacheSize stays empty, so a tap on the clear row then
			// does nothing.
			clearCacheTextView.setText(UIUtils.getString(R.string.clear_cache) + "(0.0M)");
		}
	}



	public void initViews() {
		toolbar.setTitle(R.string.setup);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		if (LocaleManager.hasUser()) {
			loginOutTextView.setVisibility(View.VISIBLE);
		} else {
			loginOutTextView.setVisibility(View.GONE);
		}

		loginOutTextView.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		aboutMeLayout.setOnClickListener(this);
		serviceDealLayout.setOnClickListener(this);
		userSuggestLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_suggest_FL:
			Intent intent = new Intent();
			// Without a user, login opens instead of feedback and its return is handled under
			// request code 2020.
			if (LocaleManager.hasUser()) {
				intent.setClass(this, UserSuggestionsActivity.class);
				startActivity(intent);
			} else {
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 2020); // 登录请求码
			}
			break;
		case R.id.clearCache_FL:
			if (StringUtils.isNotEmpty(cacheSize)) {
				if (cacheSize.equals("0.0M")) {// 无缓存
					ToastUtils.showMyToast(this, R.string.no_cache_cleared);
				} else {
					confirmClearCache();
				}
			}

			break;
		case R.id.centerCheckUpdate_FL:
			progressDialog = DialogUtils.showProgressDialog(this);
			// A manual check turns the stored "is_auto_update" preference back on if it was off;
			// when absent it reads as true.
			boolean isAutoUpdate=SharePreferencesUtil.getBoolean(this, "is_auto_update", true);
			if(!isAutoUpdate){//如果不是自动升级就改成自动升级
				SharePreferencesUtil.putBoolean(this, "is_auto_update", true);
			}

			String p = NetJson.getInstance().start()
					.add("mobileSystem", "andriod")
					.add("name", "exampleapp")
					.end();

			// The reply is expected as {"code":0,"ret":{"version":...,"explain":...}}; another
			// code, a missing "ret" or a JSON error goes to onFailure.
			Net.get(new NetGetRequest(com.dramelor.common.config.ServerUrls.newVersionUrl,p), new NetCallback() {

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils.showMyToast(MoreActivity.this, R.string.load_error);
							DialogUtils.dismissProgressDialog(progressDialog);
							

                            // Failure sets RESULT_OK with isUpdate false and an empty explain but
                            // keeps the screen open, so the caller gets it when the screen is
                            // later closed unless a later setResult replaces it.
                            Intent data_ = new Intent();
							data_.putExtra("isUpdate", false);
							data_.putExtra("explain", "");
							setResult(RESULT_OK, data_);
						}

						@Override
						public void onResult(String json) {
							try {
								JSONObject jsonObject = JSONObjectInstrumentation.init(json);
								int code = jsonObject.getInt("code");
								if (code == 0) {
				                    JSONObject ret = jsonObject.getJSONObject("ret");
				                    // A missing "version" becomes "-1", which parses to -1 and
				                    // counts as no update below.
				                    String version = StringUtils.tryGetString(ret, "version", "-1");
				                    String explain = StringUtils.tryGetString(ret, "explain", "");

				                    if (StringUtils.isNotEmpty(version)){
				                        // The server number is compared with the installed version
				                        // code, e.g. server "15" against installed 14 reports an
				                        // update, while 14 or lower shows the up-to-date toast.
				                        int newVersion = Integer.parseInt(version);
				                        int oldVersion = SystemUtils.getVersionCode(MoreActivity.this);
				                        if (newVersion == -1 || oldVersion == -1 || newVersion <= oldVersion){
				                            ToastUtils.showMyToast(MoreActivity.this, R.string.already_using_the_latest_version_thanks);
				                        } else {
				                            Intent data = new Intent();
				                            data.putExtra("isUpdate", true);
				                            data.putExtra("explain", explain);
				                            setResult(RESULT_OK, data);
				                            // The update is not installed here; the caller gets
				                            // isUpdate true and the explanation text and acts on
				                            // them.
				                            finish();
				                        }
				                        
							   	  	 	
									 	 // Reached after both the up-to-date toast and the update
									 	 // branch, so the spinner closes in either case.
									 	 DialogUtils.dismissProgressDialog(progressDialog);
				                    } else {
				                    	// An empty version string is treated like a network
				                    	// failure.
				                    	onFailure(new HttpException(""), "");
				                    }
                                }else {
                                	onFailure(new HttpException(""), "");
                                }
							} catch (JSONException e) {
								e.printStackTrace();
								onFailure(new HttpException(""), "");
							}
						}
					});
			break;
		case R.id.about_me_FL:
			Intent about = new Intent(this, AboutLao1818Activity.class);
			startActivity(about);

			break;
		case R.id.service_deal_FL:
			Intent deal = new Intent(this, AboutDetailActivity.class);
			// False selects the service agreement text in the shared detail screen.
			deal.putExtra("isHelpCenter", false);
			startActivity(deal);

			break;
		case R.id.login_out:
			DialogUtils.showSimpleAlterDialog(this,
					getResources().getString(R.string.tip),
					getResources().getString(R.string.logout),
					getResources().getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Logout clears the in-memory user and stops the IM service before
							// changing stored login data.
							LocaleManager.user = null;
							IMManager.getInstance().stopIMService(MoreActivity.this);
							loginOutTextView.setVisibility(View.GONE);

							SharedPreferences sharedPreferences = getSharedPreferences(
									"LoginMessage", 0);
							SharedPreferences.Editor sharedataEditor = sharedPreferences.edit();

							// Third-party logins only lose auto-login; account logins also have
							// the saved password removed.
							if (sharedPreferences.getBoolean(
									"isOtherThirdPartyLogin", false)) { // 第三方登录
								sharedataEditor.putBoolean("isCanLogin", false).commit(); // 设不成自动登陆
							} else {
								sharedataEditor.remove("password")
										.putBoolean("isCanLogin", false)
										.commit(); // 删除保存的密码
							}

							Intent data_ = new Intent();
							data_.putExtra("isLoginOut", true);
							setResult(RESULT_OK, data_);
							finish();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			break;
		default:
			break;
		}
	}

	boolean    pendingFlag           = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2020:
			// After the login screen returns, the logout row follows whether a user now exists,
			// whatever the result code.
			if (LocaleManager.hasUser()) {
				loginOutTextView.setVisibility(View.VISIBLE);
			} else {
				loginOutTextView.setVisibility(View.GONE); 
			}
			break;
		default:
			break;
		}
	}

	private void confirmClearCache() {
		// The message starts with the current size, e.g. "12.5M" followed by the confirm text.
		DialogUtils.showSimpleAlterDialog(this, UIUtils.getString(R.string.clear_cache), cacheSize + UIUtils.getString(R.string.sure_you_remove),
							UIUtils.getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Deletes the files under the app cache path, then recomputes
									// the size so the label and cacheSize match what is left.
									FileUtils.delAllFile(FileUtils.getMyCachePath());
									refreshCacheSize();
									ToastUtils.showMyToast(MoreActivity.this, R.string.cache_cleared);
								}
							});
	}
}
