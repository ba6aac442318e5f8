/*
 * Carries the values of a login reply as a mutable bean: each setter stores its argument and each
 * getter returns it, with no parsing or checking here. rawElement can keep the parsed XML element
 * next to the extracted values. getUserId and getAccount have no fields of their own and read
 * timestamp, so one setTimestamp call changes all three results.
 */
package com.dramelor.im.protocol;

import net.n3.nanoxml.IXMLElement;

/**
 * IM登录返回的会话凭证
 */
public class ResponseData {

	/**
	 * Stays null unless setRawElement is called; no method in this class reads inside it.
	 */
	private IXMLElement rawElement;
	private int resultCode;
	private String resultMsg;
	private String serverAddress;
	private String sessionId;
	private String clientVersion;
	// 登录用户的id（user@id），也是 getUserId()/getAccount() 返回的值
	private long timestamp;
	private String deviceId;
	private String nonce;
	private String signature;
	private String channel;

	public IXMLElement getRawElement() {
		return rawElement;
	}

	public void setRawElement(IXMLElement rawElement) {
		this.rawElement = rawElement;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * No setter exists for this value; it changes only through setTimestamp, e.g.
	 * setTimestamp(1002) makes getUserId and getAccount both return 1002.
	 */
	public long getUserId() {
		return timestamp;
	}

	public long getAccount() {
		return timestamp;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getNonce() {
		return nonce;
	}

	public void setNonce(String nonce) {
		this.nonce = nonce;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
