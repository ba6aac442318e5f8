// Stand-in for the app server's purchase, supply and franchise management services.
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of purchase, supply and franchise management (center area): the member's store
 * and its language, counts per status, the list of one status (paged, newest first), close (sold
 * out), delete and put back on the shelf. Tables: center_supply_stores (tbMemberId, languageId,
 * tbStoreId), center_supply_goods (the store's products), center_supply_mjb (purchase requests,
 * classifyType "3", owned by createPerson = member id; franchise offers, classifyType "2", owned by
 * shopId and createPerson = member name). Each record keeps its state as the counts name it:
 * "0" posted, "unpass" rejected, "4" reviewing, "3" expired, "1" closed, "2" forced closed,
 * "6" waiting / in progress.
 */
public class SupplyEndpoints {

	private static final String GOODS = "center_supply_goods";
	private static final String MJB = "center_supply_mjb";
	private static final String UNPASS = "unpass";
	/** The order the counts are sent in. */
	private static final String[] STATES = { "0", UNPASS, "4", "3", "1", "2", "6" };
	/** The lists' status numbers -> the state they show (9 is a status no record has). */
	private static final Map<String, String> LIST_STATUS = new HashMap<String, String>();

	static {
		LIST_STATUS.put("5", "0");
		LIST_STATUS.put("10", UNPASS);
		LIST_STATUS.put("2", "4");
		LIST_STATUS.put("8", "3");
		LIST_STATUS.put("6", "1");
		LIST_STATUS.put("7", "2");
		LIST_STATUS.put("4", "6");
	}

	private SupplyEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;

