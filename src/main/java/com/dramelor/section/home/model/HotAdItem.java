package com.dramelor.section.home.model;

/**
 * 首页热门广告（热门商品）项，由 HomeJsonParser.parseLinkItems 填充
 * <p>
 * The list shows the product name as the title (title = productName), and a tap opens the product
 * in the shop that owns it (shopId = objId, the object the ad is linked to).
 */
public class HotAdItem {

	private String classId;
	private String flag;
	private String forumId;
	private String id;
	private String imageUrl;
	private String location;
	private String objId;
	private String objName;
	private String price;
	private String productId;
	private String productName;
	private String url;

	public String getTitle() {
		return productName;
	}

	public String getShopId() {
		return objId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setForumId(String forumId) {
		this.forumId = forumId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
