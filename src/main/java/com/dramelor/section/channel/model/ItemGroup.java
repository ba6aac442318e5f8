package com.dramelor.section.channel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 频道分类 (category of a channel page). items and options hold the children in step:
 * index i of each is the name and the id of the same child.
 */
public class ItemGroup implements Serializable {

    private String title;// 分类名称
    private String value4;// 分类ID (classId)
    private String value6;// 子分类名称, joined
    private String value8;// 状态 (1: has children)

    public List<String> items = new ArrayList<String>();// 子分类名称
    public List<String> options = new ArrayList<String>();// 子分类ID

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue4() {
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    public String getValue6() {
        return value6;
    }

    public void setValue6(String value6) {
        this.value6 = value6;
    }

    public String getValue8() {
        return value8;
    }

    public void setValue8(String value8) {
        this.value8 = value8;
    }
}
