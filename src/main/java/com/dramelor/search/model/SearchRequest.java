/*
 * Holds search criteria for shop, product and other searches, and turns them into a JSON request
 * string through toParams. Numeric filters default to -1, channel to "-1" and categoryId to "0".
 * toParams checks most of these only for null, so the defaults are sent as they are unless a field
 * is set to null. Its checks are nested: language gates the search item, the search item gates
 * every filter, and searchMode gates paging and the final value, whose branch alone finishes the
 * JSON.
 */
package com.dramelor.search.model;

import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.StringUtils;

import org.json.JSONObject;

/**
 * 搜索条件类
 */
public class SearchRequest {
    /**
     * Inner holders of compile-time constants, which are reachable without an enclosing instance.
     */
    public class ChannelConstants {
        public static final int SCOPE_ALL = 1;
        public static final int SCOPE_SHOP = 2;
    }

    public class SortConstants {
        public static final String SORT_RELEASE_TIME = "releaseTime";
        public static final String SORT_PRICE = "price";
    }

    public class PlatformConstants {
        public static final String SOURCE_ANDROID = "Android";
    }

    /**
     * Values for searchMode. Leaving the default -1 makes toParams return null.
     */
    public static final int SEARCH_MODE_SHOP = 1;
    public static final int SEARCH_MODE_PRODUCT = 2;
    public static final int SEARCH_MODE_LEAGUE = 3;

    /**
     * The same strings as SortConstants; either set can fill sortItem.
     */
    public static final String SORT_KEY_PRICE = "price";
    public static final String SORT_KEY_RELEASE_TIME = "releaseTime";

    public static final String TYPE_SHOP = "Shop";
    public static final String TYPE_PRODUCT = "Product";
    public static final String TYPE_LEAGUE = "League";
    public static final String TYPE_SEEK_BUY = "SeekBuy";
    public static final String TYPE_CANVASS_BUSINESS = "CanvassBusiness";


    /**
     * 用户ID（用户请求的用户ID或其他标记）
     */
    public String userId;

    /**
     * 用户IP(调用者请求IP)
     */
    public String clientIp;

    /**
     * 语言
     */
    public String language;

    /**
     * 搜索项
     */
    public String searchItem;

    /**
     * 搜索渠道
     */
    public String channel = "-1";

    /**
     * 搜索关键字
     */
    public String searchStr;

    /**
     * 特征值
     */
    public JSONObject features;

    /**
     * 大洲Id
     */
    public Integer continentId = -1;

    /**
     * 国家Id
     */
    public Integer countryId = -1;

    /**
     * 省Id
     */
    public Integer provinceId = -1;

    /**
     * 市Id
     */
    public Integer cityId = -1;

    /**
     * 过滤条件
     */
    public String filterStr;

    /**
     * 查询条件
     */
    public String fq;

    /**
     * 最低价
     */
    public Double priceBegin = -1.0;

    /**
     * 最高价
     */
    public Double priceEnd = -1.0;
    /**
     * 排序项(价格:price 时间:releaseTime)
     */
    public String sortItem;

    /**
     * 排序方式
     */
    public Integer sortMode = -1;


    /**
     * 商业模式
     */
    public Integer businessMode = -1;

    /**
     * 类目Id
     */
    public String categoryId = "0";

    /**
     * 搜索模式
     */
    public Integer searchMode = -1;

    /**
     * 商铺Id
     */
    public Integer shopId = -1;

    /**
     * 搜索源(Android)
     */
    public String searchSource = PlatformConstants.SOURCE_ANDROID;

    /**
     * 开始页
     */
    public Integer currPage = 1;

    /**
     * 页大小
     */
    public Integer pageSize = 1;

    /**
     * Brand
     */
    public String brand;

    /**
     * Currency
     */
    public String currency;

    /**
     * Valuenum
     */
    public Integer firstValueNum;

    /**
     * 区Id、街道Id（商铺搜索）
     */
    public Integer districtId = -1;

    public Integer streetId = -1;

    /**
     * 查询类型、状态（商铺搜索）
     */
    public String queryType;

    public int status;

