/*
 * Gathers a store's profile from several sources and gives the screens getters that pick the first
 * non-empty of a fixed list of fields. Many setters write fields with unrelated names, and some
 * fields have two setters. setApplicantName and setSubCategory both write subCategory,
 * setContactFax and setWeiboId share weiboId, setContactPhone and setMobileNumber share
 * mobileNumber, and setApplicantEmail and setEmailAddress share emailAddress. When both of a pair
 * are called, the later call wins, so which getter shows a value depends on the setter a parser
 * used.
 */
package com.dramelor.search.model;

import com.dramelor.common.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 企业信息
 */
public class StoreInfo implements Serializable {
    /**
     * Each contact getter below picks the first non-empty field in a fixed order and falls back to
     * "". Only getCity and getDistrict can return null.
     */
    private static final long serialVersionUID = 2002887681454720088L;

    /**
     * Starts at -1 rather than 0, as does sortOrder, so an unassigned value can be told apart from
     * a real 0.
     */
    public int authStatus = -1;

    public int viewCount = 0;
    /**
     * Only setMainCategory writes it; getContactPhone returns it first, before qqId.
     */
    private String mainCategory;

    /**
     * Written by setSubCategory and setApplicantName; read by getOwnerName and, through it, as
     * getContact's fallback.
     */
    private String subCategory;

    /**
     * Written by setOwnerPhone and setApplicantTel; first choice of getOwnerContact.
     */
    private String ownerPhone;

    /**
     * Written by setOwnerMobile and setApplicantPhone; second choice in both getPhone and
     * getOwnerContact.
     */
    private String ownerMobile;

    /**
     * Written by setOwnerFax and setApplicantFax; fallback of getContactFax and so of getFax.
     */
    private String ownerFax;

    /**
     * setShopName and setLoveStoreName both write this field.
     */
    public String shopId;

    public String shopName;

    public String licenseNo;

    /**
     * Detail part only; getAddress puts allLocation in front of it.
     */
    public String address;

    public String introduction;

    public String mainProducts;

    public String logoUrl;

    public String email;

    public String website;
    /**
     * Serializing needs this list's implementation to be Serializable too.
     */
    public List<ProductAttribute> galleryImages;
    /**
     * First choice of getContactNumber, ahead of mobileNumber.
     */
    private String wechatId;

    private String displayName;

    private String qqId;

    /**
     * Written by setWeiboId and setContactFax; getContactFax and getFax return it before ownerFax.
     */
    private String weiboId;

    /**
     * Fallback of getContactDisplay after contactTitle.
     */
    private String phoneNumber;

    /**
     * Written by setMobileNumber and setContactPhone; first choice of getPhone, second of
     * getContactNumber.
     */
    private String mobileNumber;

    private String telephone;

    /**
     * Written by setEmailAddress and setApplicantEmail; fallback of getEmail and of
     * getEmailOrMobile.
     */
    private String emailAddress;

    /**
     * Only setFax writes it; it is the first choice of getEmailOrMobile, and getFax does not read
     * it.
     */
    private String fax;

    private String contactTitle;

    private String position;

    public String contactName;

    public int sortOrder = -1;

    /**
     * 以下由 SearchJsonParser.parseStoreInfo 写入（店铺审核信息接口）。
     * tbMemberId 写入 memberId，tbStoreId 写入 storeId，auditUrl 写入 certificates。
     */
    public String acceptLanguage;

    public String businessModel;

    public String languageId;

    public String storeLogo;

    public String imgUrl;

    public String storeBanner;

    public String memberId;

    public String storeId;

    /**
     * These int fields have no initializer, so they start at 0.
     */
    public int packageItems;

    public int storeStatus;

    public int levelFlag;

    /**
     * "0" 表示抓取的店铺。
     */
    public String isCrawl;

    /**
     * 认证信息（审核记录）
     */
    public List<ProductAttribute> certificates;

    /**
     * ResponseParser.parseStores 写入的认证信息
     */
    public List<ProductAttribute> productAttributes;

    public String favoritesId;

    public String dataSourceId;

