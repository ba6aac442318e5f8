/*
 * Mutable holder that pairs a service URL with xUtils RequestParams for a POST call. It only
 * stores the two values and does no networking.
 */
package com.dramelor.common.net;

import com.lidroid.xutils.http.RequestParams;

/**
 * 
 * Title: NetPostRequest.java
 * 
 * Description: HttpUtils.post请求实现类
 * 
 */
public class NetPostRequest {
    /**
     * 需要请求的服务URL
     */
    private String url;

    /**
     * 请求参数（请求体、请求头）
     */
    private RequestParams requestParams;

    /**
     * Neither value is checked, and either may be null.
     */
    public NetPostRequest(String url, RequestParams requestParams) {
        super();
        this.url = url;
        this.requestParams = requestParams;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

}
