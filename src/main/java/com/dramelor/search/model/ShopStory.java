/*
 * Serializable record of one shop story post; all fields are public Strings, including the view
 * count and publish date.
 */
package com.dramelor.search.model;

import java.io.Serializable;

/**
 * 店铺故事（店铺动态）
 */
public class ShopStory implements Serializable {

    public String tbDynamicId;

    public String title;

    /**
     * html 内容
     */
    public String content;

    /**
     * 浏览次数
     */
    public String times;

    public String publishDate;

    /**
     * 审核状态，"pass" 为已通过
     */
    public String isPass;

}
