/*
 * Pairs a category id with its display name. Both are free strings with plain accessors and no
 * validation, null until set.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 展会分类 (exhibition category, exhibitionClassifyListUrl).
 */
public class ExhibitionCategory implements Serializable {

    private String id;// 类别标识
    private String name;// 类别名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
