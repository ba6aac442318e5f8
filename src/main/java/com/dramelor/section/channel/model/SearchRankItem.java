/*
 * Exposes a search-rank entry's name, search count and rank change as read-only text. The class
 * declares no setter or constructor that assigns these fields.
 */
package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 搜索排行 (one search-rank entry).
 */
public class SearchRankItem implements Serializable {

    private String name;// 名称
    private String searchCount;// 搜索次数
    private String rankChange;// 排名变化

    public String getName() {
        return name;
    }

    public String getSearchCount() {
        return searchCount;
    }

    public String getRankChange() {
        return rankChange;
    }
}
