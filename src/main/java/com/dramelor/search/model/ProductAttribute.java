package com.dramelor.search.model;

import java.io.Serializable;

/**
 * Has a fixed serialVersionUID. Also stored in CompanyInfo2.galleryImages.
 */
public class ProductAttribute implements Serializable {
    private static final long serialVersionUID = 4393597956393168959L;
    public String title;
    public String description;
    public String imageUrl;
    public String price;
    public String unit;
    public String url;
}
