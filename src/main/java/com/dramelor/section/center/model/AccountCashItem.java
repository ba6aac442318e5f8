package com.dramelor.section.center.model;

import java.io.Serializable;

/**
 * 现金/虚拟币账户的一条交易记录（字段名与接口返回的键一致）
 */
public class AccountCashItem implements Serializable {

    public String storeName;

    public String tbMemberId;

    public String memberName;

    public String language;

    public String tranNumber;

    public String tranSummary;

    public String currency;

    public String tranTime;

    public String tranType;

    public String tranTypeName;

    public String tbTranDetailsId;

    public String tbVirtualTranDetailsId;

    public String money;

    public String regCompanyName;

    public String payTerminalStr;

    public String payTypeStr;

    public String invoiceTypeStr;

    public String invoiceContent;

    public String invoiceTitle;

    public String virtualCurrency;

    private static final long serialVersionUID = 1L;

}
