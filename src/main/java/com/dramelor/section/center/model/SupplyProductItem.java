/*
 * Carries one row of the supply product list in private fields with plain getters and setters, and
 * derives or checks nothing. Every value except checked is kept as the string it arrived as, so
 * enquiryCount is text and has to be parsed before any arithmetic.
 */
package com.dramelor.section.center.model;

/**
 * 供应产品管理列表的一行：imageUrl=图片，title=标题，enquiryCount=询盘数，type=频道，id=id，createTime=发布时间，endTime=截止时间，checked=是否勾选
 */
public class SupplyProductItem {

    private String imageUrl;

    private String title;

    private String enquiryCount;

    private String type;

    private String id;

    private String createTime;

    private String endTime;

    /**
     * Starts false on each new item; it is list selection state kept beside the row data and
     * changed only through setChecked.
     */
    private boolean checked;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnquiryCount() {
        return enquiryCount;
    }

    public void setEnquiryCount(String enquiryCount) {
        this.enquiryCount = enquiryCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
