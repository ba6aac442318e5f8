// Stand-in for the xUtils 2 log helper (com.lidroid.xutils.util.LogUtils), written from this app's callers.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "xUtils";

	private LogUtils() {
	}

	public static void i(String content) {
		Log.i(TAG, String.valueOf(content));
	}
}
