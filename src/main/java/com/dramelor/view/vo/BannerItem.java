/*
 * Plain holder with public String fields that callers set and read directly; every field starts as
 * null.
 */
package com.dramelor.view.vo;

/**
 * 广告图/轮播图条目
 */
public class BannerItem {

	/** 图片地址 */
	public String imageUrl;

	/** 点击跳转的链接 */
	public String link;

	/** 服务端返回的跳转地址 */
	public String url;

	public String label;

	public String beginTime;

	public String rank;

	public String remark;

	public String imgTitle;

	public String imageContentId;

	public String updateTime;

	public BannerItem() {
	}
}
