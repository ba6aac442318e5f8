package com.dramelor.im.protocol;

import com.dramelor.crypto.ParamEncryptor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一条聊天消息，也用作会话列表的新消息提示。
 * 字段与 ChatLogDatabase 的列一一对应：type→count，flag→msgType，name→name，
 * messageId→id（本人id），sendTime→fromUserId（对方id），remark→date（消息时间），content→html。
 * IMServer 用 ownerId/fromUserId/time/userName 写入的就是同样的字段。
 */
public class ChatMessage {

	// 未读数
	private int type;
	// 0 收到的消息，1 发出的消息
	private int flag;
	// 对方名称
	private String name;
	// 本人用户id
	private long messageId;
	// 对方用户id
	private long sendTime;
	// 消息时间
	private String remark;
	// 消息内容（加密保存）
	private String content;
	private int status;
	private String imageUrl;

	private static final Pattern IMAGE_SRC = Pattern.compile("<img src=\"(file://[^\"]+)\"");

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserName() {
		return name;
	}

	public void setUserName(String userName) {
		this.name = userName;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public void setOwnerId(long ownerId) {
		this.messageId = ownerId;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public long getFromUserId() {
		return sendTime;
	}

	public void setFromUserId(long fromUserId) {
		this.sendTime = fromUserId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTime(String time) {
		this.remark = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 图片消息的内容是 &lt;img src="file://本地图片"&gt;：没有单独设置时，从内容取出这个地址
	 */
	public String getImageUrl() {
		if (imageUrl == null && content != null) {
			try {
				Matcher m = IMAGE_SRC.matcher(ParamEncryptor.decrypt(content));
				if (m.find()) {
					return m.group(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
