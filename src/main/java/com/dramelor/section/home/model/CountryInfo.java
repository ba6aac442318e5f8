package com.dramelor.section.home.model;

import com.dramelor.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区（洲、国家、省、城市）信息
 * <p>
 * Filled by HomeJsonParser.parseRegions / parseRegionRanks. The screens read some values under
 * other names, so those share one field: code = countryCode (the country id, or the id when there
 * is none), continent = continentCode = continentId, and pinyin = name (the search list shows and
 * filters the name). The (name, code, isContinent) constructor makes a parent entry whose id is the
 * code; for a continent the code and name are also its continent id and name.
 */
public class CountryInfo {

	private int rank;
	private String id;
	private String name;
	private String countryId;
	private String countryName;
	private String continentId;
	private String continentName;
	private String defLangcode;
	private String cityId;
	private String cityName;
	private String areaName;
	private String areaId;
	private String addrLevel;
	private String provinceName;
	private String provinceId;
	private String parentId;
	private boolean city;
	private boolean nextHaveDatas;
	private boolean selected;

	/** 洲下的国家 */
	private List<CountryInfo> countries;

	public CountryInfo() {
	}

	public CountryInfo(String name, String code, boolean isContinent) {
		this.name = name;
		this.id = code;
		if (isContinent) {
			this.continentId = code;
			this.continentName = name;
		} else {
			this.countryId = code;
			this.countryName = name;
		}
	}

	public void addCountry(CountryInfo country) {
		if (countries == null) {
			countries = new ArrayList<CountryInfo>();
		}
		countries.add(country);
	}

	public List<CountryInfo> getCountries() {
		return countries;
	}

	/** 所属洲（洲ID） */
	public String getContinent() {
		return continentId;
	}

	public String getContinentCode() {
		return continentId;
	}

	/** 国家编号 */
	public String getCode() {
		return StringUtils.isNotEmpty(countryId) ? countryId : id;
	}

	public String getCountryCode() {
		return getCode();
	}

	public String getPinyin() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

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

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setContinentId(String continentId) {
		this.continentId = continentId;
	}

	public String getContinentName() {
		return continentName;
	}

	public void setContinentName(String continentName) {
		this.continentName = continentName;
	}

	public void setDefLangcode(String defLangcode) {
		this.defLangcode = defLangcode;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public void setAddrLevel(String addrLevel) {
		this.addrLevel = addrLevel;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setCity(boolean city) {
		this.city = city;
	}

	public void setNextHaveDatas(boolean nextHaveDatas) {
		this.nextHaveDatas = nextHaveDatas;
	}
}
