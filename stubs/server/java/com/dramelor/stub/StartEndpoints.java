// Stand-in for the app server's start services (update check, login, station, channels, categories).
package com.dramelor.stub;

import com.dramelor.crypto.PasswordEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Endpoints of the app's start (core area): update check, login by email/phone and by openId, country
 * by SIM MCC, the update package download, and what MyApplication loads at start (station detail, the
 * channel list, the country's phone code and name, the product categories). Tables: versions, members,
 * countries, codes, categories.
 */
class StartEndpoints {

	/** Hosts the app uses for its main web services. */
	static final String[] APP_HOSTS = { "app2.tradeportal.example", "app2.example", "app.example" };

	/** Member keys never sent back. */
	private static final String[] SECRET_KEYS = { "passwordHash" };

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private StartEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		hashSeededPasswords(data);
		final byte[] apk = buildApk();

		// a) 新版本检查: {"mobileSystem","name"} -> {"code":0,"ret":{"version","explain"}}, encrypted
		server.on(APP_HOSTS, "/ws/v1/dicService/mvc/getNewVersion", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				for (JSONObject v : data.where("versions", "mobileSystem", r.param("mobileSystem"))) {
					if (v.optString("name").equals(r.param("name"))) {
						return StubReply.encrypted(new JSONObject().put("code", 0).put("ret",
								new JSONObject().put("version", v.optString("version"))
										.put("explain", v.optString("explain"))));
					}
				}
				return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no such app"));
			}
		});

		// b) 邮箱/手机登录: {"password":<PasswordEncoder hash>,"username"} -> member, encrypted
		server.on(APP_HOSTS, "/ws/v1/memberServiceWs/userLoginForB2B", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String username = r.param("username");
				JSONObject m = username.length() == 0 ? null : data.find("members", "email", username);
				if (m == null && username.length() > 0) {
					m = data.find("members", "mobile", username);
				}
				int code;
				if (m == null) {
					code = 3011; // 用户不存在
				} else if ("deleted".equals(m.optString("status"))) {
					code = 3021;
				} else if ("locked".equals(m.optString("status"))) {
					code = 3018;
				} else if (!m.optString("passwordHash").equals(r.param("password"))) {
					code = 3019; // 密码错误
				} else {
					return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", publicMember(m)));
				}
				return StubReply.encrypted(new JSONObject().put("code", code).put("msg", "login refused"));
			}
		});

		// c) openId 登录: {"openId"} -> {"code":"000000","ret":member or ""}, encrypted
		server.on(APP_HOSTS, "/ws/v1/memberServiceWs/queryMemberInfoByOpenId", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String openId = r.param("openId");
				JSONObject m = openId.length() == 0 ? null : data.find("members", "openId", openId);
				JSONObject reply = new JSONObject().put("code", "000000");
				if (m == null || !"normal".equals(m.optString("status", "normal"))) {
					reply.put("ret", ""); // 未用此 openId 登录过
				} else {
					reply.put("ret", publicMember(m));
				}
				return StubReply.encrypted(reply);
			}
		});

		// d) 按 SIM 卡 MCC 取国家: ...getAllCountryByMCC??=<mcc>&lang=.. -> plain JSON
		server.on("203.0.113.34:20028", "/hotnews/getAllCountryByMCC", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String mcc = r.query.containsKey("mcc") ? r.query.get("mcc") : r.query.get("");
				JSONObject c = mcc == null ? null : data.find("countries", "mcc", mcc);
				if (c == null) {
					return StubReply.json(new JSONObject().put("code", 1).put("data", new JSONObject()));
				}
				return StubReply.json(new JSONObject().put("code", 0).put("data",
						new JSONObject().put("countryId", c.optString("countryId"))));
			}
		});

		// e) 更新包下载, with Content-Length; a Range "bytes=N-" gets the rest (206)
		server.on("m.tradeportal.example", "/Mobile/tradeportal.apk", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String range = r.header("Range");
				Matcher m = range == null ? null : RANGE.matcher(range);
				if (m == null || !m.matches()) {
					return StubReply.bytes(200, "application/vnd.android.package-archive", apk);
				}
				int from = Integer.parseInt(m.group(1));
				if (from >= apk.length) {
					return StubReply.bytes(416, "text/plain", new byte[0])
							.header("Content-Range", "bytes */" + apk.length);
				}
				byte[] rest = new byte[apk.length - from];
				System.arraycopy(apk, from, rest, 0, rest.length);
				return StubReply.bytes(206, "application/vnd.android.package-archive", rest)
						.header("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
			}
		});
	}

	/**
	 * What MyApplication.startLoading / loadCountryCode / loadCategories ask for (encrypted replies).
	 * Names follow the language asked for: zh_* gets the Chinese name ("nameZh"), any other the English.
	 */
	static void registerLoading(StubServer server) {
		final StubData data = server.data();

		// 站点详情: {"countryId","langtype"} -> {"code":0,"ret":[{ID,CCID,..,AWAITTEMPLATE,LANGTYPE}]}
		server.on(APP_HOSTS, "/ws/countryDetailsServletToMobile", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String lang = r.param("langtype");
				JSONObject c = data.find("countries", "countryId", r.param("countryId"));
				if (c == null) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("ret", new JSONArray()));
				}
				// ID is the continent: a product list sends a station's ID as continentId, its code as countryId
				JSONObject s = new JSONObject().put("ID", c.optString("continentId"))
						.put("CCID", c.optString("countryId"))
						.put("CCNAME", localName(c, "name", lang))
						.put("CONTINENTID", c.optString("continentId"))
						.put("CONTINENTNAME", localName(c, "continentName", lang))
						.put("COUNTRYNAME", localName(c, "name", lang))
						.put("COUNTRYID", c.optString("countryId"))
						.put("STORENUM", c.optString("storeNum"))
						.put("AWAITTEMPLATE", 0)
						.put("ORIGINALTEMPLATE", "")
						.put("LANGTYPE", lang);
				PurchaseSaleEndpoints.addIntroduction(data, "country", c.optString("countryId"), s); // 国家简介 (IntroductionAvtivity)
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", new JSONArray().put(s)));
			}
		});

		// 字典列表: {"typeCode","langCode"} -> {"code":0,"ret":[{"code","name"}]}
		server.on(APP_HOSTS, "/ws/v1/dicService/ds/findListByTypeCode", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String lang = r.param("langCode");
				JSONArray ret = new JSONArray();
				for (JSONObject c : data.where("codes", "typeCode", r.param("typeCode"))) {
					ret.put(new JSONObject().put("code", c.optString("code")).put("name", localName(c, "name", lang)));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});

		// 国家区号与名称: {"countryId","langCode"} -> {"code":0,"ret":{"areaCode","countryName"}}
		server.on(APP_HOSTS, "/ws/v1/dicService/ccc/findAllByCountryId", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject c = data.find("countries", "countryId", r.param("countryId"));
				if (c == null) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no such country"));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", new JSONObject()
						.put("countryId", c.optString("countryId"))
						.put("areaCode", c.optString("areaCode"))
						.put("countryName", localName(c, "name", r.param("langCode")))));
			}
		});

		// 分类: {"langCode","parentId","channelCode"} -> {"code":0,"ret":[{classId,name,level,ishavenext,channelType}]}
		server.on(APP_HOSTS, "/ws/v1/specSelect/getClassifyByParentId", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String lang = r.param("langCode");
				// channel "04" asks for its own flat first level (ChannelOthersActivity.parseForumCategories)
				String table = "04".equals(r.param("channelCode")) && "0".equals(r.param("parentId"))
						? "channel_forum_categories" : "categories";
				JSONArray ret = new JSONArray();
				for (JSONObject c : data.where(table, "parentId", r.param("parentId"))) {
					ret.put(new JSONObject().put("classId", c.optString("classId"))
							.put("name", localName(c, "name", lang))
							.put("level", c.optString("level"))
							.put("ishavenext", c.optString("ishavenext"))
							.put("status", c.optString("ishavenext"))
							.put("channelType", c.optString("channelType")));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});
	}

	/** The record's name in the language asked for: key + "Zh" for zh_*, else key. */
	static String localName(JSONObject row, String key, String lang) {
		if (lang != null && lang.toLowerCase().startsWith("zh") && row.has(key + "Zh")) {
			return row.optString(key + "Zh");
		}
		return row.optString(key);
	}

	/** The member as the app reads it: every seeded key but the secret ones. */
	static JSONObject publicMember(JSONObject m) throws Exception {
		JSONObject copy = new JSONObject(m.toString());
		for (String k : SECRET_KEYS) {
			copy.remove(k);
		}
		return copy;
	}

	/**
	 * Seeded members carry a plain "password" (test fixtures); the server keeps only its hash, made
	 * with the app's PasswordEncoder, which is what the app sends at login.
	 */
	private static void hashSeededPasswords(StubData data) {
		for (JSONObject m : data.all("members")) {
			String pw = m.optString("password", null);
			if (pw != null) {
				try {
					m.put("passwordHash", PasswordEncoder.encode(pw));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				m.remove("password");
			}
		}
	}

	/** The update package: a small zip (an APK is one), 64 KiB of stored content. */
	private static byte[] buildApk() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bos);
			zip.setLevel(0);
			zip.putNextEntry(new ZipEntry("assets/stand-in.bin"));
			byte[] content = new byte[64 * 1024];
			new Random(1818).nextBytes(content);
			zip.write(content);
			zip.closeEntry();
			zip.close();
			return bos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
