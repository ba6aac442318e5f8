/*
 * A serializable id, name and count, which SearchResult lists as filter entries.
 */
package com.dramelor.search.model;

import java.io.Serializable;

public class Attribute implements Serializable {

    public int id;

    public String name;

    public int count;
    
}
