package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 频道推荐产品 (product of a channel strip, specSelect findByCode).
 */
public class ChannelProduct implements Serializable {

    private String value3;// 价格
    private String value5;// 店铺ID (objId)
    private String value6;// 产品ID
    private String value9;// 价格说明
    private String value11;// 图片地址
    private String value19;// id

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getValue5() {
        return value5;
    }

    public void setValue5(String value5) {
        this.value5 = value5;
    }

    public String getValue6() {
        return value6;
    }

    public void setValue6(String value6) {
        this.value6 = value6;
    }

    public String getValue9() {
        return value9;
    }

    public String getValue11() {
        return value11;
    }

    public void setValue11(String value11) {
        this.value11 = value11;
    }

    public void setValue19(String value19) {
        this.value19 = value19;
    }
}
