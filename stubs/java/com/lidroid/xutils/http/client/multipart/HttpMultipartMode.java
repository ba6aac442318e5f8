// Stand-in for the xUtils 2 multipart mode (com.lidroid.xutils.http.client.multipart), written from
// this app's callers.
package com.lidroid.xutils.http.client.multipart;

public enum HttpMultipartMode {
	/** 每段只写 Content-Disposition 和 Content-Type 头, 如浏览器提交表单. */
	BROWSER_COMPATIBLE
}
