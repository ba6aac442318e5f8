// Stand-in for the xUtils 2 text part (com.lidroid.xutils.http.client.multipart.content.StringBody),
// written from this app's callers.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringBody implements ContentBody {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final byte[] content;

	/** 文本按 UTF-8 编码. */
	public StringBody(String text) {
		// Null text becomes "null" here; the library's StringBody throws IllegalArgumentException
		// instead.
		this.content = String.valueOf(text).getBytes(UTF8);
	}

	@Override
	public String getFilename() {
		return null;
	}

	@Override
	public String getContentType() {
		return "text/plain; charset=UTF-8";
	}

	@Override
	public long getContentLength() {
		return content.length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(content);
	}
}
