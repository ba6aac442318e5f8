package com.dramelor.im.model;

/**
 * 文件上传的结果，保存服务器返回的 &lt;cim&gt;…&lt;/cim&gt; 文本（无法识别时为空串）
 */
public class UploadResult {

	private String data;

	public UploadResult(String data) {
		this.data = data;
	}
}
