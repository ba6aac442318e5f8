/*
 * Plain data holder for one node of a category tree. Each item can hold a list of child items of
 * the same type, along with its name, icon string, level, sort order, parent id and description.
 * The fields are public and also have matching getters and setters, so callers may use either.
 */
package com.dramelor.section.category.b;

import java.util.List;

public class CategoryItem {
    public List<CategoryItem> children;//下级分类
    public String name;//分类名称
    public String iconUrl;//分类图标
    public int level;
    public int sortOrder;//排序
    public String parentId;//父id
    public String description;//分类描述

    public List<CategoryItem> getChildren() {
        return children;
    }

    public void setChildren(List<CategoryItem> children) {
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** 分类ID（即iconUrl中保存的classId） */
    public String getId() {
        // There is no separate id field, so setIconUrl also changes what getId returns, and a null
        // iconUrl gives a null id.
        return iconUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
