// Stand-in for the search server (products, shops, seek-buys) and the app server's product detail, regions and favourites.
package com.dramelor.stub;

import com.dramelor.crypto.ParamEncryptor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Endpoints of product search and product detail: the search server (products, shops, seek-buys, paged,
 * filtered and sorted by what the app sends), the region tree, the product detail (normal and grab),
 * the grab store profile, and the member's favourites (state, add, cancel). Tables: search_products,
 * search_favorites, search_regions, categories (names of the result categories),
 * center_enquiry_stores (the shops; the normal store profile is answered by EnquiryEndpoints).
 */
class SearchEndpoints {

	/** The search hosts the screens name (ProductsListActivity, ShopListActivity, others). */
	static final String[] SEARCH_HOSTS = { "search2.market.example:8888", "search2.example:8888",
			"search2.marketplace.example:8888", "search2.shop.example:8888", "search2.tradeportal.example:8888" };

	/** The keys of a search hit (the rest of a product record is its detail). */
	private static final String[][] HIT_KEYS = { { "prdId", "id" }, { "shopId", "shopId" }, { "title", "title" },
			{ "currency", "currencyRemark" }, { "imgUrl", "imgUrl" }, { "unit", "unitName" }, { "miniNum", "miniNum" },
			{ "unitFlagDanwei", "unitName" }, { "isGrab", "isGrab" }, { "1stCtgId", "1stCtgId" },
			{ "address", "detailAddress" }, { "brand", "brandName" } };
	private static final String[] DETAIL_KEYS = { "id", "title", "status", "brandName", "currencyRemark", "goodsNum",
			"imgUrl", "shopId", "unit", "unitName", "isGrab", "miniNum", "detailAddress" };

	private SearchEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;

