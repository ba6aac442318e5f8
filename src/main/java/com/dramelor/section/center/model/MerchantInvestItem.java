package com.dramelor.section.center.model;

/**
 * 加盟管理列表的一行，字段同供应产品的一行 (SupplyProductItem)：title=标题，type=报价数，imageUrl=图片，id=id，
 * createTime=发布时间，endTime=截止时间，checked=是否勾选
 */
public class MerchantInvestItem extends SupplyProductItem {
}
