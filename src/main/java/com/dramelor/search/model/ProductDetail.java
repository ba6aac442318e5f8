package com.dramelor.search.model;

import android.graphics.drawable.Drawable;

import com.dramelor.common.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductDetail implements Serializable {
    private static final long serialVersionUID = 1535498463746L;
    /**
     * Static, so shared by every instance and never written or read by serialization.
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
     * Drawable is not Serializable, so it must be null whenever an instance is serialized.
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
     * Defaults to "", unlike the other address parts.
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
    public List<String> tags = new ArrayList<String>();

    public int viewType = 8;

    /**
     * expanded backs isEdited/setEdited, and checked backs isSelected/setSelected.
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

    /**
     * Joins the non-empty parts with no separator. Province "A", city "B", null district and
     * detailAddress "C" give "ABC". All empty gives "".
     */
    public String getDisplayLocation() {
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
