/*
 * Shared serializable model for a product's detail page and a shop's product list; all values are
 * public fields with no accessors. Prices, counts and times are kept as Strings, while shopId is
 * an int that defaults to 0. The three nested lists stay null until set, so readers must check for
 * null, as ProductActivity does.
 */
package com.dramelor.search.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商品：商品详情（parseProductDetail）和店铺商品列表（parseProductList）共用。
 * 列表项的发布时间是 createTime，截止时间是 endTime，图片是 imgUrl，币种是 currencyRemark。
 */
public class Product implements Serializable {

    public String id;

    public String title;

    public String status;

    public String price;

    public String brandName;

    public String currencyRemark;

    public String customAttrOne;

    public String customAttrTwo;

    public String customAttrThree;

    public String goodsNum;

    public String imgUrl;

    public int shopId;

    public String unit;

    public String unitName;

    public String isGrab;

    public String miniNum;

    public String detailAddress;

    public String endTime;

    public String createTime;

    public String classifyName;

    public String userId;

    /**
     * 商品属性
     */
    public List<ProductAttrVo> attributeList;

    /**
     * 商品规格
     */
    public List<ProductSkuVo> normsList;

    /**
     * 商品图片
     */
    public List<ProductImage> imageList;

    /**
     * Non-static inner class: each instance keeps a reference to its enclosing Product, so
     * creating one needs a Product and serializing it also writes that Product.
     */
    public class ProductAttrVo implements Serializable {

        public String attributeDesc;

        public String keyName;

        public List<ProductAttrValue> valueList;

        public class ProductAttrValue implements Serializable {

            public String valueName;

        }
    }

    public class ProductSkuVo implements Serializable {

        public String normsName;

        public String normsValueName;

        public List<ProductSkuValue> valueList;

        public class ProductSkuValue implements Serializable {

            public String normsValueName;

            public String customNormsValue;

        }
    }

    public class ProductImage implements Serializable {

        public String imgUrl;

    }
}
