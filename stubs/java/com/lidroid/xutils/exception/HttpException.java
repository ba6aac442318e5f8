// Stand-in for the xUtils 2 HTTP failure type (com.lidroid.xutils), written from this app's callers.
package com.lidroid.xutils.exception;

/**
 * 网络请求失败: 连接/读写出错, 或服务器回了非 2xx 状态.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException() {
		super();
	}

	public HttpException(String message) {
		super(message);
	}
}
