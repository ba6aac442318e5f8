// Stand-in for the app server's exhibition channel services.
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of the exhibition channel (频道-展会): the classifications, the headlines, the exhibition
 * list (by class, area or filter, paged), an exhibition's content, the enrol check and the
 * enrolment. Tables: channel_exhibition_classify, channel_exhibition, channel_exhibition_enroll. All
 * are GETs whose replies the app decrypts.
 */
class ExhibitionEndpoints {

	private static final String BASE = "/ws/v1/exhibitionServicesWs/";

	/** The keys of a list row (the rest of a record is its content). */
	private static final String[] ROW_KEYS = { "ID", "CLASSIFYID", "SUBJECT", "BEGINTIME", "ENDTIME", "ADDRESS",
			"SPONSOR", "COVERIMAGEREALFILEPATH", "STATUS" };

	private ExhibitionEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;

		// 展会分类: {"language"} -> ret [{ID, CLASSIFYNAME}] (zh_*: the Chinese names)
		server.on(hosts, BASE + "queryExhibitionClassifyListsWs", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				boolean zh = r.param().optString("language").startsWith("zh");
				JSONArray ret = new JSONArray();
				for (JSONObject c : data.all("channel_exhibition_classify")) {
					ret.put(new JSONObject().put("ID", c.getString("ID"))
							.put("CLASSIFYNAME", c.getString(zh ? "CLASSIFYNAMEZH" : "CLASSIFYNAME")));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});

		// 广告头条: {"language"} -> ret [{ID, SUBJECT, COVERIMAGEREALFILEPATH}] of the exhibitions marked JP
		server.on(hosts, BASE + "queryExhibitionJpWs", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONArray ret = new JSONArray();
				for (JSONObject e : data.where("channel_exhibition", "JP", "1")) {
					ret.put(new JSONObject().put("ID", e.getString("ID")).put("SUBJECT", e.getString("SUBJECT"))
							.put("COVERIMAGEREALFILEPATH", e.getString("COVERIMAGEREALFILEPATH")));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});

		// 展会列表: classifyId, ContinentId..DistrictId, beginTime|BeginTime, endTime|EndTime, keyWord,
		// status (1 = all), pn, ps; ordered by status, then begin time. An empty param lists nothing.
		server.on(hosts, BASE + "queryExhibitionDetailsListWs", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject p = r.param();
				if (p.length() == 0) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no param"));
				}
				String begin = either(p, "beginTime", "BeginTime");
				String end = either(p, "endTime", "EndTime");
				String keyword = str(p, "keyWord").toLowerCase(Locale.ROOT);
				String status = str(p, "status");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject e : data.all("channel_exhibition")) {
					if (!matches(e, p, "classifyId", "CLASSIFYID") || !matches(e, p, "ContinentId", "CONTINENTID")
							|| !matches(e, p, "CountryId", "COUNTRYID") || !matches(e, p, "ProvinceId", "PROVINCEID")
							|| !matches(e, p, "DistrictId", "DISTRICTID")) {
						continue;
					}
					// an exhibition is in the dates when it runs on some day between them
					if (!begin.isEmpty() && date(e, "ENDTIME").compareTo(begin) < 0) {
						continue;
					}
					if (!end.isEmpty() && date(e, "BEGINTIME").compareTo(end) > 0) {
						continue;
					}
					if (!keyword.isEmpty() && !e.getString("SUBJECT").toLowerCase(Locale.ROOT).contains(keyword)) {
						continue;
					}
					if (!status.isEmpty() && !status.equals("1") && !status.equals(e.getString("STATUS"))) {
						continue;
					}
					found.add(e);
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						int c = a.optString("STATUS").compareTo(b.optString("STATUS"));
						return c != 0 ? c : a.optString("BEGINTIME").compareTo(b.optString("BEGINTIME"));
					}
				});
				JSONArray datas = new JSONArray();
				for (JSONObject e : StubData.page(found, p.optInt("pn", 1), p.optInt("ps", 10))) {
					JSONObject row = new JSONObject();
					for (String k : ROW_KEYS) {
						row.put(k, e.get(k));
					}
					datas.put(row);
				}
				return StubReply.encrypted(new JSONObject().put("code", 0)
						.put("ret", new JSONObject().put("total", found.size()).put("datas", datas)));
			}
		});

		// 展会内容: {"id","language"} -> ret = the whole record
		server.on(hosts, BASE + "queryExhibitionContentWs", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject e = data.find("channel_exhibition", "ID", r.param("id"));
				if (e == null) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no such exhibition"));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", new JSONObject(e.toString())));
			}
		});

		// 参展状态: {"exhibitionId","memberId","type"} -> ret.code "100" may enrol, "101" enrolled already
		server.on(hosts, BASE + "exhibitionConRowEnrollWs", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject p = r.param();
				if (data.find("channel_exhibition", "ID", p.optString("exhibitionId")) == null) {
					return StubReply.encrypted(new JSONObject().put("code", "000001").put("msg", "no such exhibition"));
				}
				return StubReply.encrypted(new JSONObject().put("code", "000000")
						.put("ret", new JSONObject().put("code", enrolled(data, p) ? "101" : "100")));
			}
		});

		// 报名: the form's fields -> ret.code "100" saved, "101" enrolled already
		server.on(hosts, BASE + "exhibitionInsertEnrollWs", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject p = r.param();
				if (data.find("channel_exhibition", "ID", p.optString("exhibitionId")) == null
						|| p.optString("memberId").isEmpty()) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no exhibition or member"));
				}
				String code = "101";
				if (!enrolled(data, p)) {
					JSONObject row = new JSONObject(p.toString());
					row.remove("language");
					data.insert("channel_exhibition_enroll", "ID", row);
					code = "100";
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", new JSONObject().put("code", code)));
			}
		});
	}

	/** The member has an enrolment of this type for the exhibition. */
	private static boolean enrolled(StubData data, JSONObject p) {
		for (JSONObject e : data.where("channel_exhibition_enroll", "exhibitionId", p.optString("exhibitionId"))) {
			if (e.optString("memberId").equals(p.optString("memberId")) && e.optString("type").equals(p.optString("type"))) {
				return true;
			}
		}
		return false;
	}

	/** An empty or missing param key does not filter. */
	private static boolean matches(JSONObject e, JSONObject p, String paramKey, String key) {
		String v = str(p, paramKey);
		return v.isEmpty() || v.equals(e.optString(key));
	}

	private static String either(JSONObject p, String a, String b) {
		return str(p, a).isEmpty() ? str(p, b) : str(p, a);
	}

	/** A param value; "" when missing or null (the app sends null for an absent extra). */
	private static String str(JSONObject p, String key) {
		return p.isNull(key) ? "" : p.optString(key);
	}

	/** The yyyy-MM-dd part of a date-time. */
	private static String date(JSONObject e, String key) {
		return e.optString(key).split(" ")[0];
	}
}
