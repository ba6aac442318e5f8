/*
 * A mutable, serializable product record whose public fields are assigned directly, including the
 * fields search results and channel or category ad pages write. Besides data, it carries list
 * state: a view type, champion icon visibility, bidding flags, and expanded and checked flags.
 * getAreaText and getDisplayLocation build location text from the region fields with different
 * rules. Two static keyword lists are shared process-wide, not held per product.
 */
package com.dramelor.search.model;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dramelor.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductDetail implements Serializable {
    /**
     * An explicit version id, so serialized instances stay readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1535498463746L;
    /**
     * Static and mutable: shared by every caller in the process and never serialized with an
     * instance, since static fields are not serialized.
     */
    public static List<String> recentKeywords = new ArrayList<String>();
    public static List<String> hotKeywords = new ArrayList<String>();

    public String productId;
    public String title;
    public String subtitle;
    public String category;
    public String brand;
    public String model;
    public String origin;
    public String price;
    public String priceUnit;
    public String minOrder;
    /**
     * Drawable is not Serializable, so serializing an instance with a non-null drawable throws
     * NotSerializableException.
     */
    public Drawable drawable;
    public String shopName;
    public String shopUrl;
    public String shopLogo;
    public String image;
    public String seller;
    public String contact;
    public String province;
    public String city;
    public String district;
    /**
     * Starts as the empty string, which getDisplayLocation skips.
     */
    public String detailAddress = "";
    public String description;

    public String status;
    public String stock;
    public String weight;
    public String createTime;
    public String color;
    public String size;
    public String material;
    /**
     * Starts as an empty list, so callers can add to it without a null check.
     */
    public List<String> tags = new ArrayList<String>();

    public int viewType = 8;

    /**
     * 搜索结果（parseSearchItems / parseSeekItems）写入的字段。
     * prdId 写入 productId，imgUrl 写入 imageUrl，currency 写入 currencyMark，miniNum 写入
     * minOrderQuantity，unitFlagDanwei 写入 minOrderUnit，*IdString 写入 continent/country/province/city，
     * releaseTime 写入 publishTime，endTime 写入 deadlineTime，valueAddedMap 写入 trustIconUrls。
     * isGrab 为 "0" 表示抓取的商品。
     */
    public String imageUrl;
    public String currencyMark;
    public String minOrderQuantity;
    public String minOrderUnit;
    public String unit;
    public String isGrab;
    public String prdType;
    public String sortScore;
    public String firstCategoryId;
    public String valueAdded;
    public String valueAddedImg;
    public String shopId;
    public String userId;
    public String address;
    public String continent;
    public String country;
    public String publishTime;
    public String deadlineTime;
    /**
     * 增值服务（诚信）图标，不为 null
     */
    public List<String> trustIconUrls = new ArrayList<String>();

    /**
     * 频道、分类广告页面使用的图片、名称、类型
     */
    public String pictureUrl;
    public String name;
    public String type;

    /**
     * 竞价王的冠军图标，默认隐藏（View.GONE）
     */
    public int championVisibility = View.GONE;

    /**
     * bidKing backs setBidKing/isChampion, and biddingRank backs setBiddingRank/isPushed.
     */
    private boolean bidKing = false;
    private boolean biddingRank = false;

    public void setBidKing(boolean bidKing) {
        this.bidKing = bidKing;
    }

    public boolean isChampion() {
        return bidKing;
    }

    public void setBiddingRank(boolean biddingRank) {
        this.biddingRank = biddingRank;
    }

    public boolean isPushed() {
        return biddingRank;
    }

    /**
     * Joins country, province and city with a space, skipping empty parts.
     */
    public String getAreaText() {
        // Example: country "A", an empty province and city "C" give "A C". With only country "A",
        // trim removes the trailing space, giving "A".
        StringBuffer stringBuffer = new StringBuffer("");
        if (StringUtils.isNotEmpty(country)) {
            stringBuffer.append(country).append(" ");
        }
        if (StringUtils.isNotEmpty(province)) {
            stringBuffer.append(province).append(" ");
        }
        if (StringUtils.isNotEmpty(city)) {
            stringBuffer.append(city);
        }
        return stringBuffer.toString().trim();
    }

    /**
     * Returns the same text as getAreaText.
     */
    public String getArea() {
        return getAreaText();
    }

    /**
     * expanded backs isEdited and setEdited, and checked backs isSelected and setSelected. The
     * accessor names differ from the fields.
     */
    private boolean expanded = false;
    private boolean checked = false;

    public boolean isEdited() {
        return expanded;
    }

    public void setEdited(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return checked;
    }

    public void setSelected(boolean isChecked) {
        this.checked = isChecked;
    }

    public String getDisplayLocation() {
        // Unlike getAreaText, this leaves out country and joins the parts with no separator.
        // Example: province "P", city "C", an empty district and detailAddress "X" give "PCX".
        StringBuffer stringBuffer = new StringBuffer("");
        if (StringUtils.isNotEmpty(province)) {
            stringBuffer.append(province);
        }
        if (StringUtils.isNotEmpty(city)) {
            stringBuffer.append(city);
        }
        if (StringUtils.isNotEmpty(district)) {
            stringBuffer.append(district);
        }
        if (StringUtils.isNotEmpty(detailAddress)) {
            stringBuffer.append(detailAddress);
        }

        return stringBuffer.toString();
    }
}
