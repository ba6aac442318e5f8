/*
 * Carries one shop search result as public String fields, plus getAddress, which joins the named
 * location parts with the detail address for display.
 */
package com.dramelor.search.model;

import java.io.Serializable;

/**
 * 店铺搜索结果（parseShopLocations）。
 * shopTitle 写入 title，industryString 写入 mainBusiness，industryOtherString 写入 otherBusiness；
 * isGrab 为 "0" 表示抓取的店铺。
 */
public class SearchResultItem implements Serializable {

    public String shopId;

    public String title;

    public String isGrab;

    public String valueAdded;

    public String businessMode;

    public String businessModeString;

    public String industry;

    public String mainBusiness;

    public String industryOtherId;

    public String otherBusiness;

    public String email;

    public String address;

    public String userId;

    public String continentId;

    public String continentIdString;

    public String countryId;

    public String countryIdString;

    public String provinceId;

    public String provinceIdString;

    public String cityId;

    public String cityIdString;

    /**
     * 供求页面（PurchaseRecyclerAdapter、BusinessDetailActivity）读取的店铺类型和 id
     */
    public String shopType;

    public String type;

    public String id;

    /**
     * 国家、省、市和详细地址依次相连，空的部分跳过。
     */
    public String getAddress() {
        // Parts are joined with no separator in country, province, city, detail order. E.g.
        // "China", "Zhejiang", null, "No. 8 Road" gives "ChinaZhejiangNo. 8 Road", and all empty
        // gives "". The result is never null.
        StringBuffer stringBuffer = new StringBuffer("");
        if (isNotEmpty(countryIdString)) {
            stringBuffer.append(countryIdString);
        }
        if (isNotEmpty(provinceIdString)) {
            stringBuffer.append(provinceIdString);
        }
        if (isNotEmpty(cityIdString)) {
            stringBuffer.append(cityIdString);
        }
        if (isNotEmpty(address)) {
            stringBuffer.append(address);
        }
        return stringBuffer.toString();
    }

    /**
     * Null and "" count as empty; a string of spaces counts as present and is appended.
     */
    private static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
