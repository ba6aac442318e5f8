// Stand-in for the app server's home tab services (ads, spec products, stations, channel categories).
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Endpoints of the home tab and what it opens (home area): the home ad sections (queryTopicList),
 * products by forum (findByCode, findByCodeWebEncry: the hot-ad panel and the channel strips),
 * products of special topics by class (findByClassifyProduct), the countries by continent
 * (findAddress), the sales stations (storeTemplateServletToMobile) and a channel's categories with
 * their children (findClassify), and the categories by parent on the stray host api.example that
 * CategoryLevelCNActivity names. All replies encrypted. Tables: home_topics, home_spec_products,
 * home_channel_classes; countries and categories (the start's) are read, never changed.
 */
class HomeEndpoints {

	private HomeEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		final String[] hosts = StartEndpoints.APP_HOSTS;

		// 首页广告: {"lc","flag","code":"Android_1,Android_2,.."} -> {"code":0,"ret":{<code>:[ad..]}}
		server.on(hosts, "/ws/v1/adMobileService/queryTopicList", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject ret = new JSONObject();
				for (String code : r.param("code").split(",")) {
					if (code.trim().length() == 0) {
						continue;
					}
					JSONArray ads = new JSONArray();
					List<JSONObject> rows = data.where("home_topics", "code", code.trim());
					rows.addAll(data.where("purchase_topics", "code", code.trim())); // 采购通广告位 (PurchaseSaleActivity)
					for (JSONObject ad : rows) {
						ads.put(new JSONObject().put("beginTime", "").put("imageUrl", ad.optString("imageUrl"))
								.put("rank", ad.optString("rank")).put("remark", ad.optString("remark"))
								.put("imgTitle", ad.optString("imgTitle")).put("imageContentId", "")
								.put("updateTime", "").put("url", ad.optString("url")));
					}
					ret.put(code.trim(), ads);
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});

		// 按栏目取商品: {"langCode","forumCode","counts"[,"resolution"]} -> {"code":0,"ret":[product..]}
		StubServer.Endpoint byForum = new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> rows = data.where("home_spec_products", "forumCode", r.param("forumCode"));
				int counts = parseInt(r.param("counts"), 0);
				JSONArray ret = new JSONArray();
				for (JSONObject p : StubData.page(rows, 1, counts)) {
					ret.put(product(p));
				}
				if (ret.length() == 0) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no data"));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		};
		server.on(hosts, "/ws/v1/specSelect/findByCode", byForum);
		server.on(hosts, "/ws/v1/specSelect/findByCodeWebEncry", byForum);

		// 专题商品: {"classOne","langCode","classId":"a@1,b@2"} -> {"code":0,"ret":{"a":[..],"b":[..]}}
		server.on(hosts, "/ws/v1/specSelect/findByClassifyProduct", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject ret = new JSONObject();
				for (String pair : r.param("classId").split(",")) {
					String[] kv = pair.split("@");
					if (kv.length != 2) {
						continue;
					}
					JSONArray items = new JSONArray();
					for (JSONObject p : data.where("home_spec_products", "classId", kv[1])) {
						items.put(product(p));
					}
					ret.put(kv[0], items);
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});

		// 国家（洲下）: {"langCode","addrLevel":"21"} -> {"code":0,"ret":[{name,id,countryId,continentId,..}]}
		server.on(hosts, "/ws/v1/dicService/ac/findAddress", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String lang = r.param("langCode");
				JSONArray ret = new JSONArray();
				if ("21".equals(r.param("addrLevel"))) {
					int rank = 1;
					for (JSONObject c : data.all("countries")) {
						String name = StartEndpoints.localName(c, "name", lang);
						ret.put(new JSONObject().put("name", name).put("id", c.optString("countryId"))
								.put("countryId", c.optString("countryId")).put("countryName", name)
								.put("cityId", "").put("cityName", "").put("areaName", "").put("areaId", "")
								.put("addrLevel", "21").put("provinceName", "")
								.put("continentId", c.optString("continentId"))
								.put("continentName", StartEndpoints.localName(c, "continentName", lang))
								.put("parentId", c.optString("continentId")).put("provinceId", "")
								.put("rank", rank++).put("next_Have_Datas", false));
					}
				}
				if (ret.length() == 0) {
					return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", "no data"));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});

		// 卖场站点: {"continentId","countryId","langtype"} (null: all) -> {"code":0,"ret":[{ID,CCID,..}]}
		server.on(hosts, "/ws/storeTemplateServletToMobile", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String lang = r.param("langtype");
				String continentId = given(r.param("continentId"));
				String countryId = given(r.param("countryId"));
				JSONArray ret = new JSONArray();
				for (JSONObject c : data.all("countries")) {
					if ((continentId != null && !continentId.equals(c.optString("continentId")))
							|| (countryId != null && !countryId.equals(c.optString("countryId")))) {
						continue;
					}
					String name = StartEndpoints.localName(c, "name", lang);
					ret.put(new JSONObject().put("ID", c.optString("continentId")) // as the station detail's ID
							.put("CCID", c.optString("countryId")).put("CCNAME", name)
							.put("CONTINENTID", c.optString("continentId"))
							.put("CONTINENTNAME", StartEndpoints.localName(c, "continentName", lang))
							.put("COUNTRYID", c.optString("countryId")).put("COUNTRYNAME", name)
							.put("STORENUM", c.optString("storeNum")).put("AWAITTEMPLATE", 0)
							.put("ORIGINALTEMPLATE", "").put("LANGTYPE", lang));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});

		// 频道分类: {"langCode","channelCode"} -> {"code":0,"ret":[{name,classId,status,List:[{name,id}]}]}
		server.on(hosts, "/ws/v1/specSelect/findClassify", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String lang = r.param("langCode");
				JSONArray ret = new JSONArray();
				for (JSONObject c : data.where("home_channel_classes", "channelCode", r.param("channelCode"))) {
					JSONArray children = new JSONArray();
					for (JSONObject child : data.where("categories", "parentId", c.optString("classId"))) {
						children.put(new JSONObject().put("name", StartEndpoints.localName(child, "name", lang))
								.put("id", child.optString("classId")));
					}
					JSONObject item = new JSONObject().put("name", StartEndpoints.localName(c, "name", lang))
							.put("classId", c.optString("classId"))
							.put("status", children.length() > 0 ? "1" : "0");
					if (children.length() > 0) {
						item.put("List", children);
					}
					ret.put(item);
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});

		// 分类（CategoryLevelCNActivity 的字面主机 api.example；其余主机的同一路径归 StartEndpoints）:
		// {"langCode","parentId","channelCode"} -> {"code":0,"ret":[{classId,name,level,ishavenext,channelType}]}
		server.on("api.example", "/ws/v1/specSelect/getClassifyByParentId", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONArray ret = new JSONArray();
				for (JSONObject c : data.where("categories", "parentId", r.param("parentId"))) {
					ret.put(new JSONObject().put("classId", c.optString("classId"))
							.put("name", StartEndpoints.localName(c, "name", r.param("langCode")))
							.put("level", c.optString("level")).put("ishavenext", c.optString("ishavenext"))
							.put("channelType", c.optString("channelType")));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});
	}

	/** A product as the spec services send it. */
	private static JSONObject product(JSONObject p) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "classId", "flag", "forumId", "imageUrl", "location", "objId",
				"objName", "price", "productId", "productName" }) {
			o.put(k, p.optString(k));
		}
		return o.put("url", "");
	}

	/** A request value, or null when absent or null. */
	private static String given(String v) {
		return v == null || v.length() == 0 || "null".equals(v) ? null : v;
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
