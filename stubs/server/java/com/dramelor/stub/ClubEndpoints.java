// Stand-in for the app server's club channel services (boards, clubs, members, posts).
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Endpoints of the club channel (频道-部落): boards, hot posts, a board's clubs or clubs by name, join,
 * quit, the member's clubs, membership, a club's posts or posts by title, the post detail. All POST
 * with a paramPo body and encrypted replies. Tables: channel_club_boards, channel_clubs (STATUS 1 =
 * open, 2 = under audit; MEMBERID = captain), channel_club_members (STATUS 1 = member, 2 = under
 * audit), channel_club_posts (HOT "Y" = a hot post).
 */
class ClubEndpoints {

	/** Clubs a member may belong to (joined or asked for); one more is refused with "005304". */
	static final int JOIN_LIMIT = 5;

	private ClubEndpoints() {
	}

	static void register(StubServer server) {
		final StubData data = server.data();
		String[] hosts = StartEndpoints.APP_HOSTS;
		String base = "/ws/v1/boardServicesWs/";

		// 版块列表: {"":""}; CLBAMOUNT = its open clubs
		server.on(hosts, base + "queryBoardList", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONArray ret = new JSONArray();
				for (JSONObject b : data.all("channel_club_boards")) {
					int clubs = 0;
					for (JSONObject c : data.where("channel_clubs", "BOARDID", b.getString("ID"))) {
						clubs += "1".equals(c.optString("STATUS")) ? 1 : 0;
					}
					ret.put(new JSONObject(b.toString()).put("CLBAMOUNT", String.valueOf(clubs)));
				}
				return ok(ret);
			}
		});

		// 热门帖子: {"":""}; the club's logo comes along
		server.on(hosts, base + "queryHotPostList", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONArray ret = new JSONArray();
				for (JSONObject p : data.where("channel_club_posts", "HOT", "Y")) {
					JSONObject club = data.find("channel_clubs", "ID", p.getString("SUBBOARDID"));
					ret.put(post(p, club, "").put("POSTCONTENT", p.getString("POSTCONTENT"))
							.put("FILEPATH", p.optString("FILEPATH")).put("CLBLOGO", club == null ? "" : club.optString("CLBLOGO")));
				}
				return ok(ret);
			}
		});

		// 社团列表: {"boardId","loginId","Pn","Ps","Status"} or {"clbName","Pn","Ps","Status"}
		server.on(hosts, base + "queryClubList", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String name = r.param("clbName").toLowerCase(Locale.ROOT);
				List<JSONObject> hits = new ArrayList<JSONObject>();
				for (JSONObject c : data.all("channel_clubs")) {
					if (matches(r, "boardId", c.getString("BOARDID")) && matches(r, "Status", c.optString("STATUS"))
							&& c.getString("CLBNAME").toLowerCase(Locale.ROOT).contains(name)) {
						hits.add(c);
					}
				}
				JSONArray ret = new JSONArray();
				for (JSONObject c : StubData.page(hits, r.param().optInt("Pn", 1), r.param().optInt("Ps", 10))) {
					JSONObject board = data.find("channel_club_boards", "ID", c.getString("BOARDID"));
					JSONObject mine = membership(data, c.getString("ID"), r.param("loginId"));
					ret.put(new JSONObject().put("ID", c.getString("ID")).put("BOARDID", c.getString("BOARDID"))
							.put("BOARDNAME", board == null ? "" : board.getString("BOARDNAME"))
							.put("CLBNAME", c.getString("CLBNAME")).put("CLBDESC", c.optString("CLBDESC"))
							.put("CLBLOGO", c.optString("CLBLOGO"))
							.put("POSTAMOUNT", String.valueOf(data.where("channel_club_posts", "SUBBOARDID", c.getString("ID")).size()))
							.put("MEMBERAMOUNT", String.valueOf(members(data, c.getString("ID"))))
							.put("JOINSTATUS", mine == null ? "" : mine.getString("STATUS"))
							.put("MEMBERID", c.getString("MEMBERID")));
				}
				return ok(ret);
			}
		});

		// 加入社团: {"boardId","subBoardId","clbMemberName","memberId","isClbManager","status"}
		server.on(hosts, base + "joinClub", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String member = r.param("memberId");
				JSONObject club = data.find("channel_clubs", "ID", r.param("subBoardId"));
				if (club == null || member.length() == 0 || membership(data, club.getString("ID"), member) != null) {
					return code("005301");
				}
				if (data.where("channel_club_members", "MEMBERID", member).size() >= JOIN_LIMIT) {
					return code("005304");
				}
				data.insert("channel_club_members", "id", new JSONObject().put("SUBBOARDID", club.getString("ID"))
						.put("BOARDID", club.getString("BOARDID")).put("MEMBERID", member)
						.put("CLBMEMBERNAME", r.param("clbMemberName")).put("ISCLBMANAGER", r.param("isClbManager"))
						.put("STATUS", r.param("status"))
						.put("CREATEDDATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date())));
				return code("000000");
			}
		});

		// 退出社团: {"subBoardId","memberId"}; the captain stays
		server.on(hosts, base + "quitClub", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject m = membership(data, r.param("subBoardId"), r.param("memberId"));
				if (m == null || !"N".equals(m.optString("ISCLBMANAGER"))) {
					return code("005302");
				}
				data.delete("channel_club_members", "id", m.getString("id"));
				return StubReply.encrypted(new JSONObject().put("code", 0));
			}
		});

		// 我的社团: {"memberId"}; CLUBSTATUS: the club's status for its manager, else the membership's
		server.on(hosts, base + "queryMyClubList", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONArray ret = new JSONArray();
				for (JSONObject m : data.where("channel_club_members", "MEMBERID", r.param("memberId"))) {
					JSONObject c = data.find("channel_clubs", "ID", m.getString("SUBBOARDID"));
					if (c == null) {
						continue;
					}
					boolean manager = !"N".equals(m.getString("ISCLBMANAGER"));
					ret.put(new JSONObject().put("CLBMEMBERNAME", m.optString("CLBMEMBERNAME"))
							.put("CLUBDESC", c.optString("CLBDESC")).put("CLUBLOGO", c.optString("CLBLOGO"))
							.put("CLUBNAME", c.getString("CLBNAME"))
							.put("CLUBSTATUS", manager ? c.getString("STATUS") : m.getString("STATUS"))
							.put("CREATEDDATE", m.optString("CREATEDDATE")).put("ISCLBMANAGER", m.getString("ISCLBMANAGER"))
							.put("MEMBERID", m.getString("MEMBERID"))
							.put("POSTCOUNT", String.valueOf(data.where("channel_club_posts", "SUBBOARDID", c.getString("ID")).size()))
							.put("STATUS", m.getString("STATUS")).put("SUBBOARDID", c.getString("ID"))
							.put("BOARDID", c.getString("BOARDID")));
				}
				return ok(ret);
			}
		});

		// 是否社员: {"subBoardId","memberId"}; ret null when not
		server.on(hosts, base + "queryIsClubMember", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject m = membership(data, r.param("subBoardId"), r.param("memberId"));
				return ok(m == null ? JSONObject.NULL : new JSONObject().put("ISCLBMANAGER", m.getString("ISCLBMANAGER"))
						.put("STATUS", m.getString("STATUS")));
			}
		});

		// 帖子列表: {"subBoardId","loginId","Pn","Ps","Status"} or by title {"postTitle","Pn","Ps","Status"}, newest first
		server.on(hosts, base + "queryClbPostList", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				String title = r.param("postTitle").toLowerCase(Locale.ROOT);
				List<JSONObject> hits = new ArrayList<JSONObject>();
				for (JSONObject p : data.all("channel_club_posts")) {
					if (matches(r, "subBoardId", p.getString("SUBBOARDID")) && matches(r, "Status", p.optString("STATUS"))
							&& p.getString("POSTTITLE").toLowerCase(Locale.ROOT).contains(title)) {
						hits.add(p);
					}
				}
				java.util.Collections.sort(hits, new java.util.Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optString("CREATEDDATE").compareTo(a.optString("CREATEDDATE"));
					}
				});
				JSONArray ret = new JSONArray();
				for (JSONObject p : StubData.page(hits, r.param().optInt("Pn", 1), r.param().optInt("Ps", 10))) {
					JSONObject club = data.find("channel_clubs", "ID", p.getString("SUBBOARDID"));
					JSONObject mine = membership(data, p.getString("SUBBOARDID"), r.param("loginId"));
					ret.put(post(p, club, mine == null ? "" : mine.getString("STATUS")));
				}
				return ok(ret);
			}
		});

		// 帖子详情: {"id"}; each read counts a view
		server.on(hosts, base + "queryClbPostDetail", new StubServer.Endpoint() {
			@Override
			public StubReply handle(StubRequest r) throws Exception {
				JSONObject p = data.find("channel_club_posts", "ID", r.param("id"));
				if (p == null) {
					return code("005300");
				}
				data.update("channel_club_posts", "ID", p.getString("ID"),
						new JSONObject().put("VIEWAMOUNT", String.valueOf(p.optInt("VIEWAMOUNT", 0) + 1)));
				JSONObject ret = new JSONObject();
				for (String k : new String[] { "POSTTITLE", "POSTUSERNAME", "CREATEDDATE", "VIEWAMOUNT", "REPLYAMOUNT",
						"FILEPATH", "POSTCONTENT" }) {
					ret.put(k, p.optString(k));
				}
				return ok(ret);
			}
		});
	}

	/** A post row of the lists; JOINSTATUS is the login's membership of the post's club. */
	private static JSONObject post(JSONObject p, JSONObject club, String joinStatus) throws Exception {
		JSONObject row = new JSONObject();
		for (String k : new String[] { "ID", "SUBBOARDID", "POSTTITLE", "POSTUSERNAME", "CREATEDDATE", "REPLYAMOUNT",
				"VIEWAMOUNT" }) {
			row.put(k, p.optString(k));
		}
		return row.put("BOARDID", club == null ? "" : club.getString("BOARDID"))
				.put("CLBNAME", club == null ? "" : club.getString("CLBNAME")).put("JOINSTATUS", joinStatus);
	}

	/** A key the request sends non-empty must equal the value. */
	private static boolean matches(StubRequest r, String key, String value) throws Exception {
		String want = r.param(key);
		return want.length() == 0 || want.equals(value);
	}

	private static JSONObject membership(StubData data, String club, String member) {
		for (JSONObject m : data.where("channel_club_members", "SUBBOARDID", club)) {
			if (m.optString("MEMBERID").equals(member)) {
				return m;
			}
		}
		return null;
	}

	private static int members(StubData data, String club) {
		int n = 0;
		for (JSONObject m : data.where("channel_club_members", "SUBBOARDID", club)) {
			n += "1".equals(m.optString("STATUS")) ? 1 : 0;
		}
		return n;
	}

	private static StubReply ok(Object ret) throws Exception {
		return StubReply.encrypted(new JSONObject().put("code", 0).put("ret", ret));
	}

	private static StubReply code(String code) throws Exception {
		return StubReply.encrypted(new JSONObject().put("code", code));
	}
}
