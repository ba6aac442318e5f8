/*
 * Holds one exhibition list row as nine string fields with plain accessors. classifyId can be set
 * but has no getter. No field is validated or derived from another.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 展会 (exhibition row of exhibitionDetailsListUrl).
 */
public class Exhibition implements Serializable {

    private String id;// 唯一标识
    private String subject;// 展会标题
    /**
     * Begin and end times are opaque strings. Nothing parses or orders them, so an end before the
     * begin is stored as given.
     */
    private String beginTime;// 展会开始时间
    private String endTime;// 展会结束时间
    private String address;// 展会地址
    private String sponsor;// 展会主办方
    private String coverImage;// 展会封面
    private String classifyId;// 类别标识
    /**
     * Stored as text, so status checks compare strings such as "3", not ints.
     */
    private String status;// 展会状态 (2 未开始, 3 进行中, 4 已结束)

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    /**
     * Returns the raw code. Values outside those noted on the field are not rejected and come back
     * unchanged.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
