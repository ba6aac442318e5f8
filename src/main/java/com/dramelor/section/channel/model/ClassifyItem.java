/*
 * Holds one category node as strings. parentId, classifyLevel and leafNode place it in a
 * hierarchy, and the boolean selected carries a pick state that starts out false on a new
 * instance.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 类别 (a classify entry: main business category, search-rank category). BusinessCategoryAdapter
 * and SearchRankAdapter display the classify name.
 */
public class ClassifyItem implements Serializable {

    private String id;// 类ID
    /**
     * Public, so code can read or overwrite it directly as well as through the accessors; either
     * path changes what getValue1 and getClassifyName return.
     */
    public String classifyName;// 类名称
    private String iconId;// 图标ID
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

    /**
     * Alias of getClassifyName: both return classifyName, so the two can never disagree.
     */
    public String getValue1() {
        return classifyName;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public String getIconId() {
        return iconId;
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

    public boolean isSelected() {
        return selected;
    }
}
