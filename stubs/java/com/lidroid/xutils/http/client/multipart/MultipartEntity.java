// Stand-in for the xUtils 2 multipart entity (com.lidroid.xutils.http.client.multipart.MultipartEntity),
// written from this app's callers: a multipart/form-data body for Apache HttpClient's HttpPost.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartEntity extends AbstractHttpEntity {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	// 只有 BROWSER_COMPATIBLE 一种写法
	private final HttpMultipartMode mode;
	private final String boundary;
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();

	public MultipartEntity(HttpMultipartMode mode) {
		this.mode = mode;
		this.boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	@Override
	public boolean isRepeatable() {
		// Every part counts as repeatable here. In the library's MultipartEntity, the entity is
		// repeatable only while every part has a known length (not negative).
		return true;
	}

	@Override
	public long getContentLength() {
		long length = 0;
		for (int i = 0; i < bodies.size(); i++) {
			long n = bodies.get(i).getContentLength();
			if (n < 0) {
				return -1;
			}
			length += partHeader(i).length + n + 2;
		}
		return length + closing().length;
	}

	@Override
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		writeTo(bos);
		return new ByteArrayInputStream(bos.toByteArray());
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < bodies.size(); i++) {
			out.write(partHeader(i));
			bodies.get(i).writeTo(out);
			out.write(new byte[] { '\r', '\n' });
		}
		out.write(closing());
		out.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	private byte[] partHeader(int i) {
		ContentBody body = bodies.get(i);
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
		if (body.getFilename() != null) {
			sb.append("; filename=\"").append(body.getFilename()).append('"');
		}
		sb.append("\r\n");
		// A Content-Type line goes into every part, whatever the mode. In the library's
		// BROWSER_COMPATIBLE mode, a part gets a Content-Type line only when it has a filename, so
		// plain text fields carry only Content-Disposition there.
		sb.append("Content-Type: ").append(body.getContentType()).append("\r\n\r\n");
		return sb.toString().getBytes(UTF8);
	}

	private byte[] closing() {
		return ("--" + boundary + "--\r\n").getBytes(UTF8);
	}
}
