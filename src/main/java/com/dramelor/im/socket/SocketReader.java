/*
 * Background thread, started on construction, that calls receive() while the client is connected
 * and otherwise blocks on a lock until wake() is called after connect(). The connection is
 * rechecked inside the lock, and wake() needs that same lock, so a connect that happens just
 * before waiting is not missed.
 */
package com.dramelor.im.socket;

/**
 * 用于接收数据
 * 
 */
public class SocketReader extends Thread {

	private boolean stopped;// 停止标志
	private Object lock = new Object();// 线程同步锁
	private SocketClient client;

	public SocketReader(SocketClient socketClient) {
		client = socketClient;
		start();// 需继承Thread
	}

	public void wake() {
		synchronized (lock) {
			lock.notifyAll();// 将所有阻塞的线程唤醒
		}
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				if (client.isConnected()) {
					client.receive();
				} else {
					synchronized (lock) {// 设置线程同步锁
						if (!client.isConnected()) {
							lock.wait();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				client.close();
			}
		}
	}

	public void shutdown() {
		stopped = true;
	}
}
