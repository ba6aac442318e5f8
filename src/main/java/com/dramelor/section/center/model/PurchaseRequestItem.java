package com.dramelor.section.center.model;

/**
 * 求购/加盟管理列表的一行：postcode=标题，street=报价数，city=id，
 * name=发布时间，phone=截止时间，default=是否勾选。
 */
public class PurchaseRequestItem {

    private String postcode;

    private String street;

    private String city;

    private String name;

    private String phone;

    private boolean isDefault;

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getTitle() {
        return postcode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPrice() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEndTime() {
        return phone;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isChecked() {
        return isDefault;
    }

}
