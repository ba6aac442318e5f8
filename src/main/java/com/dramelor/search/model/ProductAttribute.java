/*
 * A serializable record of a product's display fields plus one certification entry. The fixed
 * serialVersionUID keeps stored instances readable across compatible class changes.
 */
package com.dramelor.search.model;

import java.io.Serializable;

/**
 * Has a fixed serialVersionUID. Also stored in StoreInfo.galleryImages.
 */
public class ProductAttribute implements Serializable {
    private static final long serialVersionUID = 4393597956393168959L;
    public String title;
    public String description;
    public String imageUrl;
    public String price;
    public String unit;
    public String url;
    /**
     * 认证（审核）记录：认证标识、认证名称、认证时间
     */
    public String identifyFlag;
    public String identifyName;
    public String operateTime;
    public String iconUrl;
}
