/*
 * Describes a GET whose parameter string is encrypted with ParamEncryptor, URL-encoded and
 * appended to the base URL once, in the constructor. Net sends the resulting encodeUrl, and
 * CacheManager uses it as the cache key together with the isUseCache and cacheDay settings.
 */
package com.dramelor.common.net;

import com.dramelor.common.config.LocaleManager;
import com.dramelor.crypto.ParamEncryptor;

import java.net.URLEncoder;

/**
 * 
 * Title: NetGetRequest.java
 * 
 * Description: HttpUtils.get请求实现类
 * 
 */
public class NetGetRequest {
    /**
     * 需要请求的服务URL
     */
    private String url;
    
    /**
     * 未加密的请求参数字符串
     */
    private String param;

    /**
     * 参数加密并URL编码后的完整地址，同时作为缓存索引
     */
    private String encodeUrl;
    
    /**
     * 是否使用缓存；默认不使用
     */
    private boolean isUseCache = false;
    
    /**
     * 如果使用缓存，缓存天数
     */
    private int cacheDay = LocaleManager.mode;
    
    /**
     * When not given, caching is off and the day count defaults to LocaleManager.mode.
     */
    public NetGetRequest(String url, String param) {
        this(url, param, LocaleManager.mode);
    }
    
    public NetGetRequest(String url, String param, int cacheDay) {
        this(url, param, false, cacheDay);
    }
    
    public NetGetRequest(String url, String param, boolean isUseCache) {
        this(url, param, isUseCache, LocaleManager.mode);
    }

    public NetGetRequest(String url, String param, boolean isUseCache, int cacheDay) {
        super();
        this.url = url;
        this.param = param;
        this.isUseCache = isUseCache;
        this.cacheDay = cacheDay;
        String params = null;
        try {
            // The encrypted text is URL-encoded and appended straight after url with no separator
            // added, so url must already end where the parameter value belongs. If either step
            // throws, the exception is only printed.
            params = ParamEncryptor.encrypt(param);
            params = URLEncoder.encode(params, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        encodeUrl = url + params;
    }

    public boolean isUseCache() {
        return isUseCache;
    }

    public void setUseCache(boolean isUseCache) {
        this.isUseCache = isUseCache;
    }

    public void setEncodeUrl(String encodeUrl) {
        this.encodeUrl = encodeUrl;
    }

    public String getEncodeUrl() {
        return encodeUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getParam() {
        return param;
    }

    /**
     * encodeUrl is not rebuilt here or in setUrl, so changing param or url after construction
     * leaves the sent address and cache key unchanged.
     */
    public void setParam(String param) {
        this.param = param;
    }

    public int getCacheDay() {
        return cacheDay;
    }

    public void setCacheDay(int cacheDay) {
        this.cacheDay = cacheDay;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
