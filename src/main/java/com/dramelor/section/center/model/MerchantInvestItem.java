package com.dramelor.section.center.model;

/**
 * 加盟管理列表的一行，字段同供应产品的一行 (SupplyProductItem)：image=标题，type=报价数，url=图片，price=id，
 * name=发布时间，code=截止时间，enabled=是否勾选
 */
public class MerchantInvestItem extends SupplyProductItem {
}
