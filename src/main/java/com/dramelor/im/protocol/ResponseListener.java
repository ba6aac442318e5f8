/*
 * Receives each parsed server response through its single callback.
 */
package com.dramelor.im.protocol;

/**
 * 接收解析后的服务器数据
 */
public interface ResponseListener {

	void onResponse(BaseResponse resp);
}
