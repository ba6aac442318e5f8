/*
 * Holds one cached response row: the request path with the app key removed, the stored content,
 * and the moment after which CacheManager stops returning it. The @Id field marks the table key
 * for the xUtils database layer.
 */
package com.dramelor.common.cache;

import com.lidroid.xutils.db.annotation.Id;

import java.util.Date;

/**
 * 系统缓存
 * @ClassName: CacheEntry
 * @Description: 系统缓存
 *
 */
public class CacheEntry {
	
	@Id
    int id;
    /**
     * 请求路径
     */
    String url;
    /**
     * 结果
     */
    String content;
    /**
     * 有效日期截至日期
     */
    Date expires;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getExpires() {
		return expires;
	}
	public void setExpires(Date expires) {
		this.expires = expires;
	}
	
	
}
