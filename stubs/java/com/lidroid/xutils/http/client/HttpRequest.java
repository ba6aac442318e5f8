// Stand-in for the xUtils 2 request class (com.lidroid.xutils.http.client.HttpRequest): only the
// method enum this app names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	private HttpRequest() {
	}
}
