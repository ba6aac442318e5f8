/*
 * A plain holder with no validation. Each setter stores the reference it is given, so a list
 * passed to a setter is the same object that the matching getter returns. Sections that were never
 * set return null, so readers must handle a missing section.
 */
package com.dramelor.view.vo;

import java.util.List;

/**
 * 首页广告数据. 解析器按版块编号 (section1..section9) 写入, 首页按用途读取, 两组名字指向同一字段:
 * 1 轮播图, 2 顶部三张广告, 31/32/33 热销专题一的三张大图, 4 专题一的三张小图, 5 第一张横幅,
 * 6 专题二上部三张, 7 专题二下部两张, 8 第二张横幅, 9 底部四宫格.
 */
public class HomeData {

	private List<BannerItem> banners;

	private List<BannerItem> topAds;

	private BannerItem themeOneFirst;

	private BannerItem themeOneSecond;

	private BannerItem themeOneThird;

	private List<BannerItem> themeOneItems;

	private BannerItem longImageOne;

	private List<BannerItem> themeTwoTopItems;

	private List<BannerItem> themeTwoBottomItems;

	private BannerItem longImageTwo;

	private List<BannerItem> gridItems;

	public HomeData() {
	}

	public void setSection1(List<BannerItem> items) {
		// The list itself is stored, so changes a caller makes later to it also show through
		// getBanners.
		this.banners = items;
	}

	/** 轮播图, 可修改 (首页会在首尾补图) */
	public List<BannerItem> getBanners() {
		return banners;
	}

	public void setSection2(List<BannerItem> items) {
		this.topAds = items;
	}

	public List<BannerItem> getTopAds() {
		return topAds;
	}

	/**
	 * Sections 31, 32 and 33 are three single items with three getters, not one list.
	 */
	public void setSection31(BannerItem item) {
		this.themeOneFirst = item;
	}

	public BannerItem getThemeOneFirst() {
		return themeOneFirst;
	}

	public void setSection32(BannerItem item) {
		this.themeOneSecond = item;
	}

	public BannerItem getThemeOneSecond() {
		return themeOneSecond;
	}

	public void setSection33(BannerItem item) {
		this.themeOneThird = item;
	}

	public BannerItem getThemeOneThird() {
		return themeOneThird;
	}

	public void setSection4(List<BannerItem> items) {
		this.themeOneItems = items;
	}

	public List<BannerItem> getThemeOneItems() {
		return themeOneItems;
	}

	public void setSection5(BannerItem item) {
		this.longImageOne = item;
	}

	public BannerItem getLongImageOne() {
		return longImageOne;
	}

	public void setSection6(List<BannerItem> items) {
		this.themeTwoTopItems = items;
	}

	public List<BannerItem> getThemeTwoTopItems() {
		return themeTwoTopItems;
	}

	public void setSection7(List<BannerItem> items) {
		this.themeTwoBottomItems = items;
	}

	public List<BannerItem> getThemeTwoBottomItems() {
		return themeTwoBottomItems;
	}

	public void setSection8(BannerItem item) {
		this.longImageTwo = item;
	}

	public BannerItem getLongImageTwo() {
		return longImageTwo;
	}

	public void setSection9(List<BannerItem> items) {
		this.gridItems = items;
	}

	public List<BannerItem> getGridItems() {
		return gridItems;
	}
}