    public int starLevel = 0;

    /**
     * Only setName writes it; getCompanyName prefers it over shopName.
     */
    private String name;

    private String userName;

    private String industryId;

    /**
     * Written by setTeIndustryStringId; first choice of getBusiness and the only source of
     * getSearchKeyword.
     */
    private String industryName;

    private String setUpDate;

    private String allLocation;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 公司名称：name，没有时用店铺名称。
     */
    public String getCompanyName() {
        // Order is name, shopName, then ""; getShopName uses the reverse order, so the two differ
        // only when both fields are set.
        if (StringUtils.isNotEmpty(name)) {
            return name;
        } else if (StringUtils.isNotEmpty(shopName)) {
            return shopName;
        } else {
            return "";
        }
    }

    public void setLoveStoreName(String loveStoreName) {
        this.shopName = loveStoreName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * Because getCompanyName checks shopName again, the effective order is shopName, name, then
     * "". E.g. shopName "" and name "Acme" gives "Acme", and the result is never null.
     */
    public String getShopName() {
        if (StringUtils.isNotEmpty(shopName)) {
            return shopName;
        } else {
            return getCompanyName();
        }
    }

    /**
     * 收藏列表中店铺的标题
     */
    public String getTitle() {
        return getShopName();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 收藏列表中标题下的一行：店主的用户名。
     */
    public String getPrice() {
        if (StringUtils.isNotEmpty(userName)) {
            return userName;
        } else {
            return "";
        }
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAllLocation(String allLocation) {
        this.allLocation = allLocation;
    }

    /**
     * 所在地区加详细地址
     */
    public String getAddress() {
        // No separator is inserted: allLocation "Hangzhou" and address "No. 8 Road" give
        // "HangzhouNo. 8 Road"; both empty give "".
        StringBuffer stringBuffer = new StringBuffer("");
        if (StringUtils.isNotEmpty(allLocation)) {
            stringBuffer.append(allLocation);
        }
        if (StringUtils.isNotEmpty(address)) {
            stringBuffer.append(address);
        }
        return stringBuffer.toString();
    }

    public void setApplicantTel(String applicantTel) {
        this.ownerPhone = applicantTel;
    }

    public void setApplicantPhone(String applicantPhone) {
        this.ownerMobile = applicantPhone;
    }

    public void setApplicantName(String applicantName) {
        this.subCategory = applicantName;
    }

    public void setApplicantFax(String applicantFax) {
        this.ownerFax = applicantFax;
    }

    public void setApplicantEmail(String applicantEmail) {
        this.emailAddress = applicantEmail;
    }

    /**
     * Stores into weiboId, the field setWeiboId also writes, so the later of the two calls decides
     * getContactFax.
     */
    public void setContactFax(String contactFax) {
        this.weiboId = contactFax;
    }

    public void setContactTel(String contactTel) {
        this.telephone = contactTel;
    }

    /**
     * Stores into mobileNumber, shared with setMobileNumber; getPhone and getContactNumber both
     * read it.
     */
    public void setContactPhone(String contactPhone) {
        this.mobileNumber = contactPhone;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setTeIndustryId(String teIndustryId) {
        this.industryId = teIndustryId;
    }

    public void setTeIndustryStringId(String teIndustryStringId) {
        this.industryName = teIndustryStringId;
    }

    public void setSetUpDate(String setUpDate) {
        this.setUpDate = setUpDate;
    }

    /**
     * 联系人，没有时用申请人。
     */
    public String getContact() {
        // Order: contactName, then subCategory via getOwnerName, then ""; the result is never
        // null.
        if (StringUtils.isNotEmpty(contactName)) {
            return contactName;
        } else {
            return getOwnerName();
        }
    }

    /**
     * 手机：联系人手机，没有时用申请人手机。
     */
    public String getPhone() {
        if (StringUtils.isNotEmpty(mobileNumber)) {
            return mobileNumber;
        } else if (StringUtils.isNotEmpty(ownerMobile)) {
            return ownerMobile;
        } else {
            return "";
        }
    }

    public String getFax() {
        // Same chain as getContactFax: weiboId, then ownerFax, then "".
        return getContactFax();
    }

    /**
     * email first, then the applicant's e-mail.
     */
    public String getEmail() {
        if (StringUtils.isNotEmpty(email)) {
            return email;
        } else if (StringUtils.isNotEmpty(emailAddress)) {
            return emailAddress;
        } else {
            return "";
        }
    }

    public String getDate() {
        if (StringUtils.isNotEmpty(setUpDate)) {
            return setUpDate;
        } else {
            return "";
        }
    }

    /**
     * 所属行业
     */
    public String getBusiness() {
        // E.g. industryName null and businessModel "Trading" gives "Trading"; with both set,
        // industryName wins.
        if (StringUtils.isNotEmpty(industryName)) {
            return industryName;
        } else if (StringUtils.isNotEmpty(businessModel)) {
            return businessModel;
        } else {
            return "";
        }
    }

    /**
     * 查找相关店铺用的关键字：所属行业。
     */
    public String getSearchKeyword() {
        if (StringUtils.isNotEmpty(industryName)) {
            return industryName;
        } else {
            return "";
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns displayName, the value given to setDisplayName.
     */
    public String getCity() {
        return displayName;
    }

    /**
     * Returns position as it is, possibly null. getPositionText gives "" instead.
     */
    public String getDistrict() {
        return position;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    /**
     * ownerPhone first, then ownerMobile.
     */
    public String getOwnerContact() {
        // Order: ownerPhone, then ownerMobile, then ""; getPhone instead checks mobileNumber
        // before ownerMobile.
        if (StringUtils.isNotEmpty(ownerPhone))
            return ownerPhone;
        else if (StringUtils.isNotEmpty(ownerMobile))
            return ownerMobile;
        else
            return "";
    }

    public String getTelephone() {
        if (StringUtils.isNotEmpty(telephone)) {
            return telephone;
        } else {
            return "";
        }
    }

    public String getPositionText() {
        if (StringUtils.isNotEmpty(position)) {
            return position;
        } else {
            return "";
        }
    }

    /**
     * fax first, then emailAddress.
     */
    public String getEmailOrMobile() {
        if (StringUtils.isNotEmpty(fax)) {
            return fax;
        } else if (StringUtils.isNotEmpty(emailAddress)) {
            return emailAddress;
        } else {
            return "";
        }
    }

    /**
     * Reads subCategory. Null or empty gives "".
     */
    public String getOwnerName() {
        String name = "";
        if (StringUtils.isNotEmpty(subCategory)) {
            name = subCategory;
        }
        return name;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * wechatId first, then mobileNumber.
     */
    public String getContactNumber() {
        if (StringUtils.isNotEmpty(wechatId)) {
            return wechatId;
        } else if (StringUtils.isNotEmpty(mobileNumber)) {
            return mobileNumber;
        } else {
            return "";
        }
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * weiboId first, then ownerFax.
     */
    public String getContactFax() {
        if (StringUtils.isNotEmpty(weiboId)) {
            return weiboId;
        } else if (StringUtils.isNotEmpty(ownerFax)) {
            return ownerFax;
        } else {
            return "";
        }
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    /**
     * mainCategory first, then qqId.
     */
    public String getContactPhone() {
        if (StringUtils.isNotEmpty(mainCategory)) {
            return mainCategory;
        } else if (StringUtils.isNotEmpty(qqId)) {
            return qqId;
        } else {
            return "";
        }
    }

    public void setContactTitle(String contactTitle) {
        this.contactTitle = contactTitle;
    }

    /**
     * contactTitle first, then phoneNumber.
     */
    public String getContactDisplay() {
        if (StringUtils.isNotEmpty(contactTitle)) {
            return contactTitle;
        } else if (StringUtils.isNotEmpty(phoneNumber)) {
            return phoneNumber;
        } else {
            return "";
        }
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setMainCategory(String mainCategory) {
        this.mainCategory = mainCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }

    public void setOwnerFax(String ownerFax) {
        this.ownerFax = ownerFax;
    }
}
