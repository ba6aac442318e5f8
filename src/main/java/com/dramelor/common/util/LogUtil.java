/*
 * Sends messages to android.util.Log only while the mutable static isDebug flag is true. The flag
 * starts false, so nothing is logged until some code sets it. Overloads without a tag use the
 * fixed TAG constant; the others pass the caller's tag straight through.
 */
package com.dramelor.common.util;

import android.util.Log;

/**
 * Log系统辅助方法
 */
public class LogUtil {
    private static final String TAG = "1818LAO";
    public static boolean isDebug=false;

    // 防止被实例化
    private LogUtil() {
        // The throw also stops instantiation through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

}
