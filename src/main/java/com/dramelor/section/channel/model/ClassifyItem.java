package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 类别 (a classify entry: main business category, search-rank category). The classify name is
 * value1, which BusinessCategoryAdapter and SearchRankAdapter display.
 */
public class ClassifyItem implements Serializable {

    private String id;// 类ID
    public String value1;// 类名称
    private String value2;// 图标ID
    private String classifyLevel;// 类级别
    private String leafNode;// 是否是叶节点
    private String parentId;// 父级类别ID
    private boolean selected;// 是否选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue1() {
        return value1;
    }

    public String getClassifyName() {
        return value1;
    }

    public void setClassifyName(String classifyName) {
        this.value1 = classifyName;
    }

    public String getValue2() {
        return value2;
    }

    public void setClassifyLevel(String classifyLevel) {
        this.classifyLevel = classifyLevel;
    }

    public void setLeafNode(String leafNode) {
        this.leafNode = leafNode;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return selected;
    }
}
