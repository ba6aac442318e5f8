package com.dramelor.im.model;

import com.dramelor.im.media.XmlParser;

import net.n3.nanoxml.IXMLElement;

/**
 * 文件上传的结果，保存服务器返回的 &lt;cim&gt;…&lt;/cim&gt; 文本（无法识别时为空串），
 * 其中 &lt;file id="77" name="a.jpg"/&gt; 是服务器给上传文件的id和文件名
 */
public class UploadResult {

	private String data;
	private String fileId = "";
	private String fileName = "";

	public UploadResult(String data) {
		this.data = data;
		try {
			IXMLElement file = XmlParser.getFirstChild(XmlParser.parseCimData(data), "file");
			if (file != null) {
				fileId = file.getAttribute("id", "");
				fileName = file.getAttribute("name", "");
			}
		} catch (Exception e) {
			// 不是 <cim> 数据：没有文件
		}
	}

	public String getFileId() {
		return fileId;
	}

	public String getFileName() {
		return fileName;
	}
}
