package com.dramelor.section.center.model;

/**
 * 求购/加盟管理列表的一行：title=标题，offerCount=报价数，id=id，
 * createTime=发布时间，endTime=截止时间，checked=是否勾选。
 */
public class PurchaseRequestItem {

    private String title;

    private String offerCount;

    private String id;

    private String createTime;

    private String endTime;

    private boolean checked;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setOfferCount(String offerCount) {
        this.offerCount = offerCount;
    }

    public String getOfferCount() {
        return offerCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isDefault() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

}
