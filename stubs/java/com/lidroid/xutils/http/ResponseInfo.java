// Stand-in for the xUtils 2 reply holder (com.lidroid.xutils.http.ResponseInfo), written from this app's callers.
package com.lidroid.xutils.http;

/**
 * 请求结果: send 为响应正文(String), download 为写好的文件(File).
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
