// Stand-in for the app server's inner mail services.
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Endpoints of the inner mail (center area): per-box counts, the inbox / sent / draft /
 * garbage lists and details, deletes, quick reply, send, drafts, and the system messages.
 * Tables: center_mails (one row per mail, both sides: the receiver's status 0 read / 1 unread /
 * 2 replied, isGarbage and receiveDeleted; the sender's status2 and sendDeleted), center_mail_drafts,
 * center_mail_system (per member, status 0 unread / 1 read), and members for names and mail addresses.
 * Lists are newest first, filtered by member and language (dataSourceId), paged by pn/ps.
 */
class MailEndpoints {

	private static final String MAILS = "center_mails";
	private static final String DRAFTS = "center_mail_drafts";
	private static final String SYSTEM = "center_mail_system";

	private MailEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;

		// 各信箱数量: {"userId","dataSourceId","groupId","registerTime"} ->
		// {"code":"000000","ret":[{"languageType","receiveCount"(unread),"draftCount","garbageCount","sysCount"(unread)}]}
		server.on(hosts, "/ws/v1/receiveMessageServiceWs/queryCounts", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String me = r.param("userId");
				Set<String> languages = new LinkedHashSet<String>();
				List<JSONObject> received = data.where(MAILS, "receiveId", me);
				List<JSONObject> drafts = data.where(DRAFTS, "sendUserId", me);
				List<JSONObject> system = data.where(SYSTEM, "userId", me);
				for (List<JSONObject> rows : Arrays.asList(received, drafts, system)) {
					for (JSONObject row : rows) {
						languages.add(row.optString("dataSourceId"));
					}
				}
				JSONArray ret = new JSONArray();
				for (String lang : languages) {
					int unread = 0;
					int garbage = 0;
					for (JSONObject m : only(received, "dataSourceId", lang)) {
						if (inInbox(m) && "1".equals(m.optString("status"))) {
							unread++;
						} else if (inGarbage(m)) {
							garbage++;
						}
					}
					int sysUnread = only(only(system, "dataSourceId", lang), "status", "0").size();
					ret.put(new JSONObject().put("languageType", lang)
							.put("receiveCount", String.valueOf(unread))
							.put("draftCount", String.valueOf(only(drafts, "dataSourceId", lang).size()))
							.put("garbageCount", String.valueOf(garbage))
							.put("sysCount", String.valueOf(sysUnread)));
				}
				return StubReply.encrypted(new JSONObject().put("code", "000000")
						.put("ret", ret.length() == 0 ? (Object) "" : ret));
			}
		});

		// 收件箱: {"pn","ps","receiveId",("sendUserId")|("status"),"dataSourceId"} -> {"code":0,"ret":{"datas":[..]}}
		server.on(hosts, "/ws/v1/receiveMessageServiceWs/queryPageReceive", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject m : mine(data, "receiveId", r)) {
					if (inInbox(m) && (r.param("sendUserId").length() == 0
							|| r.param("sendUserId").equals(m.optString("sendUserId")))
							&& (r.param("status").length() == 0 || r.param("status").equals(m.optString("status")))) {
						rows.add(m);
					}
				}
				return StubReply.encrypted(listReply(0, receivedRows(data, page(rows, r), "createTime1")));
			}
		});

		// 垃圾箱: {"pn","ps","dataSourceId","receiveId"} -> the inbox's shape
		server.on(hosts, "/ws/v1/garbageServiceWs/queryPageGarbage", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject m : mine(data, "receiveId", r)) {
					if (inGarbage(m)) {
						rows.add(m);
					}
				}
				return StubReply.encrypted(listReply(0, receivedRows(data, page(rows, r), "createTime1")));
			}
		});

		// 发件箱: {"pn","ps","sendUserId","dataSourceId"} -> {"code":"000000","ret":{"datas":[{..,"colourSign","status2"}]}}
		// sendName of a sent mail names the other party (the receiver), as the list shows it.
		server.on(hosts, "/ws/v1/sendMessageServiceWs/queryPageSend", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject m : mine(data, "sendUserId", r)) {
					if (!"1".equals(m.optString("sendDeleted"))) {
						rows.add(m);
					}
				}
				JSONArray datas = new JSONArray();
				for (JSONObject m : page(rows, r)) {
					datas.put(new JSONObject().put("id", m.optString("id"))
							.put("sendName", memberName(data, m.optString("receiveId")))
							.put("title", m.optString("title")).put("colourSign", m.optString("colourSign", "0"))
							.put("status2", m.optString("status2", "0")).put("createTime", m.optString("createTime"))
							.put("isGarbage", "0"));
				}
				return StubReply.encrypted(listReply("000000", datas));
			}
		});

		// 草稿箱: {"pn","ps","sendUserId","dataSourceId"} -> {"code":0,"ret":{"datas":[{..,"createTime"}]}}
		server.on(hosts, "/ws/v1/draftServiceWs/queryPageDraft", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> rows = newestFirst(only(data.where(DRAFTS, "sendUserId", r.param("sendUserId")),
						"dataSourceId", r.param("dataSourceId")));
				JSONArray datas = new JSONArray();
				for (JSONObject d : page(rows, r)) {
					datas.put(new JSONObject().put("id", d.optString("id"))
							.put("sendName", memberName(data, d.optString("receiveId")))
							.put("title", d.optString("title")).put("status", "-1")
							.put("createTime", d.optString("createTime")).put("isGarbage", "0"));
				}
				return StubReply.encrypted(listReply(0, datas));
			}
		});

		// 详情: 收件 {"messageId","receiveId"} (opening marks it read), 垃圾箱 {"messageId","receiveId"},
		// 发件 {"id","sendUserId"}, 草稿 {"id","sendUserId"} -> {"code":0,"ret":{mail}}
		server.on(hosts, "/ws/v1/receiveMessageServiceWs/getReceiveById", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject m = own(data, MAILS, r.param("messageId"), "receiveId", r.param("receiveId"));
				if (m == null || !inInbox(m)) {
					return StubReply.encrypted(notFound());
				}
				if ("1".equals(m.optString("status"))) {
					data.update(MAILS, "id", m.optString("id"), new JSONObject().put("status", "0"));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", detail(data, m)));
			}
		});
		server.on(hosts, "/ws/v1/garbageServiceWs/getGarbageById", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject m = own(data, MAILS, r.param("messageId"), "receiveId", r.param("receiveId"));
				return StubReply.encrypted(m == null || !inGarbage(m) ? notFound()
						: new JSONObject().put("code", 0).put("ret", detail(data, m)));
			}
		});
		server.on(hosts, "/ws/v1/sendMessageServiceWs/getSendById", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject m = own(data, MAILS, r.param("id"), "sendUserId", r.param("sendUserId"));
				return StubReply.encrypted(m == null || "1".equals(m.optString("sendDeleted")) ? notFound()
						: new JSONObject().put("code", 0).put("ret", detail(data, m)));
			}
		});
		server.on(hosts, "/ws/v1/draftServiceWs/getDraftById", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject d = own(data, DRAFTS, r.param("id"), "sendUserId", r.param("sendUserId"));
				return StubReply.encrypted(d == null ? notFound()
						: new JSONObject().put("code", 0).put("ret", detail(data, d)));
			}
		});

		// 删除: {"dataSourceId","sendUserId"|"receiveId","ids":[..]} -> {"code":0}; the inbox moves to
		// the garbage box, the garbage box and the sent box drop the member's side, drafts are removed.
		server.on(hosts, "/ws/v1/receiveMessageServiceWs/deleteById", new Delete(data, MAILS, "receiveId", "isGarbage"));
		server.on(hosts, "/ws/v1/garbageServiceWs/delGarbage", new Delete(data, MAILS, "receiveId", "receiveDeleted"));
		server.on(hosts, "/ws/v1/sendMessageServiceWs/deleteById", new Delete(data, MAILS, "sendUserId", "sendDeleted"));
		server.on(hosts, "/ws/v1/draftServiceWs/delDraft", new Delete(data, DRAFTS, "sendUserId", null));

		// 快捷回复: {"dataSourceId","sendUserId","sendMail","sendName","receiveId","receiveMail","receiveName",
		// "title","content","recReplyId"} -> {"code":0}; the replied mail gets status 2
		server.on(hosts, "/ws/v1/sendMessageServiceWs/addReply", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				if (!send(data, r)) {
					return StubReply.encrypted(refused());
				}
				JSONObject replied = own(data, MAILS, r.param("recReplyId"), "receiveId", r.param("sendUserId"));
				if (replied != null) {
					data.update(MAILS, "id", replied.optString("id"), new JSONObject().put("status", "2"));
				}
				return StubReply.encrypted(new JSONObject().put("code", 0));
			}
		});

		// 发信: {"dataSourceId","sendUserId","receiveId","title","content"} -> {"code":0}
		server.on(hosts, "/ws/v1/sendMessageServiceWs/insert", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				return StubReply.encrypted(send(data, r) ? new JSONObject().put("code", 0) : refused());
			}
		});

		// 存草稿: {"dataSourceId","sendUserId","receiveId","title","recReplyId","content"} -> {"code":0};
		// recReplyId naming a draft of the member updates that draft, otherwise a new draft is kept.
		server.on(hosts, "/ws/v1/draftServiceWs/addDraft", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String me = r.param("sendUserId");
				if (data.find("members", "tbMemberId", me) == null || r.param("title").length() == 0) {
					return StubReply.encrypted(refused());
				}
				JSONObject draft = new JSONObject().put("dataSourceId", r.param("dataSourceId"))
						.put("sendUserId", me).put("receiveId", r.param("receiveId"))
						.put("title", r.param("title")).put("content", r.param("content"))
						.put("createTime", now()).put("recReplyId", r.param("recReplyId"));
				JSONObject old = own(data, DRAFTS, r.param("recReplyId"), "sendUserId", me);
				if (old != null) {
					draft.put("recReplyId", old.optString("recReplyId"));
					data.update(DRAFTS, "id", old.optString("id"), draft);
				} else {
					data.insert(DRAFTS, "id", draft);
				}
				return StubReply.encrypted(new JSONObject().put("code", 0));
			}
		});

		// 系统消息: {"pn","ps","userId","groupId","registerTime","dataSourceId"} ->
		// {"code":"000000","ret":{"datas":[{"id","title","createTime","content","status"}]}}
		server.on(hosts, "/ws/v1/sendMessageServiceWs/queryPageSystem", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				List<JSONObject> rows = newestFirst(only(data.where(SYSTEM, "userId", r.param("userId")),
						"dataSourceId", r.param("dataSourceId")));
				JSONArray datas = new JSONArray();
				for (JSONObject s : page(rows, r)) {
					datas.put(new JSONObject().put("id", s.optString("id")).put("title", s.optString("title"))
							.put("createTime", s.optString("createTime")).put("content", s.optString("content"))
							.put("status", s.optString("status", "0")));
				}
				return StubReply.encrypted(listReply("000000", datas));
			}
		});

		// 系统消息已读: {"id","userId","groupId","dataSourceId"} -> {"code":0} (the app ignores the reply)
		server.on(hosts, "/ws/v1/sendMessageServiceWs/getSystemById", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject s = own(data, SYSTEM, r.param("id"), "userId", r.param("userId"));
				if (s == null) {
					return StubReply.encrypted(notFound());
				}
				data.update(SYSTEM, "id", s.optString("id"), new JSONObject().put("status", "1"));
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", s));
			}
		});

		// 删除系统消息: {"dataSourceId","userId":<int>,"groupId","ids":[..]} -> {"code":0,"ret":<deleted>}
		server.on(hosts, "/ws/v1/sendMessageServiceWs/deleteSystemById", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONArray ids = r.param().optJSONArray("ids");
				int n = 0;
				for (int i = 0; ids != null && i < ids.length(); i++) {
					if (own(data, SYSTEM, ids.optString(i), "userId", r.param("userId")) != null) {
						data.delete(SYSTEM, "id", ids.optString(i));
						n++;
					}
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", n));
			}
		});

		// 一键已读: {"userId","groupId","dataSourceId"} -> {"code":0,"ret":<marked read>}
		server.on(hosts, "/ws/v1/sendMessageServiceWs/oneKeyRead", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				int n = 0;
				for (JSONObject s : only(data.where(SYSTEM, "userId", r.param("userId")), "dataSourceId",
						r.param("dataSourceId"))) {
					if (!"1".equals(s.optString("status"))) {
						data.update(SYSTEM, "id", s.optString("id"), new JSONObject().put("status", "1"));
						n++;
					}
				}
				return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", n));
			}
		});
	}

	/** One of the four mail deletes: marks the member's side (or removes a draft). */
	private static class Delete implements StubServer.Endpoint {
		private final StubData data;
		private final String table;
		private final String ownerKey;
		private final String flag;

		Delete(StubData data, String table, String ownerKey, String flag) {
			this.data = data;
			this.table = table;
			this.ownerKey = ownerKey;
			this.flag = flag;
		}

		@Override
		public StubReply handle(StubRequest r) throws Exception {
			JSONArray ids = r.param().optJSONArray("ids");
			int n = 0;
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject row = own(data, table, ids.optString(i), ownerKey, r.param(ownerKey));
				if (row == null) {
					continue;
				}
				if (flag == null) {
					data.delete(table, "id", row.optString("id"));
				} else {
					data.update(table, "id", row.optString("id"), new JSONObject().put(flag, "1"));
				}
				n++;
			}
			return StubReply.encrypted(n > 0 ? new JSONObject().put("code", 0) : notFound());
		}
	}

	/** A new mail from sendUserId to receiveId (both members); false when refused. */
	private static boolean send(StubData data, StubRequest r) throws Exception {
		String from = r.param("sendUserId");
		String to = r.param("receiveId");
		if (data.find("members", "tbMemberId", from) == null || data.find("members", "tbMemberId", to) == null
				|| r.param("title").length() == 0) {
			return false;
		}
		data.insert(MAILS, "id", new JSONObject().put("dataSourceId", r.param("dataSourceId"))
				.put("sendUserId", from).put("receiveId", to).put("title", r.param("title"))
				.put("content", r.param("content")).put("createTime", now()).put("status", "1")
				.put("status2", "0").put("colourSign1", "0").put("colourSign", "0").put("isGarbage", "0")
				.put("receiveDeleted", "0").put("sendDeleted", "0"));
		return true;
	}

	private static boolean inInbox(JSONObject m) {
		return "0".equals(m.optString("isGarbage")) && !"1".equals(m.optString("receiveDeleted"));
	}

	private static boolean inGarbage(JSONObject m) {
		return "1".equals(m.optString("isGarbage")) && !"1".equals(m.optString("receiveDeleted"));
	}

	/** The member's mails (owner key from the request) in the language asked for, newest first. */
	private static List<JSONObject> mine(StubData data, String ownerKey, StubRequest r) throws Exception {
		return newestFirst(only(data.where(MAILS, ownerKey, r.param(ownerKey)), "dataSourceId",
				r.param("dataSourceId")));
	}

	/** The row id of table if its ownerKey is owner, else null. */
	private static JSONObject own(StubData data, String table, String id, String ownerKey, String owner) {
		JSONObject row = id.length() == 0 ? null : data.find(table, "id", id);
		return row != null && row.optString(ownerKey).equals(owner) ? row : null;
	}

	private static List<JSONObject> only(List<JSONObject> rows, String key, String value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.optString(key).equals(value)) {
				list.add(row);
			}
		}
		return list;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("createTime").compareTo(a.optString("createTime"));
			}
		});
		return rows;
	}

	private static List<JSONObject> page(List<JSONObject> rows, StubRequest r) throws Exception {
		return StubData.page(rows, r.param().optInt("pn", 1), r.param().optInt("ps", 10));
	}

	/** Inbox / garbage rows: sendName, colourSign1, status and the time under timeKey. */
	private static JSONArray receivedRows(StubData data, List<JSONObject> rows, String timeKey) throws Exception {
		JSONArray datas = new JSONArray();
		for (JSONObject m : rows) {
			datas.put(new JSONObject().put("id", m.optString("id"))
					.put("sendName", memberName(data, m.optString("sendUserId")))
					.put("title", m.optString("title")).put("colourSign1", m.optString("colourSign1", "0"))
					.put("status", m.optString("status")).put(timeKey, m.optString("createTime"))
					.put("isGarbage", m.optString("isGarbage")));
		}
		return datas;
	}

	private static JSONObject listReply(Object code, JSONArray datas) throws Exception {
		return new JSONObject().put("code", code).put("ret", new JSONObject().put("datas", datas));
	}

	/** A mail or draft with both parties' names and addresses from the members table. */
	private static JSONObject detail(StubData data, JSONObject m) throws Exception {
		JSONObject from = data.find("members", "tbMemberId", m.optString("sendUserId"));
		JSONObject to = data.find("members", "tbMemberId", m.optString("receiveId"));
		return new JSONObject().put("id", m.optString("id")).put("title", m.optString("title"))
				.put("content", m.optString("content")).put("createTime", m.optString("createTime"))
				.put("sendUserId", m.optString("sendUserId"))
				.put("sendName", from == null ? "" : from.optString("memberName"))
				.put("sendMail", from == null ? "" : from.optString("email"))
				.put("receiveId", m.optString("receiveId"))
				.put("receiveName", to == null ? "" : to.optString("memberName"))
				.put("receiveMail", to == null ? "" : to.optString("email"));
	}

	private static String memberName(StubData data, String memberId) {
		JSONObject m = data.find("members", "tbMemberId", memberId);
		return m == null ? "" : m.optString("memberName");
	}

	private static JSONObject notFound() throws Exception {
		return new JSONObject().put("code", 1).put("msg", "no such mail");
	}

	private static JSONObject refused() throws Exception {
		return new JSONObject().put("code", 2).put("msg", "unknown member or empty title");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
