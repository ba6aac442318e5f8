/*
 * String helpers: emptiness checks, lenient JSON reads, red highlighting of formatted values in
 * string resources, phone-number masking and digit detection.
 */
package com.dramelor.common.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.json.JSONObject;

/**
 * 字符串工具类
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * 字符串是否为空（null 或长度为 0）
     */
    public static boolean isEmpty(String str) {
        // Unlike CheckUtils.isEmpty, a string of only whitespace counts as non-empty here.
        return str == null || str.length() == 0;
    }

    /**
     * 字符串是否不为空
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 从JSON对象中取字符串值；键不存在或为 null 时返回默认值，不抛出异常。
     * 数字等非字符串值以文本形式返回。
     */
    public static String tryGetString(JSONObject json, String key, String def) {
        // The isNull check makes a JSON null return def instead of the text "null".
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return def;
        }
        Object value = json.opt(key);
        return value == null ? def : value.toString();
    }

    /**
     * 将 value 填入字符串资源的格式中，并把 value 显示为红色
     *
     * @param context 上下文
     * @param strRes  带一个 %s 的字符串资源
     * @param value   需要标红的值
     */
    public static CharSequence setRed(Context context, int strRes, String value) {
        return setRed2(context, strRes, value, null);
    }

    /**
     * 同 setRed，格式中有两个值，两个值都标红
     */
    public static CharSequence setRed2(Context context, int strRes, String a, String b) {
        String first = a == null ? "" : a;
        // With b null, the resource is formatted with a single argument, so setRed works with a
        // one-placeholder resource.
        String text = b == null ? context.getString(strRes, first)
                : context.getString(strRes, first, b);
        SpannableString span = new SpannableString(text);
        markRed(span, text, first, 0);
        if (b != null) {
            // b is searched only after the match of a, so equal values mark different places. With
            // "%s of %s" and 3, 3, the text is "3 of 3", and the search for b starts at index 1
            // and marks the second 3.
            markRed(span, text, b, text.indexOf(first) + first.length());
        }
        return span;
    }

    private static void markRed(SpannableString span, String text, String value, int from) {
        if (isEmpty(value)) {
            return;
        }
        int start = text.indexOf(value, Math.max(from, 0));
        if (start < 0) {
            // If nothing is found after from, the first occurrence anywhere is used.
            start = text.indexOf(value);
        }
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(Color.RED), start, start + value.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 隐藏手机号中间四位，如 138****5678；过短的号码原样返回
     */
    public static String hiddenPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Masks four characters centred in the string: 13812345678 (11 characters) gives start 3
        // and 138****5678, while 1234567 gives start 1 and 1****67.
        int start = (phone.length() - 4) / 2;
        return phone.substring(0, start) + "****" + phone.substring(start + 4);
    }

    /**
     * 字符串中是否含有数字
     */
    public static boolean isContainNumber(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits, such as full-width ones.
            if (Character.isDigit(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
