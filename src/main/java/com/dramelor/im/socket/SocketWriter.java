/*
 * Sends outgoing messages on its own thread and gives reliable delivery to messages that carry a
 * resp id. Callers enqueue strings, which get a zero terminator to match the framing in
 * SocketClient.receive(). The run loop polls the ResendTracker every 10 ms while idle, drains the
 * queue when connected, and otherwise reconnects. Incoming frames pass through handleResponse(),
 * which either clears acknowledged entries from the tracker or queues a receipt.
 */
package com.dramelor.im.socket;

import android.util.Log;

import com.dramelor.im.media.XmlParser;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 用于发送数据
 */
public class SocketWriter extends Thread {

	private boolean stopped;// 用于停止循环的标志
	private Object lock = new Object();// 队列同步锁
	private Queue<String> queue = new LinkedList<String>(); //链表队列存储需要发送的消息
	private int sequence = 0;// 进行消息发送的顺序

	private SocketClient client;
	private ResendTracker tracker;

	public SocketWriter(SocketClient socketClient) {
		client = socketClient;
		sequence = 0;
		tracker = new ResendTracker(this);
		start();
	}

	static final int MAX_SEQUENCE = 99999;

	// 获得下一次发送的消息顺序号，同时对当前顺序号自增处理
	public synchronized int nextSequence() {
		// Wraps so ids run from 1 to 99999: at 99998 the call returns 99999, and the next call
		// resets to 0 and returns 1.
		if (MAX_SEQUENCE <= sequence) {
			sequence = 0;
		}
		return ++sequence;

	}

	protected void enqueue(String msg) {
		// 加入发送队列并唤醒发送线程
		synchronized (lock) {
			String message = new StringBuilder(msg).append('\0').toString();
			queue.offer(message);
			lock.notifyAll();
		}
	}

	public void handleResponse(String response) {
		String type;
		try {
			type = XmlParser.parseXml(response).getAttribute("type", "");
		} catch (Exception e) {
			e.printStackTrace();
			type = "";
		}
		// Frames without a type attribute, or frames that fail to parse, get no handling here.
		if (type.equals("")) {
			return;
		}
		int id = tracker.getRespId(response);// 得到消息应答ID
		if (id == 0) {
			return;// 不进行应答
		}
		// Acknowledgement types end tracking; any other type with a resp id gets an answer,
		// checkResult for a check and recvResp echoing the id for anything else.
		if (type.equals("checkResult") || type.equals("recvResp")) {
			tracker.acknowledge(id);// 已应答，从重发列表删除
		} else {
			StringBuffer sb = new StringBuffer();//取得消息返回后进行应答
			if (!type.equals("check")) {
				sb.append("<cim client=\"cs\" type=\"recvResp\" resp=\"");
				sb.append(id);
				sb.append("\"></cim>");
			} else {
				sb.append("<cim client=\"cs\" type=\"checkResult\"></cim>");
			}
			
			enqueue(sb.toString());
		}
	}