		// 搜索: raw encrypted JSON body (no wrapper), plain JSON reply
		server.on(SEARCH_HOSTS, "/search/search", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String body = r.bodyText().trim();
				if (body.length() == 0) {
					return StubReply.json(new JSONObject().put("code", 1).put("msg", "no search params"));
				}
				JSONObject p = new JSONObject(ParamEncryptor.decrypt(body));
				if ("SeekBuy".equals(p.optString("searchItem"))) {
					return ShopEndpoints.searchSeeks(data, p);
				}
				if ("Shop".equals(p.optString("searchItem"))) {
					return searchShops(data, p);
				}
				if ("League".equals(p.optString("searchItem"))) {
					return InvestEndpoints.searchLeague(data, p);
				}
				return searchProducts(data, p);
			}
		});

		// 地区: the continents {"langCode","addrLevel":"1"} and the provinces and cities under a country
		// {"langCode","parentId"}; ret an array. Other levels are not these (null): the countries of a
		// continent come from the countries table (PurchaseSaleEndpoints), level 21 from HomeEndpoints.
		server.on(hosts, "/ws/v1/dicService/ac/findAddress", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> rows = data.where("search_regions", "addrLevel", r.param("addrLevel"));
				return rows.isEmpty() ? null : regions(data, rows, r);
			}
		});
		server.on(hosts, "/ws/v1/dicService/ac/findNextLevels", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> rows = data.where("search_regions", "parentId", r.param("parentId"));
				return rows.isEmpty() ? null : regions(data, rows, r);
			}
		});

		// 产品详情: {"id","type","itemId","userId","ip","source","dataSourceId"}
		StubServer.Endpoint detail = new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject g = data.find("search_products", "id", r.param("id"));
				if (g == null) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no such product"));
				}
				JSONObject ret = copy(g, DETAIL_KEYS).put("price", g.optDouble("price", 0));
				for (String k : new String[] { "listAttribute", "listNorms", "listImg" }) {
					ret.put(k, g.optJSONArray(k) == null ? new JSONArray() : g.getJSONArray(k));
				}
				return ok(ret);
			}
		};
		server.on(hosts, "/ws/v1/goodsServiceWs/query", detail);
		server.on(hosts, "/ws/v1/goodsServiceWs/getGrabGoodsById", detail);

		// 抓取店铺资料: {"dataSourceId","tbStoreId"}; a missing store is ret null (an empty profile)
		server.on(hosts, "/ws/v1/storeServiceWs/queryGrabAuditStoreByMemberId", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject s = data.find("center_enquiry_stores", "tbStoreId", r.param("tbStoreId"));
				return ok(s == null ? JSONObject.NULL : new JSONObject(s.toString()).put("isCrawl", "0"));
			}
		});

		// 收藏状态: {"itemFlag","tbMemberId","languageId","itemId"} -> ret {tbMemberFavoritesId} or null
		server.on(hosts, "/ws/v1/memberFavoritesServiceWs/query", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject f = favorite(data, r.param("tbMemberId"), r.param("itemFlag"), r.param("itemId"));
				return ok(f == null ? JSONObject.NULL
						: new JSONObject().put("tbMemberFavoritesId", f.getString("tbMemberFavoritesId")));
			}
		});

		// 收藏: POST {"paramPo":{"param":{languageId,tbMemberId,itemFlag,itemId,isCrawl}}}, encrypted reply
		server.on(hosts, "/ws/v1/memberFavoritesServiceWs/insert", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String member = r.param("tbMemberId");
				String item = r.param("itemId");
				if (member.length() == 0 || item.length() == 0) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no member or item"));
				}
				JSONObject f = favorite(data, member, r.param("itemFlag"), item);
				if (f == null) {
					f = data.insert("search_favorites", "tbMemberFavoritesId", new JSONObject()
							.put("tbMemberId", member).put("itemFlag", r.param("itemFlag")).put("itemId", item)
							.put("languageId", r.param("languageId")).put("isCrawl", r.param("isCrawl")));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", f.getString("tbMemberFavoritesId")));
			}
		});

		// 取消收藏: {"tbMemberFavoritesId"}
		server.on(hosts, "/ws/v1/memberFavoritesServiceWs/deleteById", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				boolean gone = data.delete("search_favorites", "tbMemberFavoritesId", r.param("tbMemberFavoritesId"));
				// not one of these: the centre's favourite lists (CollectionEndpoints) answer next
				return gone ? StubReply.encrypted(new JSONObject().put("code", 0).put("ret", 1)) : null;
			}
		});
	}

	/**
	 * Regions by rank, each with the names of its continent/country (the countries table)/province/city
	 * (in the language asked for: zh_* gives nameZh) and whether it has children.
	 */
	private static StubReply regions(StubData data, List<JSONObject> rows, StubRequest r) throws Exception {
		final boolean zh = r.param("langCode").startsWith("zh");
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optInt("rank") - b.optInt("rank");
			}
		});
		JSONArray ret = new JSONArray();
		for (JSONObject row : rows) {
			JSONObject o = new JSONObject().put("id", row.getString("id")).put("parentId", row.optString("parentId"))
					.put("addrLevel", row.optString("addrLevel")).put("rank", row.optInt("rank"))
					.put("name", name(row, zh))
					.put("next_Have_Datas", !data.where("search_regions", "parentId", row.getString("id")).isEmpty());
			for (String level : new String[] { "continent", "country", "province", "city" }) {
				String id = row.optString(level + "Id");
				JSONObject named = id.length() == 0 ? null : level.equals("country")
						? data.find("countries", "countryId", id) : data.find("search_regions", "id", id);
				o.put(level + "Id", id).put(level + "Name", named == null ? "" : name(named, zh));
			}
			ret.put(o.put("areaId", "").put("areaName", ""));
		}
		return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
	}

	private static String name(JSONObject row, boolean zh) {
		return zh && row.optString("nameZh").length() > 0 ? row.optString("nameZh") : row.optString("name");
	}

	private static JSONObject favorite(StubData data, String member, String flag, String item) {
		for (JSONObject f : data.where("search_favorites", "tbMemberId", member)) {
			if (f.optString("itemId").equals(item) && f.optString("itemFlag").equals(flag)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Products: searchStr (a part of the title or brand, any case), ctgId ("0": all; else the product's
	 * category or its first-level one), channel ("-1": all; "4" is "04"), continentId/countryId/provinceId/cityId
	 * (-1: all), priceBegin/priceEnd (-1: open), fq (see matchesFq), brand; sortItem "price"
	 * with sortMode 2 rising, else falling; page currPage of pageSize. The navigation (brands) and the
	 * categories are those of all matches.
	 */
	private static StubReply searchProducts(StubData data, JSONObject p) throws Exception {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		String text = p.optString("searchStr").toLowerCase(Locale.ROOT);
		String ctg = p.optString("ctgId", "0");
		String channel = p.optString("channel", "-1");
		for (JSONObject g : data.all("search_products")) {
			if (text.length() > 0 && !(g.optString("title") + " " + g.optString("brandName"))
					.toLowerCase(Locale.ROOT).contains(text)) {
				continue;
			}
			if (ctg.length() > 0 && !ctg.equals("0") && !ctg.equals(g.optString("ctgId"))
					&& !ctg.equals(g.optString("1stCtgId"))) {
				continue;
			}
			if (!channel.equals("-1") && channel.length() > 0
					&& !channel.replaceFirst("^0+", "").equals(g.optString("channel").replaceFirst("^0+", ""))) {
				continue;
			}
			if (!area(p, "continentId", g) || !area(p, "countryId", g) || !area(p, "provinceId", g)
					|| !area(p, "cityId", g)) {
				continue;
			}
			double price = g.optDouble("price", 0);
			if (p.optDouble("priceBegin", -1) >= 0 && price < p.optDouble("priceBegin")
					|| p.optDouble("priceEnd", -1) >= 0 && price > p.optDouble("priceEnd")) {
				continue;
			}
			if (p.optString("brand").length() > 0 && !p.optString("brand").equals(g.optString("brandName"))) {
				continue;
			}
			if (!matchesFq(p.optString("fq"), g)) {
				continue;
			}
			hits.add(g);
		}
		if ("price".equals(p.optString("sortItem"))) {
			final int sign = p.optInt("sortMode", 1) == 2 ? 1 : -1;
			Collections.sort(hits, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return sign * Double.compare(a.optDouble("price", 0), b.optDouble("price", 0));
				}
			});
		}
		// the navigation: "brand" and each attribute, with the values found among the matches
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		groups.put("brand", new ArrayList<String>());
		Map<String, String> categories = new LinkedHashMap<String, String>();
		for (JSONObject g : hits) {
			addOnce(groups.get("brand"), g.optString("brandName"));
			JSONArray attrs = g.optJSONArray("listAttribute");
			for (int i = 0; attrs != null && i < attrs.length(); i++) {
				String key = attrs.getJSONObject(i).optString("keyName");
				if (!groups.containsKey(key)) {
					groups.put(key, new ArrayList<String>());
				}
				for (String v : attributeValues(g, key)) {
					addOnce(groups.get(key), v);
				}
			}
			JSONObject c = data.find("categories", "classId", g.optString("ctgId"));
			if (c != null) {
				categories.put(c.optString("classId"), c.optString("name"));
			}
		}
		JSONArray navigation = new JSONArray();
		for (Map.Entry<String, List<String>> group : groups.entrySet()) {
			JSONArray values = new JSONArray();
			for (String v : group.getValue()) {
				values.put(new JSONObject().put("key", v));
			}
			navigation.put(new JSONObject().put("field", group.getKey()).put("values", values));
		}
		JSONArray items = new JSONArray();
		for (Map.Entry<String, String> c : categories.entrySet()) {
			items.put(new JSONObject().put("id", c.getKey()).put("name", c.getValue()));
		}
		JSONArray results = new JSONArray();
		for (JSONObject g : StubData.page(hits, Math.max(1, p.optInt("currPage", 1)), p.optInt("pageSize", 20))) {
			JSONObject hit = new JSONObject().put("price", g.optDouble("price", 0));
			for (String[] k : HIT_KEYS) {
				hit.put(k[0], g.optString(k[1], ""));
			}
			results.put(hit);
		}
		JSONObject ret = new JSONObject()
				.put("navigation", navigation)
				.put("category", new JSONObject().put("items", items)).put("bidKing", new JSONArray())
				.put("biddingRank", new JSONArray()).put("results", results).put("total", hits.size());
		return StubReply.json(new JSONObject().put("code", 0).put("ret", ret));
	}

	private static void addOnce(List<String> list, String value) {
		if (value.length() > 0 && !list.contains(value)) {
			list.add(value);
		}
	}

	/** An area filter the request sets (not -1) must equal the product's. */
	private static boolean area(JSONObject p, String key, JSONObject g) {
		String want = p.optString(key, "-1");
		return want.equals("-1") || want.length() == 0 || want.equals(g.optString(key));
	}

	/**
	 * fq as ProductFiltrateActivity builds it, "brand@Berg###attr_Colour@White###": every pair must
	 * match, brand the product's brandName, attr_<name> one of the values of its attribute <name>.
	 */
	private static boolean matchesFq(String fq, JSONObject g) {
		for (String pair : fq.split("###")) {
			String[] kv = pair.split("@");
			if (kv.length < 2) {
				continue;
			}
			if (kv[0].equals("brand") ? !kv[1].equals(g.optString("brandName"))
					: !attributeValues(g, kv[0].replace("attr_", "")).contains(kv[1])) {
				return false;
			}
		}
		return true;
	}

	/** The values of the product's attribute keyName. */
	private static List<String> attributeValues(JSONObject g, String keyName) {
		List<String> values = new ArrayList<String>();
		JSONArray attrs = g.optJSONArray("listAttribute");
		for (int i = 0; attrs != null && i < attrs.length(); i++) {
			JSONObject a = attrs.optJSONObject(i);
			if (a != null && keyName.equals(a.optString("keyName"))) {
				JSONArray vo = a.optJSONArray("listAttrVo");
				for (int j = 0; vo != null && j < vo.length(); j++) {
					values.add(vo.optJSONObject(j).optString("valueName"));
				}
			}
		}
		return values;
	}

	/** Shops: searchStr in the store name; page currPage of pageSize. */
	private static StubReply searchShops(StubData data, JSONObject p) throws Exception {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		String text = p.optString("searchStr").toLowerCase(Locale.ROOT);
		for (JSONObject s : data.all("center_enquiry_stores")) {
			if (!area(p, "continentId", s) || !area(p, "countryId", s)) {
				continue; // the area asked for
			}
			if (s.optString("loveStoreName").toLowerCase(Locale.ROOT).contains(text) && ShopEndpoints.matchesShop(data, p, s)) {
				hits.add(s);
			}
		}
		ShopEndpoints.sortShops(data, p, hits);
		JSONArray results = new JSONArray();
		for (JSONObject s : StubData.page(hits, Math.max(1, p.optInt("currPage", 1)), p.optInt("pageSize", 20))) {
			results.put(new JSONObject().put("shopId", s.optString("tbStoreId")).put("shopTitle", s.optString("loveStoreName"))
					.put("businessMode", s.optString("businessModel")).put("businessModeString", s.optString("businessModel"))
					.put("industry", s.optString("teIndustryId")).put("industryString", s.optString("teIndustryId"))
					.put("address", s.optString("address")).put("userId", s.optString("tbMemberId"))
					.put("isGrab", s.has("isGrab") ? s.optString("isGrab") : ShopEndpoints.grabFlag(data, s.optString("tbStoreId"))));
		}
		return StubReply.json(new JSONObject().put("code", 0).put("ret", new JSONObject().put("results", results)));
	}

	/** The given keys of a record, as strings ("" when the record lacks one). */
	private static JSONObject copy(JSONObject row, String[] keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.put(k, row.optString(k, ""));
		}
		return out;
	}

	private static StubReply ok(Object ret) throws Exception {
		return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
	}
}
