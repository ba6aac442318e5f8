// Stand-in for the app server's favourites and subscriptions services.
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Endpoints of favourites and subscriptions (center area): the member's favourite products
 * and shops (paged, newest first) and their delete, the grab-product check of a favourite shop, the
 * subscriptions (list, insert, update, delete), their types, frequencies and languages, and the
 * category picker's child categories.
 * Tables: center_fav_products, center_fav_shops, center_fav_grab_goods, center_subscriptions,
 * center_subscribe_types (classifyLevel: how deep its categories go), center_subscribe_frequencies,
 * center_account_languages (shared with the wallet), categories (shared, seeded for the start).
 */
public class CollectionEndpoints {

	private static final String PRODUCTS = "center_fav_products";
	private static final String SHOPS = "center_fav_shops";
	private static final String SUBSCRIPTIONS = "center_subscriptions";
	private static final String TYPES = "center_subscribe_types";
	private static final String FREQUENCIES = "center_subscribe_frequencies";

	/** What a product favourite sends back (keys as the app reads them, case included). */
	private static final String[] PRODUCT_KEYS = { "cURRENCY", "ISGRAB", "iMGURL", "pRICE", "tITLE", "itemId",
			"storeID", "tbMemberFavoritesId" };
	private static final String[] SHOP_KEYS = { "imgUrl", "tbMemberStoreId", "shopName", "userName", "tbMemberId",
			"isCrawl", "tbMemberFavoritesId", "auditUrl" };

	private CollectionEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;

		// 收藏产品: {"pn","ps","languageId","tbMemberId","oc":"createDate","od":"desc"} -> {"code":0,"ret":{"datas":[..]}}
		server.on(hosts, "/ws/v1/memberFavoritesServiceWs/queryPageProduct", favourites(data, PRODUCTS, PRODUCT_KEYS));
		// 收藏店铺: same params -> {"code":0,"ret":{"storeStatus","levelFlag","datas":[..]}}
		server.on(hosts, "/ws/v1/memberFavoritesServiceWs/queryPageShop", favourites(data, SHOPS, SHOP_KEYS));

