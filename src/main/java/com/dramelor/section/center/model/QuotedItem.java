/*
 * Holds one quote row in public fields that callers read and write directly, with no accessors or
 * checks; every value, price and times included, is text.
 */
package com.dramelor.section.center.model;

/**
 * 报价的一行（字段名与接口返回的键一致）
 */
public class QuotedItem {

    public String id;

    public String title;

    public String price;

    public String currencyRemark;

    public String unitName;

    public String createTime;

    public String endTime;

    public String shopId;

    public String buyUserId;

    public String sellUserId;

    public String buyUserName;

    public String sellUserName;

    public String buyId;

    public String sellColourSign;

    public String buyColourSign;

}
