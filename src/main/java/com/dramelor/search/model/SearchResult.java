package com.dramelor.search.model;

import java.io.Serializable;
import java.util.List;

/**
 * One search page with its filters. No serialVersionUID is declared, so a computed one applies.
 */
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

}
