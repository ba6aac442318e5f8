/*
 * Holds process-wide static state: the current member, the chosen country and language, and the
 * current station and region. Country code, language and display name sit in static fields backed
 * by shared preferences. applyLocale writes both the fields and the preferences, and each getter
 * reloads from preferences when its field is empty, falling back to a fixed default. Station and
 * region live only in memory and are reset to null when cleared. appKey is the value that
 * CacheManager removes from request paths.
 */
package com.dramelor.common.config;

import com.dramelor.R;
import com.dramelor.base.MyApplication;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.datebase.CountryDao;
import com.dramelor.section.center.model.Member;
import com.dramelor.section.home.model.AreaInfo;

/**
 * 区域及语言管理器
 * @ClassName: LocaleManager
 * @Description: 区域及语言管理器
 *
 */
public class LocaleManager {
    public static final int PAGE_SIZE = 20;    //每页数量
    public static int mode = 1;
    /*登录码和ID*/
    public static Member user;
    public static String appKey = "LAO1818";
    public static boolean debugMode = false;

    public static  boolean hasUser(){
        return  user != null;
    }

    public static  boolean isLoggedIn(){
        // A user whose member level is "-1" still counts for hasUser but not as logged in.
        return  hasUser() && user.getMemberLevel() != null  && !user.getMemberLevel().equals("-1");
    }

    /*区域信息*/
    private static String countryCode, language,countryName;
    private static AreaInfo station;//当前站点
    private static AreaInfo region;//当前地区

    /**
     * Carries a locale into applyLocale. countryName is not set by the constructor and serves only
     * as the short alias for long display names.
     */
    public static class  LocaleInfo{
        public String countryName;
        public String countryCode, language;
        public LocaleInfo(String countryCode ,String language){this.countryCode=countryCode;this.language=language;}
    }

    /**
     * 设置程序语言和国家
     *
     * @param localeInfo 区域信息
     * @param countryName 区域显示名称
     */
    public static void applyLocale(LocaleInfo localeInfo, String countryName) {
        // Nothing changes unless both language and country code are non-empty, so a partial locale
        // leaves the fields and preferences as they were.
        if (localeInfo != null && StringUtils.isNotEmpty(localeInfo.language) &&
                StringUtils.isNotEmpty(localeInfo.countryCode)) {
            /*保存国家编码和语言*/
            LocaleManager.language = localeInfo.language;
            LocaleManager.countryCode = localeInfo.countryCode;
            SharePreferencesUtil.putString(UIUtils.getContext(), "languageStation", LocaleManager.language);
            SharePreferencesUtil.putString(UIUtils.getContext(), "countryCode", LocaleManager.countryCode);
            //保存国家名称
            if(StringUtils.isEmpty(countryName)){
                // An empty name falls back to the localized station string resource.
                LocaleManager.countryName = UIUtils.getString(R.string.station);
            }else{
                // Names longer than 15 characters are swapped for a short alias. The LocaleInfo's
                // own countryName is tried first, then the alias stored for the country code in
                // the local country table. An alias of "GB" is shown as "UK", and when no alias is
                // found the long name is kept.
                if(countryName.length() > 15){
                    String countryCode = localeInfo.countryName;
                    if(StringUtils.isEmpty(countryCode))countryCode = CountryDao.getInstance(MyApplication.getInstance()).getAliasByCode(localeInfo.countryCode);//从本地数据库选取国家别名
                    if(StringUtils.isNotEmpty(countryCode)){
                        LocaleManager.countryName = countryCode.equals("GB") ? "UK" : countryCode;
                    }else {
                        LocaleManager.countryName = countryName;
                    }
                }else{
                    LocaleManager.countryName = countryName;
                }
            }
            // This runs for resource and alias names too, so getCountryName returns the same text
            // after a restart.
            SharePreferencesUtil.putString(UIUtils.getContext(), "countryName", LocaleManager.countryName);
        }
    }
    /**
     * 保存程序语言和国家（同 applyLocale）
     *
     * @param localeInfo 区域信息
     * @param countryName 区域显示名称
     */
    public static void saveLocale(LocaleInfo localeInfo, String countryName) {
        // Adds no behavior, because applyLocale already persists everything.
        applyLocale(localeInfo, countryName);
    }

    /*获取国家编码*/
    public static String getCountryCode() {
        // A preferences read happens on every call while the field stays empty. "110" is returned
        // only when nothing was saved under "countryCode".
        if (StringUtils.isEmpty(countryCode))
            countryCode = SharePreferencesUtil.getString(UIUtils.getContext(), "countryCode", "110");
        return countryCode;
    }
    /*获取国家名称*/
    public static String getCountryName(){
        if (StringUtils.isEmpty(countryName)){
            //给countryName设置一个默认值
            countryName = SharePreferencesUtil.getString(UIUtils.getContext(), "countryName", "中国");
        }
        return countryName;
    }
    /*获取语言信息*/
    public static String getLanguage() {
        // Reads the "languageStation" key that applyLocale writes, and defaults to "zh_CN".
        if (StringUtils.isEmpty(language))
            language = SharePreferencesUtil.getString(UIUtils.getContext(), "languageStation", "zh_CN");
        return language;
    }


    /*获取语言信息*/
    public static String getLanguageCode() {
        String lan = getLanguage();
        // The stored language is uppercased, so "zh_CN" becomes "ZH_CN". An empty stored value
        // yields the "ZH_CN" fallback below.
        String temp=lan.toUpperCase();
        if(StringUtils.isNotEmpty(temp)){
            return temp;
        }
        return "ZH_CN";
    }

    /****用户信息接口****/
    public static String getUserIdString() {
        // The member id serves as the user id. It is empty when no user is set.
        return user != null ? user.getUserId() : "";
    }
    public static int getUserIdNumber() {
        // Returns 0 without a user. Otherwise the member id must be a decimal integer, or
        // Integer.parseInt throws NumberFormatException.
        return user != null ? Integer.parseInt(getUserIdString()) : 0;
    }
    /**
     * 站点信息
     */
    public static AreaInfo getStation() {
        return station;
    }
    public static void setStation(AreaInfo info) {
        LocaleManager.station = info;
    }
    public static void clearStation() {
        LocaleManager.station = null;
    }

    /**
     * 地区信息
     */
    public static AreaInfo getRegion() {
        return region;
    }
    public static void setRegion(AreaInfo info) {
        LocaleManager.region = info;
    }
    /**
     * The result matches clearStation: the region is set to null whether or not one was set.
     */
    public static void clearRegion() {
        if (LocaleManager.region != null) {
            LocaleManager.region = null;
        }
    }
}
