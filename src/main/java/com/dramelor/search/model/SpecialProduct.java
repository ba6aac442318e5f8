/*
 * Serializable grid cell for a topic page; all fields are public Strings with no accessors or
 * defaults.
 */
package com.dramelor.search.model;

import java.io.Serializable;

/**
 * 专题商品：专题页面（服装专题、分类专题）中的一个商品格子。
 * objId 是店铺 id，productId 是商品 id。
 */
public class SpecialProduct implements Serializable {

    public String imageUrl;

    public String productName;

    public String price;

    public String id;

    public String objId;

    public String productId;

}
