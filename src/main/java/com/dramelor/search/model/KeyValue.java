package com.dramelor.search.model;

import java.io.Serializable;

public class KeyValue implements Serializable {

    public String name;

    public String id;

    public KeyValue(String name, String id) {
        this.name = name;
        this.id = id;
    }

    /**
     * Leaves name and id null until they are assigned.
     */
    public KeyValue() {
    }

}
