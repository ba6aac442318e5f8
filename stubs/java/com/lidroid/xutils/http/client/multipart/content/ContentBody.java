// Stand-in for the xUtils 2 multipart part body (com.lidroid.xutils.http.client.multipart.content),
// written from this app's callers.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody {

	/** 文件名; 普通字段为 null. */
	String getFilename();

	/** 如 "text/plain; charset=UTF-8". */
	String getContentType();

	long getContentLength();

	void writeTo(OutputStream out) throws IOException;
}
