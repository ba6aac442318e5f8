/*
 * A serializable holder for a search response's header and paging counts, a filter list, and the
 * fields of one filter entry, all public and assigned by callers.
 */
package com.dramelor.search.model;

import java.io.Serializable;
import java.util.List;

public class SearchResult implements Serializable {

    public String title;

    public String subtitle;

    public String iconUrl;

    public String url;

    public int total;

    public int count;

    public int pageNo;

    public int pageSize;

    public int type;

    public List<Attribute> filters;

    /**
     * 筛选项：名称（导航的 field）、取值、选中的值
     */
    public int id;

    public String name;

    public List<Attribute> values;

    public String selectedValue;

    public String brandName;

}