		// 店铺语言: {"tbMemberId","languageId"} -> {"code":"000000","ret":[{"languageId","tbStoreId"}]} ("ret":[] without a
		// store in that language)
		server.on(hosts, "/ws/v1/storeServiceWs/queryLanguage", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONArray ret = new JSONArray();
				for (JSONObject s : data.where("center_supply_stores", "tbMemberId", r.param("tbMemberId"))) {
					if (s.optString("languageId").equals(r.param("languageId"))) {
						ret.put(new JSONObject().put("languageId", s.optString("languageId")).put("tbStoreId", s.optString("tbStoreId")));
					}
				}
				return StubReply.encrypted(new JSONObject().put("code", "000000").put("ret", ret));
			}
		});

		// 求购/加盟数量: {"classifyType":"3","dataSourceId","createPerson"} | {"classifyType":"2","dataSourceId","shopId","createPerson"}
		// -> {"code":"000000","ret":[{"status","count"} | {"auditStatus":"不通过","count"}]}
		server.on(hosts, "/ws/v1/mjbServiceWs/queryCountList", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				return counts(mjbOf(data, r.param()));
			}
		});
		// 产品数量: {"createPerson","dataSourceId","shopId"} -> the same shape
		server.on(hosts, "/ws/v1/goodsServiceWs/queryCountList", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				return counts(goodsOf(data, r.param()));
			}
		});

		// 求购/加盟列表: {"pn","ps","status","dataSourceId",("shopId"),"createPerson","classifyType"}
		// -> {"code":"000000","ret":{"datas":[{"id","title","offerNum","imgUrl","createTime","endTime"}]}}
		server.on(hosts, "/ws/v1/mjbServiceWs/queryPageShop", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				return page(mjbOf(data, r.param()), r.param(), new String[] { "id", "title", "offerNum", "imgUrl",
						"createTime", "endTime" });
			}
		});
		// 产品列表: {"pn","ps","status","dataSourceId","shopId"} -> {"code":"000000","ret":{"datas":[{"id","imgUrl","title",
		// "count","channelNames","createTime","endTime"}]}}
		server.on(hosts, "/ws/v1/goodsServiceWs/queryPageShop", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				return page(goodsOf(data, r.param()), r.param(), new String[] { "id", "imgUrl", "title", "count",
						"channelNames", "createTime", "endTime" });
			}
		});

		// 关闭 / 删除 / 上架: {"ids":[..]|"id", owner keys} -> {"code":"000000"}; an id the owner doesn't have: "000001"
		server.on(hosts, "/ws/v1/mjbServiceWs/soldOutById", change(data, MJB, "1", true));
		server.on(hosts, "/ws/v1/mjbServiceWs/deleteById", change(data, MJB, null, true));
		server.on(hosts, "/ws/v1/mjbServiceWs/addedMjb", change(data, MJB, "0", false));
		server.on(hosts, "/ws/v1/goodsServiceWs/soldOutById", change(data, GOODS, "1", true));
		server.on(hosts, "/ws/v1/goodsServiceWs/deleteById", change(data, GOODS, null, true));
		server.on(hosts, "/ws/v1/goodsServiceWs/addedGoods", change(data, GOODS, "0", false));
	}

	/** Purchase requests of createPerson, or franchise offers of shopId and createPerson, in dataSourceId. */
	private static List<JSONObject> mjbOf(StubData data, JSONObject p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String type = p.optString("classifyType");
		for (JSONObject m : data.where(MJB, "classifyType", type)) {
			if (m.optString("createPerson").equals(p.optString("createPerson"))
					&& m.optString("dataSourceId").equals(p.optString("dataSourceId"))
					&& (!"2".equals(type) || m.optString("shopId").equals(p.optString("shopId")))) {
				rows.add(m);
			}
		}
		return rows;
	}

	/** The store's products in dataSourceId. */
	private static List<JSONObject> goodsOf(StubData data, JSONObject p) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : data.where(GOODS, "shopId", p.optString("shopId"))) {
			if (g.optString("dataSourceId").equals(p.optString("dataSourceId"))) {
				rows.add(g);
			}
		}
		return rows;
	}

	private static StubReply counts(List<JSONObject> rows) throws Exception {
		JSONArray ret = new JSONArray();
		for (String state : STATES) {
			int n = 0;
			for (JSONObject row : rows) {
				if (row.optString("state").equals(state)) {
					n++;
				}
			}
			JSONObject c = UNPASS.equals(state) ? new JSONObject().put("auditStatus", "不通过")
					: new JSONObject().put("status", state);
			ret.put(c.put("count", String.valueOf(n)));
		}
		return StubReply.encrypted(new JSONObject().put("code", "000000").put("ret", ret));
	}

	private static StubReply page(List<JSONObject> rows, JSONObject p, String[] keys) throws Exception {
		String state = LIST_STATUS.get(p.optString("status"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.optString("state").equals(state)) {
				list.add(row);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("createTime").compareTo(a.optString("createTime"));
			}
		});
		JSONArray datas = new JSONArray();
		for (JSONObject row : StubData.page(list, CollectionEndpoints.toInt(p.optString("pn"), 1),
				CollectionEndpoints.toInt(p.optString("ps"), 10))) {
			JSONObject item = new JSONObject();
			for (String k : keys) {
				item.put(k, row.optString(k));
			}
			datas.put(item);
		}
		return StubReply.encrypted(new JSONObject().put("code", "000000").put("ret", new JSONObject().put("datas", datas)));
	}

	/** Sets the owner's records (ids or id) to state, or removes them when state is null. */
	private static StubServer.Endpoint change(final StubData data, final String table, final String state,
			final boolean many) {
		return new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject p = r.param();
				List<JSONObject> owned = MJB.equals(table) ? mjbOf(data, p) : goodsOf(data, p);
				List<String> ids = new ArrayList<String>();
				JSONArray arr = p.optJSONArray("ids");
				if (many && arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						ids.add(arr.get(i).toString());
					}
				} else if (!many && p.optString("id").length() > 0) {
					ids.add(p.optString("id"));
				}
				List<JSONObject> targets = new ArrayList<JSONObject>();
				for (String id : ids) {
					JSONObject hit = null;
					for (JSONObject row : owned) {
						if (row.optString("id").equals(id)) {
							hit = row;
						}
					}
					if (hit == null) {
						return StubReply.encrypted(new JSONObject().put("code", "000001").put("msg", "not yours: " + id));
					}
					targets.add(hit);
				}
				if (targets.isEmpty()) {
					return StubReply.encrypted(new JSONObject().put("code", "000001").put("msg", "nothing chosen"));
				}
				for (JSONObject row : targets) {
					if (state == null) {
						data.delete(table, "id", row.optString("id"));
					} else {
						data.update(table, "id", row.optString("id"), new JSONObject().put("state", state));
					}
				}
				return StubReply.encrypted(new JSONObject().put("code", "000000"));
			}
		};
	}
}
