// Stand-in for the IM server's HTTP services (login, friends, users, file upload and download) and the translate service.
package com.dramelor.stub;

import com.dramelor.crypto.PasswordEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Endpoints of instant messaging (im area): the IM HttpService (login, getFriend, getUserStatus,
 * getUser, logout; form posts answered with plain <cim> XML), UserFileUpload (multipart),
 * UserFileDownload and the translate service (encrypted param, encrypted JSON reply).
 * Tables: im_users, im_friends, im_files, im_translations; im_sessions is made at login and also
 * read by the IM socket stand-in ({@link ImSocketServer}).
 */
public class ImEndpoints {

	static final String IM_HOST = "im.tradeportal.example";
	static final String TRANSLATE_HOST = "oapi.transhub.example";

	private ImEndpoints() {
	}

	public static void register(StubServer server) {
		final StubData data = server.data();
		hashSeededPasswords(data);

		// HttpService: function=login|getFriend|getUserStatus|getUser|logout
		server.on(IM_HOST, "/cimls/service/HttpService", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String function = r.form.containsKey("function") ? r.form.get("function")
						: r.query.get("function");
				if ("login".equals(function)) {
					return xml(login(data, r.form));
				}
				JSONObject me = sessionUser(data, r.form.get("sessionId"));
				if (me == null) {
					return xml("<cim><result code=\"9\" msg=\"session expired\"/></cim>");
				}
				if ("getFriend".equals(function)) {
					return xml(friends(data, me.optString("id")));
				} else if ("getUserStatus".equals(function)) {
					return xml(statuses(data, r.form.get("userId")));
				} else if ("getUser".equals(function)) {
					JSONObject u = data.find("im_users", "id", String.valueOf(r.form.get("userId")));
					return xml(u == null ? "<cim><result code=\"1\" msg=\"no such user\"/></cim>"
							: "<cim><result code=\"0\"/>" + userElement(u, null) + "</cim>");
				} else if ("logout".equals(function)) {
					data.delete("im_sessions", "sessionId", r.form.get("sessionId"));
					return xml("<cim><result code=\"0\"/></cim>");
				}
				return xml("<cim><result code=\"1\" msg=\"unknown function\"/></cim>");
			}
		});

		// UserFileUpload: multipart sessionId, toUserId, sendFile -> var cimdataXML='<cim><file .../></cim>'.
		// The app's Apache client takes no proxy setting: tests point ServerUrls.userFileUploadUrl at
		// the stand-in itself (http://127.0.0.1:<port>/...), so this also answers for that host.
		server.on(new String[] { IM_HOST, "127.0.0.1" }, "/cimls/service/UserFileUpload", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				Map<String, Part> parts = multipart(r);
				Part session = parts.get("sessionId");
				Part file = parts.get("sendFile");
				JSONObject me = session == null ? null : sessionUser(data, session.text());
				if (me == null || file == null) {
					return StubReply.text("var cimdataXML='<cim><result code=\"9\"/></cim>'", "text/html");
				}
				JSONObject row = data.insert("im_files", "fileId", new JSONObject()
						.put("name", file.fileName).put("ownerId", me.optString("id"))
						.put("toUserId", parts.containsKey("toUserId") ? parts.get("toUserId").text() : "")
						.put("content", Base64.getEncoder().encodeToString(file.bytes)));
				return StubReply.text("var cimdataXML='<cim><file id=\"" + row.optString("fileId")
						+ "\" name=\"" + esc(file.fileName) + "\"/></cim>'", "text/html");
			}
		});

		// UserFileDownload: sessionId, fileId (form or query) -> the file's bytes
		server.on(IM_HOST, "/cimls/service/UserFileDownload", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String sessionId = r.form.containsKey("sessionId") ? r.form.get("sessionId")
						: r.query.get("sessionId");
				String fileId = r.form.containsKey("fileId") ? r.form.get("fileId") : r.query.get("fileId");
				JSONObject f = fileId == null ? null : data.find("im_files", "fileId", fileId);
				if (sessionUser(data, sessionId) == null || f == null) {
					return StubReply.status(404, "no such file");
				}
				byte[] bytes = f.has("content") ? Base64.getDecoder().decode(f.optString("content"))
						: StubImages.png(64, 64, Integer.parseInt(f.optString("color", "808080"), 16));
				return StubReply.bytes(200, "application/octet-stream", bytes);
			}
		});

		// translateBatch?param=<encrypted {"from","to":[lang],"text":[..]}> -> encrypted
		// {"code":0,"ret":[{"dst"}]} from im_translations (text + target language); code 1 when unknown
		server.on(TRANSLATE_HOST, "/webservice/v1/jlzxWs/translateBatch", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject p = r.param();
				JSONArray to = p.optJSONArray("to");
				JSONArray text = p.optJSONArray("text");
				String lang = to == null ? "" : to.optString(0);
				JSONArray ret = new JSONArray();
				for (int i = 0; text != null && i < text.length(); i++) {
					for (JSONObject t : data.where("im_translations", "text", text.optString(i).trim())) {
						if (lang.equals(t.optString("to"))) {
							ret.put(new JSONObject().put("src", t.optString("text")).put("dst", t.optString("dst")));
						}
					}
				}
				if (ret.length() == 0) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no translation"));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});
	}

	private static String login(StubData data, Map<String, String> form) throws Exception {
		JSONObject u = data.find("im_users", "loginId", String.valueOf(form.get("loginId")));
		if (u == null) {
			return "<cim><result code=\"1\" msg=\"no such user\"/></cim>";
		}
		if (!u.optString("passwordHash").equals(form.get("password"))) {
			return "<cim><result code=\"2\" msg=\"wrong password\"/></cim>";
		}
		String sessionId = "S" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		data.insert("im_sessions", "sessionId", new JSONObject().put("sessionId", sessionId)
				.put("userId", u.optString("id")));
		return "<cim><result code=\"0\" msg=\"\" serverTime=\"" + System.currentTimeMillis()
				+ "\" sessionid=\"" + sessionId + "\" softVersion=\"1.0\"/><user id=\"" + u.optString("id")
				+ "\" nickname=\"" + esc(u.optString("nickname")) + "\" faceIndex=\"" + esc(u.optString("faceIndex"))
				+ "\" loginId=\"" + esc(u.optString("loginId")) + "\" memo=\"" + esc(u.optString("memo")) + "\"/></cim>";
	}

	/** The IM user of a live session, or null. */
	static JSONObject sessionUser(StubData data, String sessionId) {
		JSONObject s = sessionId == null ? null : data.find("im_sessions", "sessionId", sessionId);
		return s == null ? null : data.find("im_users", "id", s.optString("userId"));
	}

	/** The owner's friends, one element per group in seeded order. */
	private static String friends(StubData data, String ownerId) {
		Map<String, StringBuilder> groups = new LinkedHashMap<String, StringBuilder>();
		for (JSONObject f : data.where("im_friends", "ownerId", ownerId)) {
			JSONObject u = data.find("im_users", "id", f.optString("friendId"));
			if (u == null) {
				continue;
			}
			String key = "<group id=\"" + esc(f.optString("groupId")) + "\" name=\"" + esc(f.optString("groupName")) + "\">";
			StringBuilder sb = groups.get(key);
			if (sb == null) {
				groups.put(key, sb = new StringBuilder());
			}
			sb.append(userElement(u, f));
		}
		StringBuilder out = new StringBuilder("<cim><friends>");
		for (Map.Entry<String, StringBuilder> g : groups.entrySet()) {
			out.append(g.getKey()).append(g.getValue()).append("</group>");
		}
		return out.append("</friends></cim>").toString();
	}

	private static String statuses(StubData data, String userIds) {
		StringBuilder sb = new StringBuilder("<cim><users>");
		for (String id : String.valueOf(userIds).split(",")) {
			JSONObject u = data.find("im_users", "id", id.trim());
			if (u != null) {
				sb.append("<user id=\"").append(u.optString("id")).append("\" status=\"")
						.append(u.optString("status", "50")).append("\"/>");
			}
		}
		return sb.append("</users></cim>").toString();
	}

	private static final String[] USER_KEYS = { "loginId", "nickname", "realname", "sex", "idiograph",
			"faceIndex", "level", "userFaceUrl", "company", "position", "modifyTime" };

	/** A user element; memo and addType come from the friend row when there is one. */
	private static String userElement(JSONObject u, JSONObject friend) {
		StringBuilder sb = new StringBuilder("<user id=\"").append(u.optString("id")).append('"');
		for (String k : USER_KEYS) {
			sb.append(' ').append(k).append("=\"").append(esc(u.optString(k))).append('"');
		}
		sb.append(" memo=\"").append(esc(friend != null ? friend.optString("memo") : u.optString("memo"))).append('"');
		sb.append(" addType=\"").append(esc(friend != null ? friend.optString("addType", "0") : "0")).append("\"/>");
		return sb.toString();
	}

	private static StubReply xml(String xml) {
		return StubReply.text(xml, "text/html; charset=UTF-8");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** IM passwords: the server keeps only the legacy digest the app sends (PasswordEncoder.encodeLegacy). */
	private static void hashSeededPasswords(StubData data) {
		for (JSONObject u : data.all("im_users")) {
			String pw = u.optString("password", null);
			if (pw != null) {
				try {
					u.put("passwordHash", PasswordEncoder.encodeLegacy(pw));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				u.remove("password");
			}
		}
	}

	/** One part of a multipart/form-data body. */
	static class Part {
		String fileName;
		byte[] bytes;

		String text() {
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

	static Map<String, Part> multipart(StubRequest r) {
		Map<String, Part> parts = new LinkedHashMap<String, Part>();
		String type = r.header("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		byte[] body = r.body;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> marks = new ArrayList<Integer>();
		for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) {
			marks.add(i);
		}
		for (int m = 0; m + 1 < marks.size(); m++) {
			int start = marks.get(m) + delim.length + 2; // after CRLF
			int end = marks.get(m + 1) - 2; // before CRLF
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > end) {
				continue;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = attr(head, "name");
			if (name == null) {
				continue;
			}
			Part p = new Part();
			p.fileName = attr(head, "filename");
			p.bytes = new byte[end - (headEnd + 4)];
			System.arraycopy(body, headEnd + 4, p.bytes, 0, p.bytes.length);
			parts.put(name, p);
		}
		return parts;
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
