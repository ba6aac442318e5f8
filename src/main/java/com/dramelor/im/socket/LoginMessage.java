/*
 * Builds the login frame as a string, inserting the session id and a resp value drawn from the
 * SocketClient singleton.
 */
package com.dramelor.im.socket;

/**
 * 连接建立后发送的登录验证消息
 */
public class LoginMessage {

	/**
	 * 例：&lt;cim client="cs" type="login" resp="12" sessionId="S123"&gt;&lt;/cim&gt;。
	 * 每次取新的 resp，重连时不会因重复id被拒绝
	 */
	public static String build(String sessionId) {
		StringBuffer sb = new StringBuffer();
		sb.append("<cim client=\"cs\" type=\"login\" resp=\"");
		// Each build call consumes one id from the shared counter.
		sb.append(SocketClient.getInstance().nextId());
		sb.append("\" sessionId=\"");
		sb.append(sessionId);
		sb.append("\"></cim>");
		return sb.toString();
	}
}
