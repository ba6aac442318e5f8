/*
 * Maps between language codes and display names using parallel string-array resources.
 * languages_mark holds the codes, and languages or languages_stations hold the names at the same
 * index. The lookups scan the codes in order and return the name at the matching position, or a
 * fixed default when none matches. The two phone-locale methods build a language_COUNTRY code from
 * Locale.getDefault().
 */
package com.dramelor.common.util;

import com.dramelor.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 工具类
 */
public class LanguageStringUtils {

    /**
     * 通过 languageCode 获取 naturalLanguage
     * @param languageCode
     * @return
     */
    public static String getLanguageStationNameByCode(String languageCode) {
        // The arrays must stay index-aligned, with at least as many names as codes. A null
        // languageCode throws NullPointerException at equals.
        String[] naturalList = UIUtils.getStringArray(R.array.languages);//获取语言名称
        String[] codeList = UIUtils.getStringArray(R.array.languages_mark);//获取语言code
        String language = null;
        //遍历code,更改自然语言
        for (int i = 0; i < codeList.length; i++) {
            if (languageCode.equals(codeList[i])) {
                language = naturalList[i];
                return language;
            }
        }
        // An unmatched code falls back to the R.string.language_selector text.
        return UIUtils.getString(R.string.language_selector);//默认的为 －－ 语言选择－－
    }

    /**
     * 通过 languageCode 获取 naturalLanguage
     * @param languageCode
     * @return
     */
    public static String getLocalLanguageNameByCode(String languageCode) {
        String[] naturalList = UIUtils.getStringArray(R.array.languages_stations);//获取语言名称
        String[] codeList = UIUtils.getStringArray(R.array.languages_mark);//获取语言code
        String language = null;
        //遍历code,更改自然语言
        for (int i = 0; i < codeList.length; i++) {
            if (languageCode.equals(codeList[i])) {
                language = naturalList[i];
                return language;
            }
        }
        // An unknown code here yields a hard-coded label instead of a resource string.
        return "中文简";//默认为中文简
    }

    /**
     * 获取手机当前语言code
     *
     * @return
     */
    public static String getLuanguageCodeByPhone() {
        // For example, a device set to Chinese in China gives "zh_CN". Any code that is not in
        // languages_mark is replaced by "en_US".
        String language = Locale.getDefault().getLanguage() +
                "_" + Locale.getDefault().getCountry();

        List<String> codeList = Arrays.asList(UIUtils.getStringArray(R.array.languages_mark));
        if (!codeList.contains(language)) {//不存在
            language = "en_US";
        }
        return language;
    }

    /**
     * 获取 当前系统为中文时候的中文繁简信息,其他语言返回语言类型
     *
     * @return
     */
    public static String getLang() {
        String language = Locale.getDefault().getLanguage();
        language = language + "_" + Locale.getDefault().getCountry();
        // Only zh_CN and zh_TW keep the country part. For example, fr_FR returns just "fr", and
        // zh_HK returns "zh".
        if (language.equals("zh_CN") || language.equals("zh_TW")) {

        } else {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }


}
