// Part of the stand-in for the app's servers: one request of the app, its params decrypted.
package com.dramelor.stub;

import com.dramelor.crypto.ParamEncryptor;
import com.sun.net.httpserver.Headers;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request that reached the stand-in server, with the app's params decoded: `?param=` in the query
 * (GET), `{"paramPo":{"param":..}}` in a JSON body, or a `param` form field, each decrypted with the
 * app's ParamEncryptor.
 */
public class StubRequest {

	public final String method;
	public final String host;
	/** -1 when the URI has no port. */
	public final int port;
	public final String path;
	public final Map<String, String> query;
	public final Map<String, String> form;
	public final byte[] body;
	private final Headers headers;
	private JSONObject param;

	StubRequest(String method, String host, int port, String path, String rawQuery,
			Headers headers, byte[] body) {
		this.method = method;
		this.host = host;
		this.port = port;
		this.path = path;
		this.headers = headers;
		this.body = body;
		this.query = parsePairs(rawQuery);
		String type = header("Content-Type");
		this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
				? parsePairs(bodyText()) : new LinkedHashMap<String, String>();
	}

	public String header(String name) {
		return headers.getFirst(name);
	}

	public String bodyText() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/**
	 * The app's decrypted request param as JSON (an empty object if the request carries none).
	 * A param that does not decrypt throws, which the server answers with 500.
	 */
	public synchronized JSONObject param() throws Exception {
		if (param == null) {
			String encrypted = query.get("param");
			if (isEmpty(encrypted)) {
				encrypted = form.get("param");
			}
			if (isEmpty(encrypted) && body.length > 0 && bodyText().trim().startsWith("{")) {
				JSONObject po = new JSONObject(bodyText()).optJSONObject("paramPo");
				encrypted = po == null ? null : po.optString("param", null);
			}
			param = isEmpty(encrypted) ? new JSONObject()
					: new JSONObject(ParamEncryptor.decrypt(encrypted));
		}
		return param;
	}

	/** A param value as a string ("" when absent). */
	public String param(String key) throws Exception {
		return param().optString(key, "");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** a=1&b=2 (URL-decoded). Leading '?' of a key is dropped: the app sends "...MCC??=460&...". */
	static Map<String, String> parsePairs(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			while (key.startsWith("?")) {
				key = key.substring(1);
			}
			map.put(key, value);
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	@Override
	public String toString() {
		return method + " http://" + host + (port > 0 ? ":" + port : "") + path;
	}
}
