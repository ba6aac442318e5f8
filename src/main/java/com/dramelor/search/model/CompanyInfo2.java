package com.dramelor.search.model;

import com.dramelor.common.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 企业信息
 */
public class CompanyInfo2 implements Serializable {
    /**
     * Each contact getter below picks the first non-empty field in a fixed order and falls back to
     * "". Only getCity and getDistrict can return null.
     */
    private static final long serialVersionUID = 2002887681454720088L;

    public int authStatus = -1;

    public int viewCount = 0;
    private String mainCategory;

    private String subCategory;

    private String ownerPhone;

    private String ownerMobile;

    private String ownerFax;

    public String shopId;

    public String shopName;

    public String licenseNo;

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
    private String wechatId;

    private String displayName;

    private String qqId;

    private String weiboId;

    private String phoneNumber;

    private String mobileNumber;

    private String telephone;

    private String emailAddress;

    private String fax;

    private String contactTitle;

    private String position;

    public String contactName;

    public int sortOrder = -1;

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
