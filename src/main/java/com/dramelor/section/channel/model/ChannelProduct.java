/*
 * Holds one product of a channel strip as six string fields. Nothing is parsed, checked or
 * derived, so each getter returns exactly the text last stored, or null before that.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 频道推荐产品 (product of a channel strip, specSelect findByCode).
 */
public class ChannelProduct implements Serializable {

    /**
     * Kept as text rather than a number, so any currency sign or formatting in the source passes
     * through unchanged.
     */
    private String price;// 价格
    private String shopId;// 店铺ID (objId)
    private String productId;// 产品ID
    private String priceNote;// 价格说明
    private String imageUrl;// 图片地址
    private String id;// id

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPriceNote() {
        return priceNote;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }
}
