// Stand-in for the app server's investment / join items (search, detail, detail page).
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of the investment / join items (招商加盟, search item "League"): the search of the
 * search server for searchItem "League" (SearchEndpoints hands it over), the item detail (normal and
 * grab) and its detail page (plain HTML at the item's detailUrl). Table: channel_invest (shopId =
 * center_enquiry_stores.tbStoreId, whose profile EnquiryEndpoints answers). The apply-to-join form
 * posts to inquiryServiceWs/insert (EnquiryEndpoints), which the centre's enquiry lists show.
 */
class InvestEndpoints {

	private static final String DETAIL_PAGE = "/mjb/detail/league.html";
	private static final String[] DETAIL_KEYS = { "id", "title", "classifyName", "buyNum", "createTime", "endTime",
			"isGrab", "contactPerson", "mobileCode", "mobileNumber", "telCountyCode", "telNumber", "detailAddress",
			"unitName", "auditNum", "createPerson", "offerNum", "brandName", "cooperationName", "shopId", "status",
			"imgUrl" };

	private InvestEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		final String[] hosts = StartEndpoints.APP_HOSTS;

		// 加盟详情 (GET): {"dataSourceId","classifyType","id","type","itemId","userId","ip","source"}
		StubServer.Endpoint detail = new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject m = data.find("channel_invest", "id", r.param("id"));
				if (m == null) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no such item"));
				}
				JSONObject ret = new JSONObject();
				for (String k : DETAIL_KEYS) {
					ret.put(k, m.optString(k));
				}
				ret.put("listImgs", m.optJSONArray("listImgs") == null ? new JSONArray() : m.getJSONArray("listImgs"));
				ret.put("detailUrl", "http://" + r.host + DETAIL_PAGE + "?id=" + m.getString("id"));
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		};
		server.on(hosts, "/ws/v1/mjbServiceWs/query", detail);
		server.on(hosts, "/ws/v1/mjbServiceWs/getGrabMjbById", detail);

		// 详情页 (plain HTML): ?id=<item>
		server.on(hosts, DETAIL_PAGE, new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject row = data.find("channel_invest", "id", r.query.get("id"));
				return row == null ? StubReply.status(404, "no such item")
						: StubReply.text("<html><body>" + row.optString("detail") + "</body></html>", "text/html; charset=utf-8");
			}
		});
	}

	/**
	 * The search server's answer for searchItem "League": searchMode 1 the items of category ctgId, else
	 * searchStr in the title or brand; the area ids the request sets (not -1), sortItem "releaseTime"
	 * (sortMode 2: newest first), page currPage of pageSize; plain JSON.
	 */
	static StubReply searchLeague(StubData data, JSONObject p) throws Exception {
		String text = p.optString("searchStr").toLowerCase(Locale.ROOT);
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject m : data.all("channel_invest")) {
			if (p.optInt("searchMode") == 1 ? !p.optString("ctgId").equals(m.optString("ctgId"))
					: !(m.optString("title") + " " + m.optString("brandName")).toLowerCase(Locale.ROOT).contains(text)) {
				continue;
			}
			boolean inArea = true;
			for (String k : new String[] { "continentId", "countryId", "provinceId", "cityId" }) {
				String want = p.optString(k, "-1");
				inArea &= want.equals("-1") || want.length() == 0 || want.equals(m.optString(k));
			}
			if (inArea) {
				hits.add(m);
			}
		}
		if ("releaseTime".equals(p.optString("sortItem"))) {
			final int sign = p.optInt("sortMode", 1) == 2 ? -1 : 1;
			Collections.sort(hits, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return sign * a.optString("releaseTime").compareTo(b.optString("releaseTime"));
				}
			});
		}
		JSONArray results = new JSONArray();
		for (JSONObject m : StubData.page(hits, Math.max(1, p.optInt("currPage", 1)), p.optInt("pageSize", 20))) {
			JSONObject hit = new JSONObject().put("prdId", m.getString("id"));
			for (String k : new String[] { "shopId", "title", "imgUrl", "isGrab", "countryIdString", "provinceIdString",
					"cityIdString" }) {
				hit.put(k, m.optString(k));
			}
			results.put(hit);
		}
		JSONObject ret = new JSONObject().put("bidKing", new JSONArray()).put("biddingRank", new JSONArray())
				.put("results", results).put("total", hits.size());
		return StubReply.json(new JSONObject().put("code", 0).put("ret", ret));
	}
}
