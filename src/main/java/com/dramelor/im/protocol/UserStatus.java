/*
 * Immutable pair of user id and status code, fixed at construction; ResponseFactory creates one
 * per user element.
 */
package com.dramelor.im.protocol;

/**
 * 一个用户的在线状态
 */
public class UserStatus {

	private long userId;
	private short status;

	public UserStatus(long userId, short status) {
		this.userId = userId;
		this.status = status;
	}

	public long getUserId() {
		return userId;
	}

	public short getStatus() {
		return status;
	}
}
