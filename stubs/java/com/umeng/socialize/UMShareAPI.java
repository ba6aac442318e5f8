// Stand-in for the Umeng share/sign-in service (com.umeng.socialize.UMShareAPI), written from this
// app's callers. The platforms' sign-in clients (QQ, Sina) are not part of this build, so every
// authorisation or profile request reports an error to its listener (on the main thread); it never
// makes up a signed-in user.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	/** action 值: 授权 / 取用户资料. */
	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform,
			UMAuthListener listener) {
		reportUnavailable(platform, ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform,
			UMAuthListener listener) {
		reportUnavailable(platform, ACTION_GET_PROFILE, listener);
	}

	/** 没有发起过平台页面, 所以没有要处理的返回结果. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void reportUnavailable(final SHARE_MEDIA platform, final int action,
			final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				listener.onError(platform, action, new UnsupportedOperationException(
						platform + " sign-in is not available"));
			}
		});
	}

	/** 每次取主线程的 Handler(测试之间主线程的 Looper 可能换过). */
	private static Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
