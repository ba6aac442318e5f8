// Part of the stand-in for the app's servers: a JUnit rule that starts it for each test.
package com.dramelor.stub;

import org.junit.rules.ExternalResource;

/**
 * JUnit 4 rule: starts the stand-in server in-process on a free port with the seeded data (fresh for
 * each test when used as a @Rule) and points the JVM's http proxy at it; stops it and restores the
 * proxy settings afterwards.
 *
 * <pre>
 * &#64;Rule public StubServerRule server = new StubServerRule();
 * ... server.get().lastRequest("/userLoginForB2B").param("username")
 * </pre>
 */
public class StubServerRule extends ExternalResource {

	private StubServer server;

	@Override
	protected void before() throws Throwable {
		server = StubServer.start(0, StubServer.defaultDataDir());
		server.useAsHttpProxy();
	}

	@Override
	protected void after() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public StubServer get() {
		return server;
	}

	public StubData data() {
		return server.data();
	}
}
