/*
 * Keeps one process-wide TCP connection to the IM server and turns its byte stream into messages.
 * The constructor starts a SocketWriter thread and a SocketReader thread. connect() opens the
 * socket, wakes the reader and sends the login message, after which the reader thread calls
 * receive() in a loop. Each zero-terminated frame goes through dispatch(), which lets the writer
 * acknowledge it before the parsed response reaches the listener. close() drops the connection but
 * keeps both threads, while release() also stops the threads and clears the singleton.
 */
package com.dramelor.im.socket;

import android.util.Log;

import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.protocol.BaseResponse;
import com.dramelor.im.protocol.ResponseFactory;
import com.dramelor.im.protocol.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket连接，处理消息收发
 */
public class SocketClient {

	private ResponseListener listener;// 接收服务器返回的数据
	private SocketReader reader = null;// 读线程
	private SocketWriter writer;// 写线程
	private Socket socket = null;// socket
	private OutputStream outputStream;// 输出流
	private InputStream inputStream;// 输入流
	private InetSocketAddress address = null;// 地址
	private StringBuffer buffer = new StringBuffer();
	private byte[] readBuffer = new byte[8192];
	/**
	 * Bytes of a frame whose terminating zero has not arrived yet; they are decoded only when the
	 * frame is complete, so a multi-byte character split across two reads stays intact.
	 */
	private ByteArrayOutputStream frameBytes = new ByteArrayOutputStream();
	private BaseResponse currentMessage;

	private static SocketClient instance = null;

	private SocketClient() {
		writer = new SocketWriter(this);
		reader = new SocketReader(this);
	}

	public synchronized void connect() {
		// Does nothing while a socket exists; on failure close() leaves socket null, so the reader
		// is not woken and no login is sent.
		if (socket == null) {
			try {
				Socket socket1 = new Socket();
				address = new InetSocketAddress(ServerUrls.imHostName,
						ServerUrls.imPort);
				socket1.connect(address, 5000);
				socket = socket1;
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
			} catch (Exception ex) {
				ex.printStackTrace();
				close();
			}
			if (socket != null) {
				reader.wake();
				sendAuth();
			}
		}
	}

	public void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	public boolean isConnected() {
		return socket != null;
	}

	// 发送数据
	public void send(String data) throws Exception {
		// Data is dropped without error when there is no connection; the writer thread checks
		// isConnected() before calling this.
		if (outputStream != null) {
			outputStream.write(data.getBytes());
		}
	}

	// 接收数据
	public void receive() {
		// Frames end with a zero byte, and each frame's bytes are decoded as a whole. A partial frame
		// stays in frameBytes across reads, so "ab\0c" dispatches "ab" and keeps "c".
		if (inputStream != null) {
			try {
				int i = inputStream.read(readBuffer);
				// A read of -1 means the server closed the stream, so the connection is torn down
				// and the reader thread goes back to waiting for the next connect().
				if (i >= 0) {
					for (int j = 0; j < i; ++j) {
						byte b = readBuffer[j];
						if (b == 0) {
							buffer.append(frameBytes.toString());
							frameBytes.reset();
							// Consecutive zero bytes produce empty frames, which flushBuffer
							// skips.
							flushBuffer(buffer);
						} else {
							frameBytes.write(b);
						}
					}
				} else {
					close();
				}
			} catch (Exception ex) {
				close();
				ex.printStackTrace();
			}
		}
	}

	public void sendAuth() {
		if (IMManager.getInstance().isLoggedIn()) {
			// 发送验证消息
			sendReliable(LoginMessage.build(IMManager
					.getInstance().getSession().getSessionId()));
		}else{
			ToastUtils.showMyToast("IM登录异常，请重新登录！");
		}
	}

	private void flushBuffer(StringBuffer buffer) {
		if (buffer.length() > 0) {
			dispatch(buffer.toString());
			buffer.setLength(0);
		}
	}

	public synchronized void close() {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			inputStream = null;
			outputStream = null;
			// Partial frame bytes are discarded so a later connection does not glue old bytes onto
			// its first frame.
			buffer.setLength(0);
			frameBytes.reset();
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					socket = null;
					address = null;
				}
			}
			Log.d("closeStart", "socket关闭成功");
		}
	}

	public void dispatch(String data) {
		// The writer sees every frame first, so acknowledgements and receipts are queued even when
		// no listener is set or parsing returns null.
		writer.handleResponse(data);
		// 解析数据
		currentMessage = ResponseFactory.parse(data);
		// 将解析后的数据分发给用户
		if (currentMessage != null && listener != null) {
			listener.onResponse(currentMessage);

		}
	}

	public int nextId() {
		return writer.nextSequence();
	}

	public boolean sendReliable(String data) {
		return writer.sendTracked(data);
	}

	public void release() {
		// Stops both threads, closes the socket and nulls the singleton, so the next getInstance()
		// builds a fresh client with new threads.
		try {
			if (writer != null) {
				writer.shutdown();
				writer = null;
			}
			if (reader != null) {
				reader.shutdown();
				reader = null;
			}
		} finally {
			close();
			listener = null;
			writer = null;
			reader = null;
			instance = null;
		}
	}

	public static SocketClient getInstance() {
		if (instance == null) {
			instance = new SocketClient();
		}
		return instance;
	}

}
