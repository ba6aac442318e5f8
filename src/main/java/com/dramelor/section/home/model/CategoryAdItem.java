package com.dramelor.section.home.model;

import com.dramelor.search.model.ProductDetail;
import com.dramelor.search.model.SearchResultItem;

import java.util.List;

/**
 * 采购通首页的一个分类广告位：分类及其下搜索到的商品或商铺
 * <p>
 * PurchaseSaleActivity fills name, categoryId and products (CategoryAdAdapter); PurchaseSaleActivity2
 * fills name, id and shops (PurchaseRecyclerAdapter). The adapters read them under other names, so
 * categoryName = name, categoryId = id and items = shops.
 */
public class CategoryAdItem {

	/** 分类名称 */
	private String name;
	/** 分类ID */
	private String id;
	/** 分类下的商品 */
	private List<ProductDetail> products;
	/** 分类下的商铺 */
	private List<SearchResultItem> shops;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategoryName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryId() {
		return id;
	}

	public void setCategoryId(String categoryId) {
		this.id = categoryId;
	}

	public List<ProductDetail> getProducts() {
		return products;
	}

	public void setProducts(List<ProductDetail> products) {
		this.products = products;
	}

	public List<SearchResultItem> getShops() {
		return shops;
	}

	public void setShops(List<SearchResultItem> shops) {
		this.shops = shops;
	}

	public List<SearchResultItem> getItems() {
		return shops;
	}
}
