/*
 * Holds one covered country for a continent's introduction: CountriesCallback fills all three
 * fields from a reply, and CoverItemClickListener shows alternateName when name is empty.
 */
package com.dramelor.section.home.model;

/**
 * 洲简介页中“覆盖国家”列表的一项
 */
public class BriefItem {

	/** 国家ID */
	private String id;
	private String name;
	/** 名称为空时显示的别名 */
	private String alternateName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlternateName() {
		return alternateName;
	}

	public void setAlternateName(String alternateName) {
		this.alternateName = alternateName;
	}
}
