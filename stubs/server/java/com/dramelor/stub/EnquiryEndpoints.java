// Stand-in for the app server's enquiry and quote services of the member centre.
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of the member centre's enquiries (询盘/加盟) and quotes (报价): the pages of sent and
 * received enquiries and quotes, their details, the received counts, and the store profile shown on
 * the details. Tables: center_enquiry, center_quote, center_enquiry_stores. All replies are
 * encrypted (the app decrypts every GET reply); success is the string code "000000".
 */
class EnquiryEndpoints {

	private static final String OK = "000000";
	private static final String FAIL = "000001";

	/** The keys of an enquiry row in a page (the rest of a record is its detail). */
	private static final String[] ENQUIRY_ROW_KEYS = { "id", "title", "productId", "shopId", "sellUserId",
			"buyUserId", "sellUserName", "buyUserName", "buyNum", "createTime", "endTime", "buyColourSign",
			"sellColourSign", "buyCommentExplain", "sellCommentExplain", "inquiryType" };
	/** The detail of an enquiry (inquiryType 0). */
	private static final String[] ENQUIRY_KEYS = { "contactPerson", "mobileCountryCode", "mobileNumber",
			"telCountryCode", "cityCode", "telNumber", "email", "buyNum", "purchaseDesc", "buyUserName" };
	/** The detail of a join request (inquiryType 2); "flag" (1 = company) is added as a number. */
	private static final String[] JOIN_KEYS = { "companyName", "companyUrl", "companyAddress",
			"mobileCountryCode", "mobileNumber", "telCountryCode", "cityCode", "telNumber", "email", "leaveTitle",
			"leaveContent", "buyUserName" };
	private static final String[] QUOTE_ROW_KEYS = { "id", "title", "price", "currencyRemark", "unitName",
			"createTime", "endTime", "shopId", "buyUserId", "sellUserId", "buyUserName", "sellUserName", "buyId",
			"sellColourSign", "buyColourSign" };
	private static final String[] QUOTE_KEYS = { "contactPerson", "mobileCode", "mobileNumber",
			"telCountryCode", "cityCode", "telNumber", "email", "contactTime", "title", "currencyRemark", "price",
			"unitName", "leaveTitle", "leaveContent", "buyUserName", "sellUserName" };

	private EnquiryEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;

		// 询盘/加盟分页: {["title"],"dataSourceId","pn","ps","buyUserId"|"sellUserId",["inquiryType"]}
		server.on(hosts, "/ws/v1/inquiryServiceWs/queryPage",
				memberPage(data, "center_enquiry", ENQUIRY_ROW_KEYS, "inquiryType", "title"));

		// 收到的询盘个数: {"pn","ps","sellUserId","productId","inquiryType","dataSourceId"} -> ret.total
		server.on(hosts, "/ws/v1/inquiryServiceWs/queryPageBoth",
				memberPage(data, "center_enquiry", ENQUIRY_ROW_KEYS, "productId", "inquiryType"));

