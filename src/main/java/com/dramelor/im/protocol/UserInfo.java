/*
 * Holds one contact's profile fields for display. Private fields are reached through setters, and
 * only some of them also have getters. The public fields from groupId onward have no accessors and
 * stay null until assigned directly. getAvatarKey and getAvatar return the same avatar field, so
 * setAvatar changes both.
 */
package com.dramelor.im.protocol;

/**
 * 联系人信息，由好友列表和用户信息接口解析得到
 */
public class UserInfo {

	// 用户id（数字）
	private String account;
	// 备注名，显示名称的第一选择
	private String remark;
	// 昵称属性，显示名称的第二选择，同时作为头像地址的key
	private String avatar;
	private String alias;
	private String nickname;
	private String gender;
	// "-1" 表示不能打开会话
	private String hobby;
	private String qq;
	private String birthday;
	private String company;
	private String city;
	private String modifyTime;
	private String position;
	private String realName;
	private String website;
	private String province;
	private String school;
	// 在线状态：10 在线，20 忙碌，30 离开，40/50 离线
	private short status;

	/**
	 * Read and written directly; no method in this class touches them.
	 */
	public String groupId;
	public String deptId;
	public String title;
	public String icon;
	public String level;
	public String language;
	public String area;
	public String uid;
	public String lastLogin;
	public String createTime;
	public String updateTime;
	public String extra1;
	public String version;
	public String source;
	public String token;
	public String extra2;
	public String extra3;
	public String extra4;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * 头像地址的key，与会话列表使用的 getAvatar() 是同一个值
	 */
	public String getAvatarKey() {
		return avatar;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	/**
	 * The only setter for a public field; it writes uid, which callers can also assign directly.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * birthday through school can be set but have no getter in this class, so it never returns
	 * them.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public short getStatus() {
		return status;
	}

	/**
	 * An unset status stays 0, which none of the listed states uses; setStatus accepts any short
	 * without checking.
	 */
	public void setStatus(short status) {
		this.status = status;
	}
}
