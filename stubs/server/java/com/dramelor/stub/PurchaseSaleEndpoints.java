// Stand-in for the app server's purchase and sale by region services.
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Endpoints of purchase and sale by region: the continent introduction and its cover
 * countries, the country introduction keys of the station detail (see {@link #addIntroduction}), the
 * store's "about us" text, the enrollable countries and the business-trip enrollment.
 * The search server (SearchEndpoints) answers the product and shop searches of these screens: the
 * region's products (purchase_products) join its product table and the region's shops
 * (purchase_shops) join the store table (center_enquiry_stores) when the server starts, and the
 * grabbed goods among the products join CollectionEndpoints' center_fav_grab_goods (queryPageGrab).
 * CollectionEndpoints also answers queryChildClassify (SelectMainBusinessActivity).
 * The purchase-sale banners (codes Android_110_*) are rows of purchase_topics, which HomeEndpoints'
 * queryTopicList reads beside home_topics.
 * Tables: purchase_products, purchase_shops, purchase_topics, purchase_introductions,
 * purchase_enrolls, countries; search_products, center_enquiry_stores, center_fav_grab_goods (joined).
 */
class PurchaseSaleEndpoints {

	private PurchaseSaleEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;
		try {
			for (JSONObject p : data.all("purchase_products")) {
				data.insert("search_products", "id", p);
			}
			for (JSONObject s : data.all("purchase_shops")) {
				data.insert("center_enquiry_stores", "tbStoreId", s);
			}
			for (JSONObject p : data.where("purchase_products", "isGrab", "0")) {
				data.insert("center_fav_grab_goods", "id", new JSONObject().put("id", p.getString("id"))
						.put("shopId", p.getString("shopId")).put("title", p.getString("title"))
						.put("price", p.optString("price")).put("imgUrl", p.getString("imgUrl")));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		registerShared(server);

		// 洲简介: {"continentId","langtype"} -> {"ret":[{MAPREALFILEPATH,..,POPULATIONAMOUNT}]}, encrypted
		server.on(hosts, "/ws/continentDetailsServletToMobile", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject s = new JSONObject();
				boolean found = addIntroduction(data, "continent", r.param("continentId"), s);
				return StubReply.encrypted(new JSONObject().put("code", found ? 0 : 1)
						.put("ret", found ? new JSONArray().put(s) : new JSONArray()));
			}
		});

		// 公司简介: {"tbStoreId","grabsign","dataSourceId"} -> {"code":0,"ret":{"info"}}
		server.on(hosts, "/ws/v1/storeServiceWs/queryStoreInfo", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject s = data.find("center_enquiry_stores", "tbStoreId", r.param("tbStoreId"));
				if (s == null) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no such store"));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0)
						.put("ret", new JSONObject().put("info", s.optString("aboutUs"))));
			}
		});

		// 可报名的国家: {"lc"} -> {"code":0,"ret":[{name,id,countryId,countryName,continentId,..}]}
		server.on(hosts, "/ws/v1/applicationServiceWs/checkCountry", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				return StubReply.encrypted(new JSONObject().put("code", 0)
						.put("ret", regions(data.all("countries"), r.param("lc"))));
			}
		});

		// 商务考察报名: {"tbMemberId","languageId","country","classifyId"} -> {"code":0,"ret":<id>}
		server.on(hosts, "/ws/v1/applicationServiceWs/insertApp", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String member = r.param("tbMemberId");
				if (member.length() == 0 || r.param("country").length() == 0
						|| r.param("classifyId").length() == 0) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "missing member, country or business"));
				}
				JSONObject app = data.insert("purchase_enrolls", "appId", new JSONObject().put("tbMemberId", member)
						.put("country", r.param("country")).put("classifyId", r.param("classifyId"))
						.put("languageId", r.param("languageId")));
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", app.getString("appId")));
			}
		});
	}

	/** Routes the search screens call too (RegionBelongActivity): the sub-regions of a region. */
	static void registerShared(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;

		// 下级地区: {"langCode","parentId"} -> the countries of a continent (a country has none here)
		server.on(hosts, "/ws/v1/dicService/ac/findNextLevels", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret",
						regions(data.where("countries", "continentId", r.param("parentId")), r.param("langCode"))));
			}
		});
	}

	/**
	 * Puts the introduction of the continent or country (scope "continent"/"country") into reply:
	 * maps, summary, introduction HTML, economy and population. The station detail
	 * (countryDetailsServletToMobile) carries these keys for a country. False when there is none.
	 */
	static boolean addIntroduction(StubData data, String scope, String id, JSONObject reply) throws Exception {
		for (JSONObject i : data.where("purchase_introductions", "id", id)) {
			if (scope.equals(i.optString("scope"))) {
				for (String k : new String[] { "MAPREALFILEPATH", "POSITIONMAPREALFILEPATH", "SUMMARY",
						"INTRODUCTION", "ECONOMYAMOUNT", "POPULATIONAMOUNT" }) {
					reply.put(k, i.optString(k, ""));
				}
				return true;
			}
		}
		return false;
	}

	/** Countries as HomeJsonParser.parseRegions reads them, named in the language asked for. */
	private static JSONArray regions(List<JSONObject> countries, String lang) throws Exception {
		JSONArray ret = new JSONArray();
		int rank = 1;
		for (JSONObject c : countries) {
			String name = StartEndpoints.localName(c, "name", lang);
			ret.put(new JSONObject().put("name", name).put("id", c.optString("countryId"))
					.put("countryId", c.optString("countryId")).put("countryName", name)
					.put("continentId", c.optString("continentId"))
					.put("continentName", StartEndpoints.localName(c, "continentName", lang))
					.put("parentId", c.optString("continentId")).put("addrLevel", "2")
					.put("rank", rank++).put("next_Have_Datas", false));
		}
		return ret;
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
