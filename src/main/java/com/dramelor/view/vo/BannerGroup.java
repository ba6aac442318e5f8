/*
 * Groups one banner image with an upper and a lower list of images. Setters named for the left and
 * right positions store into the same fields that the top, bottom and banner getters read. The
 * setters accept ArrayList, while the getters return the same lists as List. Values that were
 * never set stay null.
 */
package com.dramelor.view.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组广告图: 一张横幅, 上部两张, 下部两张.
 * 解析时写入 leftTop/leftBottom/right, 显示时读取 top/bottom/banner, 两组名字指向同一字段.
 */
public class BannerGroup {

	/** 上部图片 (leftTop) */
	private List<BannerItem> topItems;

	/** 下部图片 (leftBottom) */
	private List<BannerItem> bottomItems;

	/** 横幅图片 (right) */
	private BannerItem bannerItem;

	public BannerGroup() {
	}

	public void setLeftTopBanners(ArrayList<BannerItem> items) {
		this.topItems = items;
	}

	public List<BannerItem> getTopItems() {
		return topItems;
	}

	public void setLeftBottomBanners(ArrayList<BannerItem> items) {
		this.bottomItems = items;
	}

	public List<BannerItem> getBottomItems() {
		return bottomItems;
	}

	public void setRightBanner(BannerItem item) {
		this.bannerItem = item;
	}

	public BannerItem getBannerItem() {
		return bannerItem;
	}
}
