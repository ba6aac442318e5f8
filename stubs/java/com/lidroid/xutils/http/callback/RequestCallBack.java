// Stand-in for the xUtils 2 request callback (com.lidroid.xutils.http.callback.RequestCallBack),
// written from this app's callers. HttpUtils calls every method on the Android main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** 请求开始前调用. */
	public void onStart() {
	}

	/** 进度: total 为总字节数(已知时才回调), current 为已传字节数. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** content: 服务器回的正文(有时), 否则为错误说明. */
	public abstract void onFailure(HttpException error, String content);
}
