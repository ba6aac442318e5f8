/*
 * Keeps the user statuses of one status frame in arrival order; getCount and getUserStatus read
 * that same list.
 */
package com.dramelor.im.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户状态推送：&lt;cim type="status" resp="N"&gt;&lt;user id="1002" status="10"/&gt;…&lt;/cim&gt;
 */
public class StatusResponse extends BaseResponse {

	private List<UserStatus> statuses = new ArrayList<UserStatus>();

	public void addUserStatus(UserStatus status) {
		statuses.add(status);
	}

	public int getCount() {
		return statuses.size();
	}

	/**
	 * Index must be 0 to getCount()-1, else IndexOutOfBoundsException.
	 */
	public UserStatus getUserStatus(int index) {
		return statuses.get(index);
	}
}
