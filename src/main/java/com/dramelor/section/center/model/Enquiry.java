package com.dramelor.section.center.model;

/**
 * 询盘/加盟留言的一行（字段名与接口返回的键一致）
 */
public class Enquiry {

    public String title;

    public String id;

    public String sellUserId;

    public String buyUserId;

    public String productId;

    public String createTime;

    public String endTime;

    public String shopId;

    public String buyColourSign;

    public String buyCommentExplain;

    public String sellUserName;

    public String sellColourSign;

    public String sellCommentExplain;

    public String buyNum;

    public String buyUserName;

    public int inquiryType;

}
