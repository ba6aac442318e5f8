// Stand-in for the app server's shop page and seek-buy services.
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of a shop's page and of seek-buy: the shop's products (search_products), its investment
 * items (channel_invest, whose detail InvestEndpoints answers) and seek-buy items (shop_items), its stories (shop_stories), the seek-buy
 * search on the search server (called from SearchEndpoints' route), the seek-buy detail and its
 * description (plain HTML at detailUrl), and the
 * quote insert (into center_quote, so the member centre's quote lists show it). The shop search and
 * the store profile are answered by SearchEndpoints and EnquiryEndpoints. The list routes are shared with
 * SupplyEndpoints and CollectionEndpoints (registered after these): a store that is not one of the
 * shop search's gets null here, so theirs answers.
 */
class ShopEndpoints {

	private static final String[] PRODUCT_KEYS = { "id", "title", "currencyRemark", "customAttrOne",
			"customAttrTwo", "customAttrThree", "goodsNum", "shopId", "endTime", "createTime", "classifyName",
			"imgUrl", "userId", "detailAddress" };
	private static final String[] SEEK_KEYS = { "id", "title", "classifyName", "buyNum", "createTime", "endTime",
			"isGrab", "contactPerson", "mobileCode", "mobileNumber", "telCountyCode", "telNumber", "detailAddress",
			"unitName", "auditNum", "createPerson", "brandName", "cooperationName", "shopId", "status", "imgUrl" };
	private static final String[] STORY_KEYS = { "tbDynamicId", "title", "content", "times", "publishDate", "isPass" };

	private static final String FILE_HOST = "f1.tradeportal.example";
	private static final String DETAIL_PATH = "/mjb/detail.html";
	private static final String DETAIL_HTML = "http://" + FILE_HOST + DETAIL_PATH;

	private ShopEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;

		// 店内货物: {"pn","ps","shopId",["status"],["title"],"dataSourceId"}; grab: the shop's grabbed goods
		server.on(hosts, "/ws/v1/goodsServiceWs/queryPageShop", products(data, false));
		server.on(hosts, "/ws/v1/goodsServiceWs/queryPageGrab", products(data, true));

		// 票据/招商(classifyType 2, by shopId: channel_invest) / 求购(classifyType 3, createPerson: the store)
		StubServer.Endpoint items = new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String type = r.param("classifyType");
				String store = r.param("shopId").length() > 0 ? r.param("shopId") : r.param("createPerson");
				if (!isShop(data, store)) {
					return null; // not a shop's page: the member's own lists (SupplyEndpoints)
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				List<JSONObject> all = "2".equals(type) ? data.all("channel_invest") : data.where("shop_items", "classifyType", type);
				String status = r.param("status");
				for (JSONObject i : all) {
					// list status 5 (posted) is the items' status "0"
					if (i.optString("shopId").equals(store) && (status.length() == 0 || (status.equals("5") ? "0" : status)
							.equals(i.optString("status")))) {
						rows.add(i);
					}
				}
				return page(rows, r, PRODUCT_KEYS);
			}
		};
		server.on(hosts, "/ws/v1/mjbServiceWs/queryPageShop", items);
		server.on(hosts, "/ws/v1/mjbServiceWs/queryPageGrab", items);

		// 求购详情: {"dataSourceId","classifyType","id","type","itemId","userId","ip","source"}
		server.on(hosts, "/ws/v1/mjbServiceWs/query", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject i = data.find("shop_items", "id", r.param("id"));
				if (i == null || !i.optString("classifyType").equals(r.param("classifyType"))) {
					return null; // an investment item: InvestEndpoints
				}
				JSONObject ret = copy(i, SEEK_KEYS)
						.put("detailUrl", i.has("description") ? DETAIL_HTML + "?id=" + i.optString("id") : "")
						.put("offerNum", String.valueOf(data.where("center_quote", "buyId", i.optString("id")).size()))
						.put("listImgs", i.optJSONArray("listImgs") == null ? new JSONArray() : i.getJSONArray("listImgs"));
				return ok(ret);
			}
		});

		// 求购描述 (plain HTML, fetched as is): ?id=<item>
		server.on(FILE_HOST, DETAIL_PATH, new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject i = data.find("shop_items", "id", r.query.get("id"));
				return i == null || !i.has("description") ? StubReply.status(404, "no such item")
						: StubReply.text(i.optString("description"), "text/html; charset=utf-8");
			}
		});

		// 店铺动态: {"tbStoreId","dataSourceId","pn","ps"}
		server.on(hosts, "/ws/v1/dynamicServiceWs/queryPage", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				return page(data.where("shop_stories", "tbStoreId", r.param("tbStoreId")), r, STORY_KEYS);
			}
		});
		// 动态详情: {"dataSourceId","tbDynamicId"}; each reading counts
		server.on(hosts, "/ws/v1/dynamicServiceWs/query", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject s = data.find("shop_stories", "tbDynamicId", r.param("tbDynamicId"));
				if (s == null) {
					return fail("no such story");
				}
				data.update("shop_stories", "tbDynamicId", s.optString("tbDynamicId"),
						new JSONObject().put("times", String.valueOf(s.optInt("times", 0) + 1)));
				return ok(copy(s, STORY_KEYS));
			}
		});

		// 提交报价: POST {"paramPo":{"param":enc({dataSourceId,buyId,contactPerson,sellUserId,price,currency,...})}}
		server.on(hosts, "/ws/v1/offerServiceWs/insert", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject p = r.param();
				JSONObject seek = data.find("shop_items", "id", p.optString("buyId"));
				JSONObject seller = data.find("members", "tbMemberId", p.optString("sellUserId"));
				if (seek == null || seller == null) {
					return fail("no such request or member");
				}
				if (seek.optString("createPerson").equals(p.optString("sellUserId"))) {
					return fail("own request");
				}
				String email = p.optString("email");
				if (email.length() > 0 && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return StubReply.encrypted(new JSONObject().put("code", "002006").put("msg", "wrong mail"));
				}
				JSONObject buyer = data.find("members", "tbMemberId", seek.optString("createPerson"));
				JSONObject store = data.find("center_enquiry_stores", "tbMemberId", p.optString("sellUserId"));
				JSONObject leave = p.optJSONObject("subOfferPo") == null ? new JSONObject() : p.getJSONObject("subOfferPo");
				String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
				JSONObject q = new JSONObject().put("buyId", seek.optString("id")).put("title", seek.optString("title"))
						.put("price", p.optString("price")).put("currencyRemark", p.optString("currency"))
						.put("unitName", seek.optString("unitName"))
						.put("shopId", store == null ? "" : store.optString("tbStoreId"))
						.put("buyUserId", seek.optString("createPerson"))
						.put("buyUserName", buyer == null ? "" : buyer.optString("memberName"))
						.put("sellUserId", p.optString("sellUserId")).put("sellUserName", seller.optString("memberName"))
						.put("createTime", now).put("endTime", seek.optString("endTime"))
						.put("sellColourSign", "0").put("buyColourSign", "0")
						.put("contactPerson", p.optString("contactPerson")).put("mobileCode", p.optString("mobileCode"))
						.put("mobileNumber", p.optString("mobileNumber"))
						.put("telCountryCode", p.optString("telCountryCode")).put("cityCode", p.optString("cityCode"))
						.put("telNumber", p.optString("telNumber")).put("email", email)
						.put("contactTime", p.optString("contactTime"))
						.put("leaveTitle", leave.optString("leaveTitle")).put("leaveContent", leave.optString("leaveContent"));
				data.insert("center_quote", "id", q);
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", new JSONObject().put("id", q.getString("id"))));
			}
		});
	}

	/** Seek-buy search on the search server (SearchItem "SeekBuy"): searchStr in the title, page currPage of pageSize. */
	static StubReply searchSeeks(StubData data, JSONObject p) throws Exception {
		String text = p.optString("searchStr").toLowerCase(Locale.ROOT);
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject i : data.where("shop_items", "classifyType", "3")) {
			if (i.optString("title").toLowerCase(Locale.ROOT).contains(text)) {
				hits.add(i);
			}
		}
		JSONArray results = new JSONArray();
		for (JSONObject i : StubData.page(hits, Math.max(1, p.optInt("currPage", 1)), p.optInt("pageSize", 20))) {
			results.put(new JSONObject().put("seekId", i.optString("id")).put("title", i.optString("title"))
					.put("address", i.optString("detailAddress")).put("countryIdString", i.optString("countryIdString"))
					.put("provinceIdString", i.optString("provinceIdString"))
					.put("cityIdString", i.optString("cityIdString")).put("shopId", i.optString("shopId"))
					.put("isGrab", i.optString("isGrab")).put("userId", i.optString("createPerson"))
					.put("releaseTime", i.optString("createTime").replaceAll("\\D", ""))
					.put("endTime", i.optString("endTime").replaceAll("\\D", ""))); // yyyyMMddHHmmss, as SeekBuyAdapter reads them
		}
		return StubReply.json(new JSONObject().put("code", 0).put("ret", new JSONObject().put("results", results)));
	}

	/**
	 * The shop search's filters (shop_profiles): businessMode (-1: all), ctgId ("0": all; else a category of the
	 * shop), provinceId / cityId (-1: all; the region levels 1 and 2 ShopListActivity sends: one of
	 * the shop's region ids).
	 */
	static boolean matchesShop(StubData data, JSONObject p, JSONObject store) {
		JSONObject f = data.find("shop_profiles", "tbStoreId", store.optString("tbStoreId"));
		if (f == null) {
			f = new JSONObject();
		}
		String mode = p.optString("businessMode", "-1");
		String ctg = p.optString("ctgId");
		return (mode.equals("-1") || mode.equals(f.optString("businessMode")))
				&& (ctg.length() == 0 || ctg.equals("0") || ctg.equals("null") || ctg.equals(store.optString("classifyId"))
						|| contains(f.optJSONArray("ctgIds"), ctg))
				&& inRegion(p.optString("provinceId", "-1"), f) && inRegion(p.optString("cityId", "-1"), f);
	}

	/** sortItem "releaseTime": newest first (sortMode 2) or oldest first. */
	static void sortShops(final StubData data, JSONObject p, List<JSONObject> shops) {
		if (!"releaseTime".equals(p.optString("sortItem"))) {
			return;
		}
		final int sign = p.optInt("sortMode", 2) == 2 ? -1 : 1;
		Collections.sort(shops, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return sign * released(data, a).compareTo(released(data, b));
			}
		});
	}

	private static String released(StubData data, JSONObject store) {
		JSONObject f = data.find("shop_profiles", "tbStoreId", store.optString("tbStoreId"));
		return f == null ? "" : f.optString("releaseTime");
	}

	private static boolean inRegion(String id, JSONObject profile) {
		return id.equals("-1") || id.length() == 0 || contains(profile.optJSONArray("regionIds"), id);
	}

	private static boolean contains(JSONArray list, String value) {
		for (int i = 0; list != null && i < list.length(); i++) {
			if (value.equals(list.optString(i))) {
				return true;
			}
		}
		return false;
	}

	/** A shop's flag in the shop search: "0" (grabbed) when goods of it were grabbed, else "1". */
	static String grabFlag(StubData data, String shopId) {
		for (JSONObject g : data.where("search_products", "shopId", shopId)) {
			if ("0".equals(g.optString("isGrab"))) {
				return "0";
			}
		}
		return "1";
	}

	/** A shop's goods: by shopId, "status" and a part of "title" when sent; grab: the grabbed goods (isGrab "0"). */
	private static StubServer.Endpoint products(final StubData data, final boolean grab) {
		return new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				if (!isShop(data, r.param("shopId"))) {
					return null; // not a shop's page: the member's own lists, favourite shops (Supply/CollectionEndpoints)
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject g : data.where("search_products", "shopId", r.param("shopId"))) {
					if ((!grab || "0".equals(g.optString("isGrab"))) && matches(g, r)) {
						rows.add(g);
					}
				}
				return page(rows, r, PRODUCT_KEYS);
			}
		};
	}

	/** A shop of the shop search (center_enquiry_stores); other ids are left to the next endpoint of the route. */
	private static boolean isShop(StubData data, String storeId) {
		return data.find("center_enquiry_stores", "tbStoreId", storeId) != null;
	}

	/** "status" equal and "title" (any case) a part, each when the request sends it. */
	private static boolean matches(JSONObject row, StubRequest r) throws Exception {
		String status = r.param("status");
		String title = r.param("title").toLowerCase(Locale.ROOT);
		return (status.length() == 0 || status.equals(row.optString("status")))
				&& row.optString("title").toLowerCase(Locale.ROOT).contains(title);
	}

	/** Newest first, page pn of ps: {"code":0,"ret":{"total","datas":[..]}} ("price" kept a number). */
	private static StubReply page(List<JSONObject> rows, StubRequest r, String[] keys) throws Exception {
		rows = new ArrayList<JSONObject>(rows);
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return (b.optString("createTime") + b.optString("publishDate"))
						.compareTo(a.optString("createTime") + a.optString("publishDate"));
			}
		});
		JSONArray datas = new JSONArray();
		for (JSONObject row : StubData.page(rows, Math.max(1, r.param().optInt("pn", 1)), r.param().optInt("ps", 10))) {
			JSONObject out = copy(row, keys);
			if (row.has("price")) {
				out.put("price", row.optDouble("price", 0));
			}
			datas.put(out);
		}
		return ok(new JSONObject().put("total", String.valueOf(rows.size())).put("datas", datas));
	}

	private static JSONObject copy(JSONObject row, String[] keys) throws Exception {
		JSONObject out = new JSONObject();
		for (String k : keys) {
			out.put(k, row.optString(k, ""));
		}
		return out;
	}

	private static StubReply ok(JSONObject ret) throws Exception {
		return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
	}

	private static StubReply fail(String msg) throws Exception {
		return StubReply.encrypted(new JSONObject().put("code", 1).put("msg", msg));
	}
}
