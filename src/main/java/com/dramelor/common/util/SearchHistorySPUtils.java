/*
 * Keeps one lazily created SharedPreferences for the private PREF_NAME file in a static field
 * shared by every method. Whichever of save, getCount or getString runs first creates it from its
 * context. getSp returns null until then.
 */
package com.dramelor.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SearchHistorySPUtils {
    private static SharedPreferences sp;
    private static final String PREF_NAME = "lao1818_search_history";

    public static void save(Context context, String value) {
        if (sp == null) {
            sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    public static int getCount(Context context){
        if (sp == null) {
            sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        // Returns 0 when no count has been stored.
        return sp.getInt("search_history_count", 0);
    }

    public static String getString(Context context, String key, String content) {
        if (sp == null) {
            sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return sp.getString(key, content);
    }

    public static SharedPreferences getSp() {
        return sp;
    }

}
