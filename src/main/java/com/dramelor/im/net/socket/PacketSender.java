package com.dramelor.im.net.socket;

import com.dramelor.im.core.IMManager;
import com.dramelor.im.socket.SocketClient;

/**
 * 组装并发送客户端的socket消息
 */
public class PacketSender {

	/**
	 * 登录成功后上报本人的在线状态：&lt;cim client="cs" type="setStatus" resp="N" status="10"&gt;&lt;/cim&gt;
	 */
	public static void sendAfterLogin() {
		SocketClient client = SocketClient.getInstance();
		client.sendReliable("<cim client=\"cs\" type=\"setStatus\" resp=\"" + client.nextId()
				+ "\" status=\"" + IMManager.getInstance().getOnlineStatus() + "\"></cim>");
	}

	/**
	 * 心跳：&lt;cim client="cs" type="check" resp="N"&gt;&lt;/cim&gt;，服务器回复 checkResult。
	 * check 消息不进入重发列表
	 */
	public static void sendHeartbeat() {
		SocketClient client = SocketClient.getInstance();
		client.sendReliable("<cim client=\"cs\" type=\"check\" resp=\"" + client.nextId() + "\"></cim>");
	}

	/**
	 * 发送文字消息：&lt;cim client="cs" type="msg" resp="N" msgType="22" toUserId="1002"
	 * time="…" fileInfo=""&gt;内容&lt;/cim&gt;，服务器以 recvResp 应答
	 */
	public static boolean sendText(long toUserId, String time, String text) {
		return sendMessage(22, toUserId, time, "", text);
	}

	/**
	 * 发送图片消息：msgType="30"，fileInfo = 上传得到的文件id,文件名,[真实名]，内容为空
	 */
	public static boolean sendImage(long toUserId, String time, String fileInfo) {
		return sendMessage(30, toUserId, time, fileInfo, "");
	}

	private static boolean sendMessage(int msgType, long toUserId, String time, String fileInfo, String text) {
		SocketClient client = SocketClient.getInstance();
		StringBuffer sb = new StringBuffer();
		sb.append("<cim client=\"cs\" type=\"msg\" resp=\"").append(client.nextId());
		sb.append("\" msgType=\"").append(msgType).append("\" toUserId=\"").append(toUserId);
		sb.append("\" time=\"").append(escape(time));
		sb.append("\" fileInfo=\"").append(escape(fileInfo)).append("\">");
		sb.append(escape(text));
		sb.append("</cim>");
		return client.sendReliable(sb.toString());
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		// 0 是帧结束符，不能出现在内容里
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\0", "");
	}
}
