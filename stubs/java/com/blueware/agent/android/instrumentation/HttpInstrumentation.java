// Stand-in for the BlueWare APM agent's HTTP hooks
// (com.blueware.agent.android.instrumentation.HttpInstrumentation): each call hands on to the call it
// wraps, unchanged.
package com.blueware.agent.android.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.net.URLConnection;

public class HttpInstrumentation {

	private HttpInstrumentation() {
	}

	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}

	public static HttpResponse execute(HttpClient client, HttpUriRequest request)
			throws IOException {
		return client.execute(request);
	}
}
