package com.dramelor.search.model;

import java.io.Serializable;

public class KeyValue implements Serializable {

    public String key;

    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Leaves key and value null until they are assigned.
     */
    public KeyValue() {
    }

}
