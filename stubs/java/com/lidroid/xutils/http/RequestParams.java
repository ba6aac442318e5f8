// Stand-in for the xUtils 2 request parameters (com.lidroid.xutils.http.RequestParams), written from
// this app's callers: headers, form fields and a ready-made body entity.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private String charset = "UTF-8";

	/** 请求头, 按加入顺序; 每项为 {name, value}. */
	private final List<String[]> headers = new ArrayList<String[]>();

	/** 表单字段, 按加入顺序; 每项为 {name, value}. */
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	private HttpEntity bodyEntity;

	public RequestParams() {
	}

	/**
	 * charset 用于表单字段的编码; 无效或不支持的名字仍按 UTF-8.
	 */
	public RequestParams(String charset) {
		if (isSupported(charset)) {
			this.charset = charset;
		}
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	/** 替换同名请求头(不区分大小写). */
	public void setHeader(String name, String value) {
		for (int i = headers.size() - 1; i >= 0; i--) {
			if (headers.get(i)[0].equalsIgnoreCase(name)) {
				headers.remove(i);
			}
		}
		headers.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** 设置后正文即为该 entity, 表单字段不再发送. */
	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}

	public String getCharset() {
		return charset;
	}

	public boolean hasBodyParams() {
		return !bodyParams.isEmpty();
	}

	/** 表单字段编码为 application/x-www-form-urlencoded 正文. */
	public String getFormBody() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : bodyParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], charset)).append('=');
				if (p[1] != null) {
					sb.append(URLEncoder.encode(p[1], charset));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static boolean isSupported(String charset) {
		try {
			return charset != null && Charset.isSupported(charset);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
