/*
 * Static entry points that send HTTP requests through xUtils and report back through a
 * NetCallback. Each call takes one of two lazily created shared clients from getHttp. It forwards
 * failure and progress events unchanged and passes the response text to onResult. post and
 * getByHttp can decrypt responses with ParamEncryptor and turn decryption errors into onFailure.
 * The NetGetRequest overload of get can answer from CacheManager first, and it stores fresh
 * decrypted results under the request's encoded URL.
 */
package com.dramelor.common.net;

import com.dramelor.common.cache.CacheManager;
import com.dramelor.common.util.LogUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Title: Net.java
 * 
 * Description: 网络层对外使用的静态访问类.
 */
public class Net {

	/**
	 * GET requests use httpGet and every other method uses httpPost; getHttp creates each one on
	 * first use.
	 */
	private static HttpUtils httpPost = null;
	private static HttpUtils httpGet = null;

	/**
	 * Synchronized so that two concurrent first calls cannot build two clients for the same slot.
	 * Each client gets a 15000 ms socket timeout and no automatic retries, so a failed request
	 * reaches onFailure directly.
	 */
	private static synchronized HttpUtils getHttp(HttpMethod method) {
		if (method.equals(HttpMethod.GET)) {
			if (httpGet == null) {
				httpGet = new HttpUtils();
				httpGet.configSoTimeout(15000);
				httpGet.configRequestRetryCount(0);
			}
			return httpGet;
		} else {
			if (httpPost == null) {
				httpPost = new HttpUtils();
				httpPost.configSoTimeout(15000);
				httpPost.configRequestRetryCount(0);
			}
			return httpPost;
		}
	}

	/**
	 * isDes decides whether the response body is decrypted before onResult. useJsonPost only picks
	 * the Content-Type header; the body itself comes from request.getRequestParams().
	 */
	public static void post(final NetPostRequest request,
			final NetCallback callback, boolean isDes, boolean useJsonPost) {
		final boolean isResultDes3 = isDes;
		HttpUtils httpUtils = getHttp(HttpMethod.POST);
		RequestParams prarams = request.getRequestParams();
		if (useJsonPost) {
			prarams.addHeader("Content-Type", "application/json");
		} else {
			prarams.addHeader("Content-Type", "application/x-www-form-urlencoded");
		}
		httpUtils.send(HttpMethod.POST, request.getUrl(), prarams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String content) {
						callback.onFailure(error, content);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						callback.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A decryption error goes through this callback's own onFailure with null
						// content, so callers see it like a network failure.
						if (isResultDes3) {
							try {
								callback.onResult(ParamEncryptor
										.decrypt(responseInfo.result));
							} catch (Exception e) {
								onFailure(new HttpException(
										"http decode des3 parse error!"), null);
							}
						} else {
							callback.onResult(responseInfo.result);
						}
					}
				});
	}

	public static void get(final NetGetRequest request,
			final NetCallback callback) {
		// A null request is ignored and no callback fires.
		if (request != null) {
			if (request.isUseCache()) {
				// The cache lookup runs on a new thread. A hit is posted to the main looper, so
				// onResult runs there. A miss falls back to a network request started from this
				// worker thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String s = CacheManager.getCachedContent(request
								.getEncodeUrl());
						if (StringUtils.isNotEmpty(s)) {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									callback.onResult(s);
								}
							});
						} else {
							getByHttp(request, callback);
						}
					}
				}).start();

			} else {
				getByHttp(request, callback);
			}
		}
	}

	/**
	 * Plain GET to the address built by getTargetUrl; the response is passed on without decryption
	 * and nothing is cached.
	 */
	public static void get(final NetGetNativeRequest request,
			final NetCallback callback) {
		HttpUtils httpUtils = getHttp(HttpMethod.GET);
		String pathUrl = request.getTargetUrl();
		httpUtils.send(HttpMethod.GET, pathUrl,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String content) {
						callback.onFailure(error, content);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						callback.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						callback.onResult(responseInfo.result);
					}
				});
	}

	/**
	 * Network path for NetGetRequest, where the encoded URL is both the request address and the
	 * cache key. Cache expiry is set to 0 on the shared GET client before sending.
	 */
	private static void getByHttp(final NetGetRequest request,
			final NetCallback callback) {
		HttpUtils httpUtils = getHttp(HttpMethod.GET);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpMethod.GET, request.getEncodeUrl(),
				new RequestCallBack<String>() {
					private String ret;

					@Override
					public void onFailure(HttpException error, String content) {
						callback.onFailure(error, content);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						callback.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Every response on this path is decrypted; if decryption throws, the
							// error becomes an onFailure with null content.
							ret = ParamEncryptor.decrypt(responseInfo.result);
							callback.onResult(ret);
							// The result is delivered first and only then saved on a background
							// thread for request.getCacheDay() days. Empty results are never
							// cached.
							if (request.isUseCache()
									&& StringUtils.isNotEmpty(ret)) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										int cacheDay = request.getCacheDay();
										CacheManager.saveCache(
												request.getEncodeUrl(), ret,
												cacheDay);
									}
								}).start();
							}
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(new HttpException(
									"http decode des3 parse error!"), null);
						}
					}
				});
	}

	/**
	 * Downloads a fixed APK to a fixed file path with resume and auto-rename enabled; the outcome
	 * is only logged, never returned or passed to a callback.
	 */
	public static void downLoad() {
		HttpUtils httpUtils = getHttp(HttpMethod.GET);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils
				.download(
						"http://m.download.example/Mobile/zh_CN.html",
						"/sdcard/lao1818.apk", true, true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								LogUtil.e("downloaded_success:"
										+ responseInfo.result.getPath());
							}

							@Override
							public void onFailure(HttpException error, String content) {
								LogUtil.e("downloaded_fail:" + content);
							}
						});
	}
}
