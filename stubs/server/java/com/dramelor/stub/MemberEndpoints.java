// Stand-in for the app server's registration and member profile services.
package com.dramelor.stub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Endpoints of registration and the member profile (center area): email / mobile
 * registration, the mobile number check, the SMS code sender (accepts and records; the app checks the
 * code itself), third-party (openId) registration, and the profile query. Login by email/phone and by
 * openId are StartEndpoints'. Tables: members (a registration adds one; its loginPwd is the
 * PasswordEncoder hash the login compares), member_sms (each SMS sent), center_member_profiles
 * (the profile's personal and work fields by tbMemberId).
 */
class MemberEndpoints {

	private static final String MEMBERS = "members";
	private static final String SMS = "member_sms";
	private static final String PROFILES = "center_member_profiles";

	/** What the server gives a new member as avatar (the app swaps it for the third-party one). */
	static final String DEFAULT_HEAD = "/admin/default/image/6-60.jpg";

	private static final String[] PROFILE_KEYS = { "trueName", "gender", "birthday", "schoolName", "schoolType",
			"department", "workdateA", "workdateB", "workAddress", "tel", "phone" };

	private MemberEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;

		// 注册: {"username":<email|mobile>,"loginPwd":<hash>,"registerSource"} -> {"code":"000000"};
		// "003008" email used, "003052" mobile used
		server.on(hosts, "/ws/v1/memberServiceWs/registration", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String username = r.param("username").trim();
				String pwd = r.param("loginPwd");
				boolean email = username.contains("@");
				if (username.length() == 0 || pwd.length() == 0) {
					return code("003001");
				}
				if (taken(data, username)) {
					return code(email ? "003008" : "003052");
				}
				JSONObject m = newMember(username, r.param("registerSource"))
						.put("email", email ? username : "").put("mobile", email ? "" : username)
						.put("passwordHash", pwd);
				data.insert(MEMBERS, "tbMemberId", m);
				return code("000000");
			}
		});

		// 手机号是否可注册: {"username"} -> "000005" free, "000004" taken
		server.on(hosts, "/ws/v1/memberServiceWs/checkEmailIsRegister", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				return code(taken(data, r.param("username").trim()) ? "000004" : "000005");
			}
		});

		// 发短信: {"mobileNo","msg":<URL-encoded text with the code>} -> "000000"; "003057" no number / no text
		server.on(hosts, "/ws/v1/sendSmsWsService/sendSms", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String mobile = r.param("mobileNo");
				String msg = r.param("msg");
				if (mobile.length() == 0 || msg.length() == 0) {
					return code("003057");
				}
				data.insert(SMS, "id", new JSONObject().put("mobileNo", mobile).put("msg", msg).put("sendTime", now()));
				return code("000000");
			}
		});

		// 第三方用户注册: {"userName","openId","registerSource"} -> "000000"; "003008" openId already a member
		server.on(hosts, "/ws/v1/memberServiceWs/insertOAuthMember", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String openId = r.param("openId");
				if (openId.length() == 0 || data.find(MEMBERS, "openId", openId) != null) {
					return code("003008");
				}
				data.insert(MEMBERS, "tbMemberId", newMember(r.param("userName"), r.param("registerSource"))
						.put("email", "").put("mobile", "").put("openId", openId));
				return code("000000");
			}
		});

		// 会员资料: {"tbMemberId","language"} -> {"code":"000000","ret":{headImage,memberName,email,isActive,..}}
		server.on(hosts, "/ws/v1/memberServiceWs/query", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String id = r.param("tbMemberId");
				JSONObject m = id.length() == 0 ? null : data.find(MEMBERS, "tbMemberId", id);
				if (m == null) {
					return code("003011");
				}
				JSONObject ret = new JSONObject();
				for (String k : new String[] { "headImage", "memberName", "email", "isActive", "memberLevel",
						"address", "companyName" }) {
					ret.put(k, m.optString(k));
				}
				ret.put("virtualCurrency", String.valueOf(m.optDouble("virtualCurrency", 0)));
				JSONObject p = data.find(PROFILES, "tbMemberId", id);
				if (p != null) {
					for (String k : PROFILE_KEYS) {
						if (p.has(k)) {
							ret.put(k, p.optString(k));
						}
					}
				}
				return StubReply.encrypted(new JSONObject().put("code", "000000").put("ret", ret));
			}
		});
	}

	/** Whether a member has this email or mobile number already. */
	private static boolean taken(StubData data, String username) {
		return username.length() > 0
				&& (data.find(MEMBERS, "email", username) != null || data.find(MEMBERS, "mobile", username) != null);
	}

	/** A new, active, unverified buyer (memberLevel "-1": no supplier account yet) with the keys login reads. */
	private static JSONObject newMember(String name, String source) throws Exception {
		return new JSONObject().put("status", "normal").put("memberName", name).put("companyName", "")
				.put("address", "").put("headImage", DEFAULT_HEAD).put("isActive", "N").put("memberLevel", "-1")
				.put("tbMemberGroupId", "1").put("regDate", now()).put("virtualCurrency", 0).put("openId", "")
				.put("registerSource", source);
	}

	private static StubReply code(String code) throws Exception {
		return StubReply.encrypted(new JSONObject().put("code", code));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