    /**
     * 构建请求参数JSON；语言、搜索项、搜索模式或fristValueNum缺失时返回null
     */
    public String toParams() {
        // Stays null unless the innermost branch is reached.
        String params = null;
        // start must run before any add. The returned string comes only from the single end call
        // further down.
        NetJson jsonBuilder = NetJson.getInstance();
        jsonBuilder.start();

        // Checked only for null, so an empty userId is still sent, while clientIp below needs
        // non-empty text.
        if (userId != null) {
            jsonBuilder.add("userId", userId);
        }

        if (StringUtils.isNotEmpty(clientIp)) {
            jsonBuilder.add("ip", clientIp);
        }

        // Everything below is nested here. Without a language no further field is added and the
        // method returns null.
        if (StringUtils.isNotEmpty(language)) {
            jsonBuilder.add("langItem", language);

            if (StringUtils.isNotEmpty(searchItem)) {
                jsonBuilder.add("searchItem", searchItem);

                // The default "-1" is non-null, so a channel is always sent unless a caller sets
                // it to null.
                if (channel != null) {
                    jsonBuilder.add("channel", channel);
                }

                if (StringUtils.isNotEmpty(searchStr)) {
                    jsonBuilder.add("searchStr", searchStr);
                }

                if (features != null) {
                    jsonBuilder.add("features", features);
                }

                // The region ids default to -1, so "continentId": -1 and the other ids are sent
                // unless a caller sets them to null.
                if (continentId != null) {
                    jsonBuilder.add("continentId", continentId);
                }

                if (countryId != null) {
                    jsonBuilder.add("countryId", countryId);
                }

                if (provinceId != null) {
                    jsonBuilder.add("provinceId", provinceId);
                }

                if (cityId != null) {
                    jsonBuilder.add("cityId", cityId);
                }

                if (StringUtils.isNotEmpty(filterStr)) {
                    jsonBuilder.add("filterStr", filterStr);
                }

                if (StringUtils.isNotEmpty(fq)) {
                    jsonBuilder.add("fq", fq);
                }

                // The price bounds likewise default to -1.0 and are sent as such.
                if (priceBegin != null) {
                    jsonBuilder.add("priceBegin", priceBegin);
                }

                if (priceEnd != null) {
                    jsonBuilder.add("priceEnd", priceEnd);
                }

                if (StringUtils.isNotEmpty(sortItem)) {
                    jsonBuilder.add("sortItem", sortItem);
                }

                if (sortMode != null) {
                    jsonBuilder.add("sortMode", sortMode);
                }

                if (businessMode != null) {
                    jsonBuilder.add("businessMode", businessMode);
                }

                // Added with no check. The default "0" is sent when no category is chosen, and a
                // null value is passed to add as is.
                jsonBuilder.add("ctgId", categoryId);

                // searchMode is unboxed for this comparison, so it must be non-null. The default
                // -1 skips paging and leads to a null return.
                if (searchMode != -1) {
                    jsonBuilder.add("searchMode", searchMode);

                    if (shopId != null) {
                        jsonBuilder.add("shopId", shopId);
                    }

                    if (currPage != null) {
                        jsonBuilder.add("currPage", currPage);
                    }

                    // pageSize defaults to 1, so a caller wanting more than one result per page
                    // must set it.
                    if (pageSize != null) {
                        jsonBuilder.add("pageSize", pageSize);
                    }

                    if (StringUtils.isNotEmpty(searchSource)) {
                        jsonBuilder.add("searchSource", searchSource);
                    }

                    if (StringUtils.isNotEmpty(brand)) {
                        jsonBuilder.add("brand", brand);
                    }

                    if (StringUtils.isNotEmpty(currency)) {
                        jsonBuilder.add("currency", currency);
                    }

                    // end is called only here, so a null firstValueNum gives null even when
                    // everything else is set. The JSON key is spelled "fristValueNum", unlike the
                    // field. Example: language "en", searchItem "Product", searchMode 2 and
                    // firstValueNum 0 yield a string, while the same values with firstValueNum
                    // null yield null.
                    if (firstValueNum != null) {
                        jsonBuilder.add("fristValueNum", firstValueNum);
                        params = jsonBuilder.end();
                    }
                }
            }
        }

        return params;
    }
}
