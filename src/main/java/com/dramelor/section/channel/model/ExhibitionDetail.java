/*
 * Carries the full detail of one exhibition as twenty-two string fields. Each has a plain getter
 * and setter, and none is validated or computed from another. Location is split into continent,
 * country, province and district names plus venue and a free address. Organisers are split into
 * sponsor, contractors and coOrganizer. Contact data is split into person, mobile, telephone, fax,
 * email and website. Any field never set returns null.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 展会详情 (exhibition detail, EXHIBITION_DETAIL_URL).
 */
public class ExhibitionDetail implements Serializable {

    private String subject;// 展会标题
    private String coverImage;// 展会封面
    /**
     * Start and end are opaque text. No parsing or order check happens here, so an end earlier
     * than the start is kept as is.
     */
    private String beginTime;// 开始时间
    private String endTime;// 结束时间
    /**
     * Stored apart from beginTime and endTime. Nothing here computes it from them, so the two can
     * disagree.
     */
    private String cycle;// 展会周期
    private String continentName;// 洲
    private String countryName;// 国家
    private String provinceName;// 省
    private String districtName;// 区
    private String venue;// 展馆
    private String sponsor;// 主办方
    private String contractors;// 承办方
    private String coOrganizer;// 协办方
    private String contacts;// 联系人
    /**
     * Phone-like values stay strings, so leading zeros and a leading plus survive. For example,
     * "0123" as an int would become 123.
     */
    private String mobile;// 手机
    private String telephone;// 电话
    private String fax;// 传真
    /**
     * Email and website are stored without any format check; an empty or malformed value comes
     * back unchanged.
     */
    private String email;// 邮箱
    private String website;// 网址
    /**
     * Free-form address held beside the separate region fields. No accessor joins them, so a
     * display of the full location must combine them itself.
     */
    private String address;// 地址
    private String content;// 展会内容
    /**
     * Raw status text with no range check, read and written as given.
     */
    private String status;// 展会状态

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getContinentName() {
        return continentName;
    }

    public void setContinentName(String continentName) {
        this.continentName = continentName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getContractors() {
        return contractors;
    }

    public void setContractors(String contractors) {
        this.contractors = contractors;
    }

    public String getCoOrganizer() {
        return coOrganizer;
    }

    public void setCoOrganizer(String coOrganizer) {
        this.coOrganizer = coOrganizer;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
