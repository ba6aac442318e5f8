/*
 * A Serializable pair of a code and a name with no logic. The three code getters return the same
 * field, and so do the two name getters. The no-argument constructor leaves both fields null.
 */
package com.dramelor.view.vo;

import java.io.Serializable;

/**
 * 频道/一级分类. 解析器写入 code 和 name; 各处以 code/id/channelCode 读取同一编码,
 * 以 name/channelName 读取同一名称.
 */
public class ChannelInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 频道编码, 如 "01".."10", "-1", "-2" */
	private String code;

	/** 频道名称 */
	private String name;

	public ChannelInfo() {
	}

	public ChannelInfo(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getId() {
		return code;
	}

	public String getChannelCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChannelName() {
		return name;
	}
}
