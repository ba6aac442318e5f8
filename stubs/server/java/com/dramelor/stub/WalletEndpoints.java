// Stand-in for the app server's wallet services (accounts, transactions, recharge).
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Endpoints of the wallet (center area): account dynamics and balance, the cash and virtual
 * transaction lists (filtered and paged), the languages of a member's transactions, the currencies
 * for recharge and the recharge payment. Tables: center_accounts (one per member with an account:
 * vc available, af frozen, the dynamic lines), center_account_cash, center_account_virtual,
 * center_account_languages (code -> name), center_account_currencies (rate to the virtual currency),
 * center_account_payments.
 * Recharge is billing: a new payment is recorded unpaid; only a test's own call
 * ({@link #settleNextPayment}) lets the member's next payment be paid, which credits the balance.
 */
public class WalletEndpoints {

	private static final String ACCOUNTS = "center_accounts";
	private static final String CASH = "center_account_cash";
	private static final String VIRTUAL = "center_account_virtual";
	private static final String PAYMENTS = "center_account_payments";

	private WalletEndpoints() {
	}

	/** For tests only: the member's next recharge payment is settled (paid) when it is made. */
	public static void settleNextPayment(StubServer server, String tbMemberId) throws Exception {
		server.data().update(ACCOUNTS, "tbMemberId", tbMemberId, new JSONObject().put("settleNext", "1"));
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;

		// 账户动态: {"tbMemberId"} -> {"code":"000000","ret":{"dpdqxx":{"tranSummary","ts"},"bwxx","ggxx","hjzwxx","jjgjzxx"}};
		// no account: "003063"
		server.on(hosts, "/ws/v1/tranDetailsServiceWs/annualFeeDynamicinfo", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject a = data.find(ACCOUNTS, "tbMemberId", r.param("tbMemberId"));
				if (a == null) {
					return StubReply.encrypted(new JSONObject().put("code", "003063").put("msg", "no account"));
				}
				JSONObject ret = new JSONObject().put("bwxx", a.optString("bwxx")).put("ggxx", a.optString("ggxx"))
						.put("hjzwxx", a.optString("hjzwxx")).put("jjgjzxx", a.optString("jjgjzxx"));
				if (a.has("ts")) {
					ret.put("dpdqxx", new JSONObject().put("tranSummary", a.optString("tranSummary"))
							.put("ts", a.optString("ts")));
				}
				return StubReply.encrypted(new JSONObject().put("code", "000000").put("ret", ret));
			}
		});

		// 余额: {"tbMemberId"} -> {"code":0,"ret":{"vc","af"}}
		server.on(hosts, "/ws/v1/tranDetailsServiceWs/queryVirtualCurrency", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject a = data.find(ACCOUNTS, "tbMemberId", r.param("tbMemberId"));
				if (a == null) {
					return StubReply.encrypted(new JSONObject().put("code", "003063").put("msg", "no account"));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret",
						new JSONObject().put("vc", a.optString("vc", "0")).put("af", a.optString("af", "0"))));
			}
		});

		// 交易明细: {"consumptionType","pn","ps","tbMemberId","lc","oc","od",("tranType","language","createBegin",
		// "createEnd","tranNumber","biddingKeyword")} -> {"code":0,"ret":{"datas":[..]}}, newest first
		server.on(hosts, "/ws/v1/tranDetailsServiceWs/queryPageSandE", transactions(data, CASH));
		server.on(hosts, "/ws/v1/virtualTranDetailsServiceWs/queryPageSandE", transactions(data, VIRTUAL));

		// 交易语言: {"tbMemberId","lc"} -> {"code":0,"ret":{"<code>":"<name>"}} (the languages of the member's records)
		server.on(hosts, "/ws/v1/tranDetailsServiceWs/languageQueryList", languages(data, CASH));
		server.on(hosts, "/ws/v1/virtualTranDetailsServiceWs/languageQueryList", languages(data, VIRTUAL));

		// 充值币种: {"tbMemberId","lc"} -> {"code":0,"ret":[{"currencyCode","currencyName"}]} (names in lc)
		server.on(hosts, "/ws/v1/tranDetailsServiceWs/currencyToLaobi", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				boolean zh = r.param("lc").startsWith("zh");
				JSONArray ret = new JSONArray();
				for (JSONObject c : data.all("center_account_currencies")) {
					ret.put(new JSONObject().put("currencyCode", c.optString("currencyCode"))
							.put("currencyName", c.optString(zh ? "currencyNameZh" : "currencyName")));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		});

		// 充值支付单: POST {"tbMemberId","currencyCode","money","dataSourceId"} ->
		// {"code":"000000","ret":{"paymentNo","status":"unpaid"},"msg"}; paid only after settleNextPayment
		server.on(new String[] { "pay2.tradeportal.example" }, "/pay/ws/v1/cpspServiceWs/insertPaymentInfo",
				new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject a = data.find(ACCOUNTS, "tbMemberId", r.param("tbMemberId"));
				JSONObject c = data.find("center_account_currencies", "currencyCode", r.param("currencyCode"));
				BigDecimal money;
				try {
					money = new BigDecimal(r.param("money"));
				} catch (NumberFormatException e) {
					money = BigDecimal.ZERO;
				}
				if (a == null || c == null || money.signum() <= 0) {
					return StubReply.encrypted(new JSONObject().put("code", "000001").put("msg", "payment refused"));
				}
				boolean paid = "1".equals(a.optString("settleNext"));
				JSONObject p = data.insert(PAYMENTS, "paymentNo", new JSONObject().put("tbMemberId", a.optString("tbMemberId"))
						.put("currencyCode", c.optString("currencyCode")).put("money", money.toPlainString())
						.put("dataSourceId", r.param("dataSourceId")).put("status", paid ? "paid" : "unpaid"));
				if (paid) {
					BigDecimal vc = new BigDecimal(a.optString("vc", "0"))
							.add(money.multiply(new BigDecimal(c.optString("rate", "1"))));
					data.update(ACCOUNTS, "tbMemberId", a.optString("tbMemberId"),
							new JSONObject().put("vc", vc.toPlainString()).put("settleNext", "0"));
				}
				return StubReply.encrypted(new JSONObject().put("code", "000000")
						.put("ret", new JSONObject().put("paymentNo", p.optString("paymentNo")).put("status", p.optString("status")))
						.put("msg", paid ? "paid" : "The payment is waiting to be paid"));
			}
		});
	}

	private static StubServer.Endpoint transactions(final StubData data, final String table) {
		return new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				Date begin = day(r.param("createBegin"));
				Date end = day(r.param("createEnd"));
				String keyword = r.param("biddingKeyword").toLowerCase();
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject t : data.where(table, "tbMemberId", r.param("tbMemberId"))) {
					Date when = day(t.optString("tranTime").split(" ")[0]);
					if ((r.param("tranType").length() == 0 || r.param("tranType").equals(t.optString("tranType")))
							&& (r.param("language").length() == 0 || r.param("language").equals(t.optString("language")))
							&& (r.param("tranNumber").length() == 0 || t.optString("tranNumber").contains(r.param("tranNumber")))
							&& (keyword.length() == 0 || t.optString("keyword").toLowerCase().contains(keyword))
							&& (begin == null || !when.before(begin)) && (end == null || !when.after(end))) {
						rows.add(t);
					}
				}
				Collections.sort(rows, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("tranTime").compareTo(a.optString("tranTime"));
					}
				});
				JSONArray datas = new JSONArray();
				for (JSONObject t : StubData.page(rows, r.param().optInt("pn", 1), r.param().optInt("ps", 20))) {
					datas.put(new JSONObject(t.toString()));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", new JSONObject().put("datas", datas)));
			}
		};
	}

	private static StubServer.Endpoint languages(final StubData data, final String table) {
		return new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject ret = new JSONObject();
				for (JSONObject t : data.where(table, "tbMemberId", r.param("tbMemberId"))) {
					JSONObject l = data.find("center_account_languages", "code", t.optString("language"));
					if (l != null) {
						ret.put(l.optString("code"), l.optString("name"));
					}
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
			}
		};
	}

	/** "2026-11-1" or "2026-11-01" -> that day; "" -> null. */
	private static Date day(String text) throws ParseException {
		return text.length() == 0 ? null : new SimpleDateFormat("yyyy-M-d").parse(text);
	}
}
