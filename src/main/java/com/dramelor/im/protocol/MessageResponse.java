package com.dramelor.im.protocol;

/**
 * 聊天消息：&lt;cim type="msg" resp="N" msgType="22" fromUserId="1002" fromUserName="Bob"
 * time="2016-05-01 10:00:00" fileInfo=""&gt;消息内容&lt;/cim&gt;。
 * msgType 22、1 为文字（内容可含html，需转义），30 为图片（fileInfo = 文件id,原文件名,[真实名]）
 */
public class MessageResponse extends BaseResponse {

	private int msgType;
	private long fromUserId;
	private String fromUserName;
	private String time;
	private String text;
	private String fileInfo;

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFileInfo() {
		return fileInfo;
	}

	public void setFileInfo(String fileInfo) {
		this.fileInfo = fileInfo;
	}
}