		// 取消收藏: {"tbMemberFavoritesId"} -> {"code":0,"ret":<rows removed>}
		server.on(hosts, "/ws/v1/memberFavoritesServiceWs/deleteById", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String id = r.param("tbMemberFavoritesId");
				int removed = (data.delete(PRODUCTS, "tbMemberFavoritesId", id) ? 1 : 0)
						+ (data.delete(SHOPS, "tbMemberFavoritesId", id) ? 1 : 0);
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", removed));
			}
		});

		// 店铺的抓取产品: {"pn","ps","shopId","dataSourceId"} -> {"code":0,"ret":{"datas":[{"shopId","title","price","imgUrl","id"}]}}
		server.on(hosts, "/ws/v1/goodsServiceWs/queryPageGrab", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> rows = data.where("center_fav_grab_goods", "shopId", r.param("shopId"));
				JSONArray datas = new JSONArray();
				for (JSONObject g : StubData.page(rows, toInt(r.param("pn"), 1), toInt(r.param("ps"), 10))) {
					datas.put(new JSONObject().put("id", g.optString("id")).put("shopId", g.optString("shopId"))
							.put("title", g.optString("title")).put("price", Double.parseDouble(g.optString("price", "0")))
							.put("imgUrl", g.optString("imgUrl")));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", new JSONObject().put("datas", datas)));
			}
		});

		// 我的订阅: {"pn","ps","tbMemberId","dataSourceId"} -> {"code":0,"ret":{"datas":[SubscribeInfo keys]}}
		server.on(hosts, "/ws/v1/subscribeInfoServiceWs/queryPage", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject s : data.where(SUBSCRIPTIONS, "tbMemberId", r.param("tbMemberId"))) {
					if (s.optString("dataSourceId").equals(r.param("dataSourceId"))) {
						rows.add(s);
					}
				}
				JSONArray datas = new JSONArray();
				for (JSONObject s : StubData.page(rows, toInt(r.param("pn"), 1), toInt(r.param("ps"), 10))) {
					datas.put(new JSONObject(s.toString()));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", new JSONObject().put("datas", datas)));
			}
		});

		// 删除订阅: {"tbSubscribeInfoId","tbMemberId"} -> {"code":0}; another member's or an unknown one: "000001"
		server.on(hosts, "/ws/v1/subscribeInfoServiceWs/deleteById", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject s = data.find(SUBSCRIPTIONS, "tbSubscribeInfoId", r.param("tbSubscribeInfoId"));
				if (s == null || !s.optString("tbMemberId").equals(r.param("tbMemberId"))) {
					return StubReply.encrypted(new JSONObject().put("code", "000001").put("msg", "no such subscription"));
				}
				data.delete(SUBSCRIPTIONS, "tbSubscribeInfoId", s.optString("tbSubscribeInfoId"));
				return StubReply.encrypted(new JSONObject().put("code", 0));
			}
		});

		// 订阅类型: {"dataSourceId"} -> {"code":0,"ret":[{"infoType","infoTypeName","classifyLevel"}]}
		server.on(hosts, "/ws/v1/subscribeInfoServiceWs/subscribeInfoQueryType", choices(data, TYPES, "infoType", "classifyLevel"));
		// 订阅频率: {"dataSourceId"} -> {"code":0,"ret":[{"frequency","frequencyName"}]}
		server.on(hosts, "/ws/v1/subscribeInfoServiceWs/subscribeInfoFequencyQuery", choices(data, FREQUENCIES, "frequency", null));
		// 订阅语言: {"dataSourceId"} -> {"code":0,"ret":[{"languageName","languageType"}]} in the language asked for
		server.on(hosts, "/ws/v1/subscribeInfoServiceWs/querySubscribeLanguage", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				boolean zh = r.param("dataSourceId").startsWith("zh");
				JSONArray ret = new JSONArray();
				for (JSONObject l : data.all("center_account_languages")) {
					ret.put(new JSONObject().put("languageName", name(l, zh)).put("languageType", l.optString("code")));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});

		// 新增订阅 POST-JSON {"tbMemberId","dataSourceId","infoType","category","categoryLevel","area","frequency","site","email"}
		// -> {"code":0}; the names of the type, frequency and category are looked up
		server.on(hosts, "/ws/v1/subscribeInfoServiceWs/insert", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				if (r.param("tbMemberId").length() == 0 || r.param("category").length() == 0) {
					return StubReply.encrypted(new JSONObject().put("code", "000001").put("msg", "missing fields"));
				}
				JSONObject row = subscription(data, r.param());
				row.remove("tbSubscribeInfoId");
				data.insert(SUBSCRIPTIONS, "tbSubscribeInfoId", row);
				return StubReply.encrypted(new JSONObject().put("code", 0));
			}
		});

		// 修改订阅 POST-JSON (the same keys and "tbSubscribeInfoId") -> {"code":0}; another member's: "000001"
		server.on(hosts, "/ws/v1/subscribeInfoServiceWs/update", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject s = data.find(SUBSCRIPTIONS, "tbSubscribeInfoId", r.param("tbSubscribeInfoId"));
				if (s == null || !s.optString("tbMemberId").equals(r.param("tbMemberId"))) {
					return StubReply.encrypted(new JSONObject().put("code", "000001").put("msg", "no such subscription"));
				}
				data.update(SUBSCRIPTIONS, "tbSubscribeInfoId", s.optString("tbSubscribeInfoId"), subscription(data, r.param()));
				return StubReply.encrypted(new JSONObject().put("code", 0));
			}
		});

		// 子分类: {"dataSourceId","id":0|"<classId>"} -> {"code":0,"ret":[{"id","classifyName","classifyLevel","isLeafNode","channelType"}]}
		// (isLeafNode "1" = has children, as the pickers read it)
		server.on(hosts, "/ws/v1/classifyServiceWs/queryChildClassify", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				boolean zh = r.param("dataSourceId").startsWith("zh");
				JSONArray ret = new JSONArray();
				for (JSONObject c : data.where("categories", "parentId", r.param("id"))) {
					ret.put(new JSONObject().put("id", c.optString("classId"))
							.put("classifyName", c.optString(zh ? "nameZh" : "name")).put("classifyLevel", c.optString("level"))
							.put("isLeafNode", c.optString("ishavenext", "0")).put("channelType", c.optString("channelType")));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});
	}

	/** The subscription's stored fields from the request (a null one as ""), with the names looked up. */
	private static JSONObject subscription(StubData data, JSONObject p) throws Exception {
		JSONObject row = new JSONObject();
		for (String k : new String[] { "tbSubscribeInfoId", "tbMemberId", "dataSourceId", "infoType", "category",
				"categoryLevel", "area", "frequency", "site", "email" }) {
			row.put(k, p.isNull(k) ? "" : p.optString(k));
		}
		boolean zh = p.optString("dataSourceId").startsWith("zh");
		row.put("infoTypeName", name(data.find(TYPES, "infoType", p.optString("infoType")), zh));
		row.put("frequencyName", name(data.find(FREQUENCIES, "frequency", p.optString("frequency")), zh));
		row.put("categoryName", name(data.find("categories", "classId", p.optString("category")), zh));
		return row;
	}

	private static String name(JSONObject record, boolean zh) {
		return record == null ? "" : record.optString(zh ? "nameZh" : "name");
	}

	/** A seeded list as {key, key + "Name"[, extra]} in the language asked for. */
	private static StubServer.Endpoint choices(final StubData data, final String table, final String key,
			final String extra) {
		return new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				boolean zh = r.param("dataSourceId").startsWith("zh");
				JSONArray ret = new JSONArray();
				for (JSONObject c : data.all(table)) {
					JSONObject item = new JSONObject().put(key, c.optString(key)).put(key + "Name", name(c, zh));
					ret.put(extra == null ? item : item.put(extra, c.optString(extra)));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		};
	}

	/** A member's favourites in the language asked for, newest first, paged. */
	private static StubServer.Endpoint favourites(final StubData data, final String table, final String[] keys) {
		return new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject f : data.where(table, "tbMemberId", r.param("tbMemberId"))) {
					if (f.optString("languageId").equals(r.param("languageId"))) {
						rows.add(f);
					}
				}
				Collections.sort(rows, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("createDate").compareTo(a.optString("createDate"));
					}
				});
				JSONArray datas = new JSONArray();
				for (JSONObject f : StubData.page(rows, toInt(r.param("pn"), 1), toInt(r.param("ps"), 10))) {
					JSONObject item = new JSONObject();
					for (String k : keys) {
						item.put(k, f.opt(k));
					}
					datas.put(item);
				}
				JSONObject ret = new JSONObject().put("datas", datas);
				if (table.equals(SHOPS)) {
					ret.put("storeStatus", "0").put("levelFlag", "0");
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		};
	}

	static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
