/*
 * Plain serializable record of a shop's company details, grouped into basic, certification and
 * contact fields. Every field is a public String with no accessors or checks. Each one stays null
 * until assigned, and all of them serialize without extra work.
 */
package com.dramelor.search.model;

import java.io.Serializable;

/**
 * 公司信息（店铺信息页：基本信息、认证信息、联系方式），由 SearchJsonParser.parseCompanyInfo 写入。
 */
public class CompanyInfo implements Serializable {

    /**
     * 语言（languageId）
     */
    public String dataSourceId;

    // 基本信息
    public String imageUrl;
    public String title;
    public String industry;
    public String businessMode;
    public String region;
    public String address;
    public String companySize;
    public String legalPerson;
    public String registeredCapital;
    public String capitalCurrency;
    public String receptionLanguage;
    public String introduction;

    // 认证信息
    public String trustNo;
    public String trustYears;
    public String certifiedRegion;
    public String certifiedLocation;
    public String companyName;
    public String registerNumber;
    public String registerDepartment;
    public String operateStartDate;
    public String operateEndDate;
    public String foundDate;
    public String examinationTime;
    public String businessType;

    // 联系方式
    public String contacts;
    /**
     * phone and mobile are separate fields; nothing here falls back from one to the other.
     */
    public String phone;
    public String mobile;
    public String website;

}