	//// 跟进发送，最终写也是调用SocketClient
	public boolean sendTracked(String data) {
		//在消息发送前对需要进行消息重发的消息进行记录
		boolean trackSuccess = tracker.track(data);
		// Refused when 100 messages already await acknowledgement or the same resp id is already
		// pending; nothing is queued in that case.
		if (!trackSuccess) {
			return false;
		}
		enqueue(data);
		return true;
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				// 如果队列里没有消息,阻塞
				synchronized (lock) {
					while (true) {// 检测消息是否有丢包
						tracker.resendExpired();//对丢失的消息重新发送
						if (!queue.isEmpty()) {
							break;
						}
						// The short wait bounds how late a resend can fire while the queue is
						// empty.
						lock.wait(10L);//当前的进程将等待
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				onError();
			}
			try {
				if (client.isConnected()) {
					while (true) {
						String next;
						synchronized (lock) {
							next = queue.poll();
						}
						if (next == null) {
							break;
						}
						client.send(next);//读取队列信息进行发送
					}
				} else {// 进行断网重连操作
					Log.d("connectStart", "socket准备重连");
					// Queued messages are dropped rather than kept for the new connection. A
					// connect is tried only if something was waiting to go out, and tracked
					// messages come back later through the resend timer.
					boolean hadQueued;
					synchronized (lock) {
						hadQueued = !queue.isEmpty();
						queue.clear();
					}
					if (hadQueued) {
						client.connect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				onError();
			}
		}
	}

	private void onError() {
		// After shutdown, errors no longer close the shared client.
		if (!stopped) {
			client.close();
		}
	}

	/**
	 * 停止发送消息
	 */
	public void shutdown() {
		stopped = true;
		synchronized (lock) {
			queue.clear();
		}
	}

	// 消息重发
	public class ResendTracker {
		/**
		 * At most 100 unacknowledged messages, three sends each, 20 seconds between sends.
		 */
		static final int MAX_PENDING = 100;
		static final int MAX_RETRIES = 3;
		static final int ACK_TIMEOUT_MS = 1000 * 20;

		// 待发消息队列
		private Map<Integer, PendingMessage> pending;
		private long lastCheck = 0l;
		private SocketWriter writer;

		private class PendingMessage {
			public String content;
			public long sentTime; // 上次发送时间
			public int retries; // 发件人尝试计数

			public PendingMessage(String msg) {
				content = new String(msg);
				sentTime = System.currentTimeMillis();
				retries = 1;// 第一次发送
			}
		}

		public ResendTracker(SocketWriter socketWriter) {
			pending = new HashMap<Integer, PendingMessage>();
			pending.clear();
			lastCheck = 0;
			writer = socketWriter;
		}

		// 从待发消息字符串里得到消息ID
		protected int getRespId(String data) {
			int id = 0;
			try {
				id = XmlParser.parseXml(data).getAttribute("resp", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return id;
		}

		public synchronized boolean track(String data) {
			try {
				String type = XmlParser.parseXml(data).getAttribute("type", "");
				if (type.equals("check")) {// 判断是否要检测对方的状态
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (pending.size() >= MAX_PENDING) {// 待确认消息过多时不再发送
				return false;
			}

			int id = getRespId(data);
			// Messages without a resp id are sent once and never tracked.
			if (id != 0) {
				PendingMessage p = pending.get(id);// 相同ID的消息是否已在追踪中
				if (p != null) {
					return false;// 重复消息，不再发送
				}
				pending.put(id, new PendingMessage(data));// 待追踪消息添加到队列
			}

			return true;
		}

		// 消息重发
		public synchronized void resendExpired() {
			long curtime = System.currentTimeMillis();// 从现在开始到1970年的毫秒数
			// Runs the scan at most once per 50 ms.
			if (lastCheck + 50 > curtime) {
				return;
			}
			lastCheck = curtime;

			for (Map.Entry<Integer, PendingMessage> entry : pending.entrySet()) {
				PendingMessage pm = entry.getValue();
				if (pm == null) {
					pending.remove(entry.getKey());
					// Each removal ends the scan, because removing from a HashMap while iterating
					// its entry set would throw ConcurrentModificationException; the remaining
					// entries wait for the next pass.
					break;
				}
				if (pm.sentTime + ACK_TIMEOUT_MS <= System.currentTimeMillis()) {
					if (writer == null) {
						pending.remove(entry.getKey());
						break;
					}
					writer.enqueue(pm.content);// 消息重新进行入队

					pm.sentTime = System.currentTimeMillis();
					pm.retries++;
					// Example: sent at t=0 with retries 1, resent at 20 s (2) and at 40 s (3),
					// then dropped, so three sends in all.
					if (pm.retries >= MAX_RETRIES) {// 进行继续发送消息次数判断
						pending.remove(entry.getKey());
						break;
					}
				}
			}
		}

		public synchronized void acknowledge(int id) {
			pending.remove(id);
		}
	}
}
