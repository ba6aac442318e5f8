package com.dramelor.section.home.model;

import com.dramelor.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购通站点/地区信息（洲或国家）
 * <p>
 * Filled by HomeJsonParser.parseCountryDetails (one store template per continent or country) and
 * kept as LocaleManager's station and region. A continent-wide entry has no country id, or one equal
 * to its continent id. The screens read the same values under several names, so those names share
 * one field each: code = areaId = countryCode = cityId = imageName (the country id, or the continent
 * id for a continent), name = cityName (the country name, or the continent name), provinceId =
 * continentId and provinceName = continentName.
 * WorldwideSaleActivity also builds one AreaInfo per continent as the group of its countries.
 */
public class AreaInfo {

	private String id;
	private String ccId;
	private String ccName;
	private String continentId;
	private String continentName;
	private String countryId;
	private String countryName;
	private String storeNum;
	private int awaitTemplate;
	private String originalTemplate;
	private String langType;

	/** 洲分组下的国家 */
	private List<AreaInfo> children;

	public AreaInfo() {
	}

	/**
	 * 洲分组
	 */
	public AreaInfo(String continentName, String continentId) {
		this.continentName = continentName;
		this.continentId = continentId;
	}

	public void addChild(AreaInfo child) {
		if (children == null) {
			children = new ArrayList<AreaInfo>();
		}
		children.add(child);
	}

	public List<AreaInfo> getChildren() {
		return children;
	}

	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	/**
	 * 是否是洲：没有国家ID，或国家ID就是洲ID
	 */
	public boolean isContinent() {
		return StringUtils.isEmpty(countryId) || countryId.equals(continentId);
	}

	public boolean isContinentOnly() {
		return isContinent();
	}

	public boolean isAllArea() {
		return isContinent();
	}

	public boolean isAllCities() {
		return isContinent();
	}

	/**
	 * 整个国家（不是国内的某个地区）
	 */
	public boolean isWholeCountry() {
		return !isContinent();
	}

	/**
	 * 地区编号：国家ID，洲时为洲ID
	 */
	public String getCode() {
		return StringUtils.isNotEmpty(countryId) ? countryId : continentId;
	}

	public String getAreaId() {
		return getCode();
	}

	public String getCountryCode() {
		return getCode();
	}

	public String getCityId() {
		return getCode();
	}

	/** 国旗图片名 */
	public String getImageName() {
		return getCode();
	}

	/**
	 * 地区名称：国家名，洲时为洲名
	 */
	public String getName() {
		return StringUtils.isNotEmpty(countryName) ? countryName : continentName;
	}

	public String getCityName() {
		return getName();
	}

	public String getProvinceId() {
		return continentId;
	}

	public String getProvinceName() {
		return continentName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCcId(String ccId) {
		this.ccId = ccId;
	}

	public void setCcName(String ccName) {
		this.ccName = ccName;
	}

	public String getContinentId() {
		return continentId;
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

	public String getCountryId() {
		return countryId;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setStoreNum(String storeNum) {
		this.storeNum = storeNum;
	}

	public void setAwaitTemplate(int awaitTemplate) {
		this.awaitTemplate = awaitTemplate;
	}

	public void setOriginalTemplate(String originalTemplate) {
		this.originalTemplate = originalTemplate;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}
}
