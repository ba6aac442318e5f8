package com.dramelor.common.net;

import com.lidroid.xutils.exception.HttpException;

/**
 * 
 * Title: NetCallback.java
 * 
 * Description: 使用统一回调接口,所有请求接口必须传入此接口实例.
 * 
 */
public abstract class NetCallback {

	/**
	 * 服务请求成功，返回结果字符串；解析交由调用的页面完成.
	 * 
	 * @param result
	 */
	public abstract void onResult(String result);

	/**
	 * 网络或服务器故障统一回调.
	 * 
	 * @param error
	 * @param content
	 */
	public abstract void onFailure(HttpException error, String content);

	public void onLoading(long total, long current, boolean isUploading) {
	}

}
