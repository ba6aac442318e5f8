// Stand-in for the Umeng analytics settings (com.umeng.analytics.AnalyticsConfig), written from this
// app's callers. No analytics are collected or sent; the setting is only kept.
package com.umeng.analytics;

public class AnalyticsConfig {

	private static volatile boolean encrypt;

	private AnalyticsConfig() {
	}

	public static void enableEncrypt(boolean enable) {
		encrypt = enable;
	}
}
