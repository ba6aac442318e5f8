package com.dramelor.im.protocol;

import java.util.List;

/**
 * 好友分组
 */
public class GroupInfo {

	// 分组id，"-1" 表示其成员不能打开会话
	private String name;
	// 分组名称，作为标题显示
	private String owner;
	private List<UserInfo> members;
	// 在线人数
	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public List<UserInfo> getMembers() {
		return members;
	}

	public void setMembers(List<UserInfo> members) {
		this.members = members;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
