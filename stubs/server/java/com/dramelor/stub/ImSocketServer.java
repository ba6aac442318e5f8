// Stand-in for the IM server's socket (the <cim> XML frames the app's IM client sends and reads).
package com.dramelor.stub;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the IM socket server (ServerUrls.imHostName:imPort). The app reaches it through the
 * JVM's SOCKS setting (socksProxyHost/socksProxyPort, set by this rule for the test's duration): a
 * connection starts with a SOCKS5 greeting and CONNECT, then carries the IM frames; a connection
 * that starts without SOCKS carries frames at once.
 * <p>
 * Frames are XML ending in one 0 byte; server frames are 7-bit ASCII (other characters as
 * &amp;#N;). Client: login (sessionId from the HttpService login), setStatus, check (heartbeat),
 * msg (msgType, toUserId, time, fileInfo, text; msgType 30 is an image: fileInfo "fileId,name,[realName]" of
 * an im_files upload), recvResp. Server: recvResp (acks), loginResp (code 0, or 9
 * for an unknown session), checkResult, msg (to online users, or kept in im_messages until the
 * user's next setStatus), status (a friend's new status). Tables: im_sessions, im_users,
 * im_friends, im_messages.
 *
 * <pre>
 * &#64;Rule(order = 0) public StubServerRule server = new StubServerRule();
 * &#64;Rule(order = 1) public ImSocketServer im = new ImSocketServer(server);
 * </pre>
 */
public class ImSocketServer extends ExternalResource {

	private final StubServerRule http;
	private StubData data;
	private ServerSocket serverSocket;
	private final Map<String, Conn> online = new ConcurrentHashMap<String, Conn>();
	private final List<Conn> conns = Collections.synchronizedList(new ArrayList<Conn>());
	private final List<String> frames = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicInteger nextResp = new AtomicInteger(500);
	private String oldSocksHost;
	private String oldSocksPort;

	public ImSocketServer(StubServerRule http) {
		this.http = http;
	}

	@Override
	protected void before() throws Throwable {
		start(http.data());
		oldSocksHost = System.getProperty("socksProxyHost");
		oldSocksPort = System.getProperty("socksProxyPort");
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", String.valueOf(getPort()));
	}

	@Override
	protected void after() {
		restore("socksProxyHost", oldSocksHost);
		restore("socksProxyPort", oldSocksPort);
		stop();
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** Listens on a free loopback port with the stand-in's data. */
	public void start(StubData stubData) throws IOException {
		data = stubData;
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread("im-socket-accept") {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Conn c = new Conn(serverSocket.accept());
						conns.add(c);
						new Thread(c, "im-socket-conn").start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		List<Conn> all;
		synchronized (conns) {
			all = new ArrayList<Conn>(conns);
		}
		for (Conn c : all) {
			c.close();
		}
	}

	/** Frames the clients sent, oldest first. */
	public List<String> frames() {
		synchronized (frames) {
			return new ArrayList<String>(frames);
		}
	}

	/** True while a client is logged in as userId. */
	public boolean isOnline(String userId) {
		return online.containsKey(userId);
	}

	/** Another user sends a text: kept in im_messages and pushed at once if the receiver is online. */
	public void sendText(String fromUserId, String toUserId, String time, String text) throws Exception {
		push(new JSONObject().put("fromUserId", fromUserId).put("toUserId", toUserId).put("msgType", "22")
				.put("time", time).put("text", text));
	}

	/**
	 * Another user sends an image already in im_files (msgType 30, fileInfo "fileId,name,[realName]",
	 * the realName being the name without its extension): kept and pushed like a text.
	 */
	public void sendImage(String fromUserId, String toUserId, String time, String fileId) throws Exception {
		String name = data.find("im_files", "fileId", fileId).optString("name");
		String realName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		push(new JSONObject().put("fromUserId", fromUserId).put("toUserId", toUserId).put("msgType", "30")
				.put("time", time).put("text", "").put("fileInfo", fileId + "," + name + ",[" + realName + "]"));
	}

	private void push(JSONObject message) throws Exception {
		JSONObject m = data.insert("im_messages", "id", message.put("delivered", false));
		Conn c = online.get(message.optString("toUserId"));
		if (c != null) {
			c.deliver(m);
		}
	}

	/** The server drops userId's connection (as a network loss would); false if not connected. */
	public boolean disconnect(String userId) {
		Conn c = online.get(userId);
		if (c == null) {
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * Stand-alone: the stand-in server (as StubServer.main: [port] [dataDir]) with this socket
	 * stand-in on the same data; the app needs both proxy settings.
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		java.io.File dir = args.length > 1 ? new java.io.File(args[1]) : StubServer.defaultDataDir();
		StubServer http = StubServer.start(port, dir);
		ImSocketServer im = new ImSocketServer(null);
		im.start(http.data());
		System.out.println("stand-in server on 127.0.0.1:" + http.getPort() + ", IM socket on 127.0.0.1:"
				+ im.getPort() + " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + http.getPort()
				+ " -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=" + im.getPort() + ")");
	}

	/**
	 * A user's status changes (10 online, 20 busy, 30 away, 40/50 offline): stored, and pushed to
	 * the online users who have that user in their friend list.
	 */
	public void setStatus(String userId, String status) throws Exception {
		data.update("im_users", "id", userId, new JSONObject().put("status", status));
		for (JSONObject f : data.where("im_friends", "friendId", userId)) {
			Conn c = online.get(f.optString("ownerId"));
			if (c != null && !userId.equals(c.userId)) {
				c.write("<cim type=\"status\" resp=\"" + nextResp.getAndIncrement() + "\"><user id=\""
						+ userId + "\" status=\"" + ImEndpoints.esc(status) + "\"/></cim>");
			}
		}
	}

	/** One client connection. */
	private class Conn implements Runnable {
		final Socket socket;
		InputStream in;
		OutputStream out;
		String userId;
		/** server resp id -> im_messages id awaiting the client's recvResp */
		final Map<Integer, String> awaiting = new ConcurrentHashMap<Integer, String>();

		Conn(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				in = socket.getInputStream();
				out = socket.getOutputStream();
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				int b = in.read();
				if (b == 5) {
					socksHandshake();
					b = in.read();
				}
				while (b >= 0) {
					if (b == 0) {
						if (frame.size() > 0) {
							handle(new String(frame.toByteArray(), StandardCharsets.UTF_8));
						}
						frame.reset();
					} else {
						frame.write(b);
					}
					b = in.read();
				}
			} catch (Exception e) {
				// connection gone
			} finally {
				close();
			}
		}

		/** SOCKS5, no authentication, CONNECT to any address: the target is this server. */
		private void socksHandshake() throws IOException {
			int methods = in.read();
			for (int i = 0; i < methods; i++) {
				in.read();
			}
			out.write(new byte[] { 5, 0 });
			out.flush();
			in.read(); // version
			in.read(); // command (CONNECT)
			in.read(); // reserved
			int atyp = in.read();
			int len = atyp == 1 ? 4 : atyp == 4 ? 16 : in.read();
			for (int i = 0; i < len + 2; i++) { // address and port
				in.read();
			}
			out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
			out.flush();
		}

		private void handle(String text) throws Exception {
			frames.add(text);
			IXMLElement root;
			try {
				IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
				parser.setReader(new StdXMLReader(new StringReader(text)));
				root = (IXMLElement) parser.parse();
			} catch (Exception e) {
				return; // not XML: ignored
			}
			String type = root.getAttribute("type", "");
			String resp = root.getAttribute("resp", "0");
			if ("recvResp".equals(type)) {
				String messageId = awaiting.remove(parseInt(resp));
				if (messageId != null) {
					data.update("im_messages", "id", messageId, new JSONObject().put("delivered", true));
				}
				return;
			}
			if ("check".equals(type)) {
				write("<cim type=\"checkResult\" resp=\"" + resp + "\"></cim>");
				return;
			}
			if (!"0".equals(resp)) {
				write("<cim type=\"recvResp\" resp=\"" + resp + "\"></cim>");
			}
			if ("login".equals(type)) {
				JSONObject u = ImEndpoints.sessionUser(data, root.getAttribute("sessionId", ""));
				if (u == null) {
					write("<cim type=\"loginResp\" resp=\"" + nextResp.getAndIncrement() + "\" code=\"9\"></cim>");
					return;
				}
				userId = u.optString("id");
				online.put(userId, this);
				write("<cim type=\"loginResp\" resp=\"" + nextResp.getAndIncrement() + "\" code=\"0\"></cim>");
			} else if (userId == null) {
				return; // not logged in
			} else if ("setStatus".equals(type)) {
				setStatus(root.getAttribute("status", "10"));
				for (JSONObject m : data.where("im_messages", "toUserId", userId)) {
					if (!m.optBoolean("delivered")) {
						deliver(m);
					}
				}
			} else if ("msg".equals(type)) {
				String content = root.getContent();
				push(new JSONObject().put("fromUserId", userId)
						.put("toUserId", root.getAttribute("toUserId", "")).put("msgType", root.getAttribute("msgType", "22"))
						.put("time", root.getAttribute("time", "")).put("text", content == null ? "" : content)
						.put("fileInfo", root.getAttribute("fileInfo", "")));
			}
		}

		private void setStatus(String status) throws Exception {
			ImSocketServer.this.setStatus(userId, status);
		}

		void deliver(JSONObject m) throws IOException {
			JSONObject from = data.find("im_users", "id", m.optString("fromUserId"));
			int resp = nextResp.getAndIncrement();
			awaiting.put(resp, m.optString("id"));
			write("<cim type=\"msg\" resp=\"" + resp + "\" msgType=\"" + m.optString("msgType", "22")
					+ "\" fromUserId=\"" + m.optString("fromUserId") + "\" fromUserName=\""
					+ ImEndpoints.esc(from == null ? "" : from.optString("realname")) + "\" time=\""
					+ ImEndpoints.esc(m.optString("time")) + "\" fileInfo=\"" + ImEndpoints.esc(m.optString("fileInfo"))
					+ "\">" + ImEndpoints.esc(m.optString("text")) + "</cim>");
		}

		synchronized void write(String frame) throws IOException {
			StringBuilder ascii = new StringBuilder();
			for (int i = 0; i < frame.length();) {
				int cp = frame.codePointAt(i);
				if (cp < 128) {
					ascii.append((char) cp);
				} else {
					ascii.append("&#").append(cp).append(';');
				}
				i += Character.charCount(cp);
			}
			ascii.append('\0');
			out.write(ascii.toString().getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
			if (userId != null && online.remove(userId, this)) {
				try {
					setStatus("50");
				} catch (Exception e) {
					// server stopping
				}
			}
			conns.remove(this);
		}
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
