package com.dramelor.crypto;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码摘要（单向）：登录和注册时只发送密码的摘要
 */
public class PasswordEncoder {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private PasswordEncoder() {
    }

    /**
     * 当前的密码摘要：SHA-256，小写十六进制
     */
    public static String encode(String password) {
        return digest("SHA-256", password);
    }

    /**
     * 旧版的密码摘要（即时通讯登录使用）：MD5，小写十六进制
     */
    public static String encodeLegacy(String password) {
        return digest("MD5", password);
    }

    private static String digest(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] bytes = md.digest((text == null ? "" : text).getBytes(UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 和 MD5 是每个 Java 平台都必须提供的算法
            throw new IllegalStateException(e);
        }
    }
}
