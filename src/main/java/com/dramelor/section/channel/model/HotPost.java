package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 热门帖子 (hot post, boardHotPostListUrl).
 */
public class HotPost implements Serializable {

    private String value1;// 帖子ID
    private String value2;// 标题
    private String value3;// 内容 (HTML)
    private String value4;// 图片路径
    private String value5;// 回复数
    private String value7;// 社团LOGO

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getValue4() {
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public void setValue5(String value5) {
        this.value5 = value5;
    }

    public String getValue7() {
        return value7;
    }

    public void setValue7(String value7) {
        this.value7 = value7;
    }
}
