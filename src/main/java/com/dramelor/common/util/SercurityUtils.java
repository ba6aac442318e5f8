/*
 * URL-encodes a string with a chosen charset.
 */
package com.dramelor.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 安全相关工具类
 */
public class SercurityUtils {

    private SercurityUtils() {
    }

    /**
     * URL 编码；空格编码为 %20
     */
    public static String encodeURL(String url, String charset) throws UnsupportedEncodingException {
        if (url == null) {
            return null;
        }
        // URLEncoder produces form encoding, which writes spaces as '+'. This replacement turns
        // them into %20; a literal plus is already %2B and is not affected.
        return URLEncoder.encode(url, charset).replace("+", "%20");
    }
}
