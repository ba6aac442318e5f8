// Part of the stand-in for the app's servers: one reply (status, headers, body).
package com.dramelor.stub;

import com.dramelor.crypto.ParamEncryptor;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A reply of the stand-in server. */
public class StubReply {

	final int status;
	final String contentType;
	final byte[] body;
	final Map<String, String> headers = new LinkedHashMap<String, String>();

	private StubReply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** Plain JSON, for endpoints whose reply the app reads as is. */
	public static StubReply json(JSONObject json) {
		return text(json.toString(), "application/json; charset=UTF-8");
	}

	/** JSON encrypted with the app's ParamEncryptor, for endpoints whose reply the app decrypts. */
	public static StubReply encrypted(JSONObject json) throws Exception {
		return text(ParamEncryptor.encrypt(json.toString()), "text/plain; charset=UTF-8");
	}

	public static StubReply text(String text, String contentType) {
		return new StubReply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	public static StubReply bytes(int status, String contentType, byte[] body) {
		return new StubReply(status, contentType, body);
	}

	public static StubReply status(int status, String message) {
		return new StubReply(status, "text/plain; charset=UTF-8",
				String.valueOf(message).getBytes(StandardCharsets.UTF_8));
	}

	public StubReply header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	void send(HttpExchange exchange) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		for (Map.Entry<String, String> h : headers.entrySet()) {
			exchange.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		StubServer.write(exchange, status, body);
	}
}
