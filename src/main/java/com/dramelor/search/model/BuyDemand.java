package com.dramelor.search.model;

import java.io.Serializable;
import java.util.List;

/**
 * 求购（招商）详情，由 SearchJsonParser.parseBuyDemand 写入。
 * classifyName 写入 categoryName，buyNum 写入 quantity，createTime 写入 buyDate，
 * createPerson 写入 buyUserId，offerNum 写入 offerCount，contactPerson 写入 contactName，
 * telCountyCode 写入 telCode，imgUrl 写入 coverUrl，listImgs 写入 photos。
 */
public class BuyDemand implements Serializable {

    public String id;

    public String title;

    public String categoryName;

    public String quantity;

    public String unitName;

    public String buyDate;

    public String endTime;

    public String isGrab;

    public String buyUserId;

    public String contactName;

    public String mobileCode;

    public String mobileNumber;

    public String telCode;

    public String telNumber;

    public String detailAddress;

    public String auditNum;

    public String offerCount;

    public String brand;

    public String cooperation;

    public int shopId;

    /**
     * "0" 为有效
     */
    public String status;

    public String coverUrl;

    /**
     * 详情（html）的地址
     */
    public String detailUrl;

    public List<DemandImage> photos;

    public class DemandImage implements Serializable {

        public String photoUrl;

    }
}
