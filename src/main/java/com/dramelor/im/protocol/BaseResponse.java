package com.dramelor.im.protocol;

/**
 * socket 返回数据的基类，对应一帧 &lt;cim type="…" resp="…" code="…"&gt;
 */
public class BaseResponse {

	protected String type;
	protected int resp;
	protected int code;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getResp() {
		return resp;
	}

	public void setResp(int resp) {
		this.resp = resp;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
