/*
 * Converts a long id to its decimal string through a lazily created shared instance, so 42 becomes
 * "42".
 */
package com.dramelor.im.core;

public class IdFormatter {
    private static IdFormatter instance = null;
    
    public static IdFormatter getInstance() {
        if (instance == null) {
            instance = new IdFormatter();
        }
        return instance;
    }
    
    public String formatId(long id) {
        return "" + id;
    }
}
