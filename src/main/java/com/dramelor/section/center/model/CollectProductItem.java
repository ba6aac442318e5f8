package com.dramelor.section.center.model;

/**
 * 收藏的商品（字段名与接口返回的键一致）
 */
public class CollectProductItem {

    public String itemId;

    public String storeId;

    public String title;

    public String price;

    public String currency;

    public String imgUrl;

    public String isGrab;

    public String favoritesId;

}
