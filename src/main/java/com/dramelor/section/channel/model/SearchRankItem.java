package com.dramelor.section.channel.model;

import java.io.Serializable;

/**
 * 搜索排行 (one search-rank entry).
 */
public class SearchRankItem implements Serializable {

    private String value3;// 名称
    private String value4;// 搜索次数
    private String value5;// 排名变化

    public String getValue3() {
        return value3;
    }

    public String getValue4() {
        return value4;
    }

    public String getValue5() {
        return value5;
    }
}
