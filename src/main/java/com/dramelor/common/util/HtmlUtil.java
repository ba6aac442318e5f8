/*
 * Turns an HTML fragment into plain text using regular expressions.
 */
package com.dramelor.common.util;

/**
 * HTML 工具类
 */
public class HtmlUtil {

    private HtmlUtil() {
    }

    /**
     * 去掉 HTML 标签（含 script/style 内容），返回纯文本
     */
    public static String delHTMLTag(String html) {
        if (html == null) {
            return null;
        }
        // Script and style blocks are removed together with their content before the other tags.
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
        String text = html.replaceAll("(?is)<script[^>]*?>.*?</script>", "");
        text = text.replaceAll("(?is)<style[^>]*?>.*?</style>", "");
        text = text.replaceAll("(?s)<[^>]+>", "");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
        return text.trim();
    }
}
