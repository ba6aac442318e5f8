/*
 * Collects query parameters for a plain GET and builds the final address by appending them, UTF-8
 * URL-encoded, to the base url.
 */
package com.dramelor.common.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Title: NetGetNativeRequest.java
 * 
 * Description: HttpClient.get请求实现类
 * 
 */
public class NetGetNativeRequest {

	private Map<String, String> map = new HashMap<String, String>();

	private String url;

	private String targetUrl;

	public NetGetNativeRequest(String url) {
		this.url = url;
	}

	public void add(String name, String Object) {
		map.put(name, Object);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Rebuilt from url on every call, which replaces any value set through setTargetUrl. For
	 * example, base /p with a = "x y" gives /p?a=x+y&, trailing ampersand included; HashMap gives
	 * no fixed order for several keys.
	 */
	public String getTargetUrl() {
		targetUrl = url;
		if (map != null && map.keySet().size() != 0) {
			targetUrl += "?";
			for (String key : map.keySet()) {
				String value = map.get(key);
				targetUrl += key + "=" + encodeValue(value) + "&";
			}
		}
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	private static String encodeValue(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}