		// 询盘/加盟详情: {"id","inquiryType","buyUserId"|"sellUserId","dataSourceId"}
		server.on(hosts, "/ws/v1/inquiryServiceWs/query", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject e = detail(data, "center_enquiry", r);
				if (e == null || !e.optString("inquiryType").equals(r.param("inquiryType"))) {
					return fail("no such enquiry");
				}
				JSONObject ret;
				if ("2".equals(e.optString("inquiryType"))) {
					ret = copy(e, JOIN_KEYS).put("flag", e.optInt("flag", 0));
				} else {
					ret = copy(e, ENQUIRY_KEYS);
				}
				return ok(ret);
			}
		});

		// 报价分页: {["title"],"dataSourceId","pn","ps","buyUserId"|"sellUserId"}
		server.on(hosts, "/ws/v1/offerServiceWs/queryPage",
				memberPage(data, "center_quote", QUOTE_ROW_KEYS, "buyId", "title"));

		// 同一求购收到的报价个数: {"pn","ps","buyId","buyUserId","dataSourceId"} -> ret.total
		server.on(hosts, "/ws/v1/offerServiceWs/queryPageBoth",
				memberPage(data, "center_quote", QUOTE_ROW_KEYS, "buyId"));

		// 报价详情: {"id","buyUserId"|"sellUserId","dataSourceId"}
		server.on(hosts, "/ws/v1/offerServiceWs/query", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject q = detail(data, "center_quote", r);
				return q == null ? fail("no such quote") : ok(copy(q, QUOTE_KEYS));
			}
		});

		// 发询盘 (POST paramPo): {dataSourceId,inquiryType,buyUserId,contactPerson,email,mobileCountryCode,
		// mobileNumber,telCountryCode,cityCode,telNumber,buyNum,productId,sellUserId,shopId,
		// subInquiryPo:{purchaseDesc},title,unit}; a malformed e-mail is "002006"
		server.on(hosts, "/ws/v1/inquiryServiceWs/insert", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject p = r.param();
				String email = p.optString("email");
				if (email.length() > 0 && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return StubReply.encrypted(new JSONObject().put("code", "002006"));
				}
				if (p.optString("buyUserId").length() == 0 || p.optString("sellUserId").length() == 0) {
					return fail("no buyer or seller");
				}
				JSONObject row = new JSONObject(p.toString());
				row.remove("subInquiryPo");
				JSONObject sub = p.optJSONObject("subInquiryPo");
				row.put("purchaseDesc", sub == null ? "" : sub.optString("purchaseDesc"));
				for (String k : new String[] { "leaveTitle", "leaveContent" }) { // 加盟申请 (ApplyJoinActivity)
					row.put(k, sub == null ? "" : sub.optString(k));
				}
				row.put("inquiryType", p.optString("inquiryType", "0"));
				row.put("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
						.format(new java.util.Date()));
				row.put("endTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT) // 有效期 30 天
						.format(new java.util.Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)));
				for (String who : new String[] { "buyUser", "sellUser" }) {
					JSONObject m = data.find("members", "tbMemberId", p.optString(who + "Id"));
					row.put(who + "Name", m == null ? "" : m.optString("memberName"));
				}
				data.insert("center_enquiry", "id", row);
				return StubReply.encrypted(new JSONObject().put("code", OK));
			}
		});

		// 店铺资料 (the whole record): {"tbStoreId","dataSourceId"} or {"dataSourceId","tbMemberId"}
		server.on(hosts, "/ws/v1/storeServiceWs/queryAuditStoreByMemberId", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String storeId = r.param("tbStoreId");
				JSONObject s = storeId.length() > 0 ? data.find("center_enquiry_stores", "tbStoreId", storeId)
						: r.param("tbMemberId").length() > 0
								? data.find("center_enquiry_stores", "tbMemberId", r.param("tbMemberId")) : null;
				return s == null ? fail("no such store") : ok(new JSONObject(s.toString()));
			}
		});
	}

	/**
	 * A page of the table's records of the member the request names (buyUserId and/or sellUserId),
	 * narrowed by the keys the request sends (see filter); "000001" when it names no member.
	 */
	private static StubServer.Endpoint memberPage(final StubData data, final String table,
			final String[] rowKeys, final String... keys) {
		return new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> mine = ofMember(data.all(table), r);
				if (mine == null) {
					return fail("no member");
				}
				return page(filter(mine, r, keys), r, rowKeys);
			}
		};
	}

	/**
	 * The records of the member the request names: buyUserId and/or sellUserId, each when sent;
	 * null when it names none.
	 */
	private static List<JSONObject> ofMember(List<JSONObject> rows, StubRequest r) throws Exception {
		JSONObject p = r.param();
		if (!p.has("buyUserId") && !p.has("sellUserId")) {
			return null;
		}
		return filter(rows, r, "buyUserId", "sellUserId");
	}

	/**
	 * Keeps the records that match each of the keys the request sends: "title" as a part of the
	 * title (any case), any other key as an equal value. A key not sent, or sent empty, filters nothing.
	 */
	private static List<JSONObject> filter(List<JSONObject> rows, StubRequest r, String... keys)
			throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			boolean match = true;
			for (String key : keys) {
				String want = r.param(key);
				if (want.length() == 0) {
					continue;
				}
				if (key.equals("title")) {
					match &= row.optString(key).toLowerCase(Locale.ROOT).contains(want.toLowerCase(Locale.ROOT));
				} else {
					match &= row.optString(key).equals(want);
				}
			}
			if (match) {
				list.add(row);
			}
		}
		return list;
	}

	/** The record whose id the request sends, if it belongs to the member the request names. */
	private static JSONObject detail(StubData data, String table, StubRequest r) throws Exception {
		JSONObject row = data.find(table, "id", r.param("id"));
		if (row == null) {
			return null;
		}
		List<JSONObject> mine = ofMember(Collections.singletonList(row), r);
		return mine == null || mine.isEmpty() ? null : row;
	}

	/** Newest first, page pn of ps: {"code","ret":{"total","pn","ps","datas":[..]}}. */
	private static StubReply page(List<JSONObject> rows, StubRequest r, String[] keys) throws Exception {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("createTime").compareTo(a.optString("createTime"));
			}
		});
		int pn = Math.max(1, r.param().optInt("pn", 1));
		int ps = r.param().optInt("ps", 10);
		JSONArray datas = new JSONArray();
		for (JSONObject row : StubData.page(rows, pn, ps)) {
			datas.put(copy(row, keys));
		}
		return ok(new JSONObject().put("total", String.valueOf(rows.size())).put("pn", String.valueOf(pn))
				.put("ps", String.valueOf(ps)).put("datas", datas));
	}

	/** The given keys of a record, as strings ("" when the record lacks one). */
	private static JSONObject copy(JSONObject row, String[] keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.put(k, row.optString(k, ""));
		}
		return out;
	}

	private static StubReply ok(JSONObject ret) throws Exception {
		return StubReply.encrypted(new JSONObject().put("code", OK).put("ret", ret));
	}

	private static StubReply fail(String msg) throws Exception {
		return StubReply.encrypted(new JSONObject().put("code", FAIL).put("msg", msg));
	}
}
