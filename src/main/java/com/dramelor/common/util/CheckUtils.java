/*
 * Static input checks plus a process-wide guard against double clicks. Email and mobile are
 * trimmed before matching, but passwords are not, so leading or trailing spaces make a password
 * invalid.
 */
package com.dramelor.common.util;

import java.util.regex.Pattern;

/**
 * 输入校验工具类
 */
public class CheckUtils {

    private static final Pattern EMAIL = Pattern
            .compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** 手机号：数字，6 到 15 位（各国号码长度不同） */
    private static final Pattern MOBILE = Pattern.compile("^\\d{6,15}$");
    /** 密码：6 到 20 位字母、数字或符号，不含空白 */
    private static final Pattern PASSWORD = Pattern.compile("^\\S{6,20}$");

    private static long lastClickTime;

    private CheckUtils() {
    }

    /**
     * 空或只有空白
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean checkPassWrod(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isMobileNum(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * 500 毫秒内的第二次点击算作重复点击
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Clicks at 1000 and 1400 ms: the second returns true and leaves lastClickTime at 1000, so
        // a third at 1600 passes (600 ms). The guard is shared by every caller.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
