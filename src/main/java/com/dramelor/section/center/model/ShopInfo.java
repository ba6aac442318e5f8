package com.dramelor.section.center.model;

/**
 * 加盟管理列表的一行：image=标题，type=报价数，url=图片，price=id，name=发布时间，code=截止时间，enabled=是否勾选
 */
public class ShopInfo {

    private String image;

    private String type;

    private String url;

    private String price;

    private String name;

    private String code;

    private boolean enabled;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
