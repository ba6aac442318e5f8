// Stand-in for the xUtils 2 HTTP client (com.lidroid.xutils.HttpUtils), written from this app's
// callers. Requests go over java.net.HttpURLConnection (so the JVM's http.proxyHost/proxyPort apply)
// on a background thread; callbacks arrive on the Android main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {

	/**
	 * xUtils runs requests on a pool of three threads by default. This cached pool starts a new
	 * thread whenever none is idle, so any number of requests can run at once.
	 */
	private static final ExecutorService EXECUTOR = Executors
			.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "HttpUtils");
					t.setDaemon(true);
					return t;
				}
			});

	private static final Pattern CHARSET = Pattern.compile(
			"charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	private static final Pattern FILENAME = Pattern.compile(
			"filename=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);

	/** 进度回调的最短间隔(毫秒), 最后一次总会回调. */
	private static final long LOADING_INTERVAL = 100;

	private int connTimeout = 15000;
	private int soTimeout = 15000;
	private int retryCount = 3;
	// 不缓存响应; 只记录设置的值.
	private long currentHttpCacheExpiry = 60 * 1000;

	public HttpUtils() {
	}

	public HttpUtils configSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
		return this;
	}

	/** IOException 时重试的次数(不含第一次). */
	public HttpUtils configRequestRetryCount(int count) {
		this.retryCount = count;
		return this;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		this.currentHttpCacheExpiry = expiry;
		return this;
	}

	/**
	 * In xUtils, send and download return an HttpHandler through which a caller can cancel the
	 * request. Here they return nothing, so a request that has started always runs until its
	 * onSuccess or onFailure.
	 */
	public void send(HttpMethod method, String url,
			RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/** 正文按响应的 charset(缺省 UTF-8)解码后交给 onSuccess. */
	public void send(final HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<String> callBack) {
		postStart(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection con = null;
				try {
					con = connect(method, url, params, null);
					int code = con.getResponseCode();
					String body = readBody(con, code, callBack);
					if (code >= 300) {
						postFailure(callBack, new HttpException("HTTP " + code
								+ " " + con.getResponseMessage()), body);
					} else {
						postSuccess(callBack, new ResponseInfo<String>(body));
					}
				} catch (IOException e) {
					postFailure(callBack, wrap(e), e.toString());
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		});
	}

	public void download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> callBack) {
		download(HttpMethod.GET, url, target, null, autoResume, autoRename,
				callBack);
	}

	/**
	 * 下载到 target. autoResume: target 已有内容时只请求余下部分并续写;
	 * autoRename: 服务器在 Content-Disposition 里给了文件名时改用该名(同目录, 不覆盖已有文件).
	 */
	public void download(final HttpMethod method, final String url,
			final String target, final RequestParams params,
			final boolean autoResume, final boolean autoRename,
			final RequestCallBack<File> callBack) {
		postStart(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection con = null;
				try {
					File file = new File(target);
					File dir = file.getAbsoluteFile().getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					long existing = autoResume && file.isFile() ? file.length() : 0;
					con = connect(method, url, params,
							existing > 0 ? "bytes=" + existing + "-" : null);
					int code = con.getResponseCode();
					if (code == 416 && existing > 0) {
						// 已下载完整
						postSuccess(callBack, new ResponseInfo<File>(file));
						return;
					}
					if (code >= 300) {
						String body = readBody(con, code, null);
						postFailure(callBack, new HttpException("HTTP " + code
								+ " " + con.getResponseMessage()), body);
						return;
					}
					boolean append = code == HttpURLConnection.HTTP_PARTIAL;
					long done = append ? existing : 0;
					long length = con.getContentLength();
					long total = length < 0 ? -1 : done + length;
					InputStream in = con.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						copy(in, out, done, total, callBack);
					} finally {
						out.close();
						in.close();
					}
					if (autoRename) {
						file = rename(file, con.getHeaderField("Content-Disposition"));
					}
					postSuccess(callBack, new ResponseInfo<File>(file));
				} catch (IOException e) {
					postFailure(callBack, wrap(e), e.toString());
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
			}
		});
	}

	/** 建立连接并发出请求; IOException 时按 retryCount 重试. */
	private HttpURLConnection connect(HttpMethod method, String url,
			RequestParams params, String range) throws IOException {
		IOException last = null;
		for (int i = 0; i <= Math.max(0, retryCount); i++) {
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(connTimeout);
				con.setReadTimeout(soTimeout);
				con.setUseCaches(false);
				con.setRequestMethod(method.name());
				if (range != null) {
					con.setRequestProperty("Range", range);
				}
				byte[] body = null;
				String contentType = null;
				if (params != null) {
					for (String[] h : params.getHeaders()) {
						con.addRequestProperty(h[0], h[1]);
					}
					if (method == HttpMethod.POST) {
						HttpEntity entity = params.getBodyEntity();
						if (entity != null) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							entity.writeTo(bos);
							body = bos.toByteArray();
							Header type = entity.getContentType();
							contentType = type == null ? null : type.getValue();
						} else if (params.hasBodyParams()) {
							body = params.getFormBody().getBytes("US-ASCII");
							contentType = "application/x-www-form-urlencoded; charset="
									+ params.getCharset();
						}
					}
				}
				if (body != null) {
					// 调用方给的 Content-Type 头优先
					if (contentType != null
							&& con.getRequestProperty("Content-Type") == null) {
						con.setRequestProperty("Content-Type", contentType);
					}
					con.setDoOutput(true);
					con.setFixedLengthStreamingMode(body.length);
					OutputStream os = con.getOutputStream();
					os.write(body);
					os.close();
				}
				con.getResponseCode();
				return con;
			} catch (IOException e) {
				last = e;
				if (con != null) {
					con.disconnect();
				}
			}
		}
		throw last;
	}

	/** 读出正文(错误状态时读 error stream), 可为 null. */
	private String readBody(HttpURLConnection con, int code,
			RequestCallBack<?> callBack) throws IOException {
		InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			copy(in, bos, 0, con.getContentLength(), callBack);
		} finally {
			in.close();
		}
		String charset = "UTF-8";
		String type = con.getContentType();
		if (type != null) {
			Matcher m = CHARSET.matcher(type);
			if (m.find()) {
				charset = m.group(1);
			}
		}
		try {
			return new String(bos.toByteArray(), charset);
		} catch (IOException e) {
			return new String(bos.toByteArray(), "UTF-8");
		}
	}

	/** total 已知(>0)时按间隔回调 onLoading. */
	private void copy(InputStream in, OutputStream out, long done,
			final long total, RequestCallBack<?> callBack) throws IOException {
		byte[] buf = new byte[8192];
		long lastReport = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			done += n;
			long now = System.currentTimeMillis();
			if (callBack != null && total > 0
					&& (now - lastReport >= LOADING_INTERVAL || done >= total)) {
				lastReport = now;
				postLoading(callBack, total, done);
			}
		}
	}

	private static File rename(File file, String disposition) {
		if (disposition == null) {
			return file;
		}
		Matcher m = FILENAME.matcher(disposition);
		if (!m.find()) {
			return file;
		}
		String name = new File(m.group(1).trim()).getName();
		if (name.length() == 0) {
			return file;
		}
		File renamed = new File(file.getAbsoluteFile().getParentFile(), name);
		if (!renamed.exists() && file.renameTo(renamed)) {
			return renamed;
		}
		return file;
	}

	private static HttpException wrap(IOException e) {
		HttpException he = new HttpException(e.toString());
		he.initCause(e);
		return he;
	}

	private void postStart(final RequestCallBack<?> callBack) {
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private void postLoading(final RequestCallBack<?> callBack,
			final long total, final long current) {
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				// Only progress while receiving is reported, with isUploading always false. xUtils
				// also reports upload progress with isUploading true for bodies that support it,
				// such as its MultipartEntity.
				callBack.onLoading(total, current, false);
			}
		});
	}

	private <T> void postSuccess(final RequestCallBack<T> callBack,
			final ResponseInfo<T> info) {
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void postFailure(final RequestCallBack<?> callBack,
			final HttpException error, final String content) {
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, content);
			}
		});
	}

	/** 每次取主线程的 Handler(测试之间主线程的 Looper 可能换过). */
	private static Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
