/*
 * Exercises the club screens one at a time, each built from the intent its caller would send,
 * against the stub server whose seeded tables supply boards, clubs, memberships and posts. Tests
 * log in the buyer or the seller through LoginSupport where a screen needs a member. They poll
 * with waitUntil until asynchronous replies fill a list, change a menu or show a toast. Then they
 * check the next started intent or the stub's last logged request of a given name. The static
 * LocaleManager.user is cleared after every test, so a login never carries into the next one.
 */
package com.dramelor.channel;

import static com.dramelor.LoginSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.section.channel.activity.ChannelClubBaseActivity;
import com.dramelor.section.channel.activity.ChannelClubDiscoveryClubActivity;
import com.dramelor.section.channel.activity.ChannelClubMyClubActivity;
import com.dramelor.section.channel.activity.ChannelClubPostDetailActivity;
import com.dramelor.section.channel.activity.ChannelClubPostListActivity;
import com.dramelor.section.channel.activity.ChannelClubSearchActivity;
import com.dramelor.section.channel.activity.ChannelClubSearchResultClubListActivity;
import com.dramelor.section.channel.activity.ChannelClubSearchResultPostsListActivity;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.stub.StubServerRule;
import com.dramelor.view.vo.ChannelInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The club channel (home channel "08"), started with the intents its callers send.
 * Seeded (stubs/server/data/channel_club*.json): board 1 "Textiles" with open clubs 11 (captain: the
 * seller), 12, 13 and club 14 under audit; the seller joined 12 and asked for 13; posts 101, 102 in
 * club 11, hot posts 101 and 103.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubTest {

	/**
	 * server.get() exposes the stub's request log and tables, and server.data() its tables; tests
	 * read requests back by name and also edit the seeded rows mid-test.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@After
	public void tearDown() {
		// Clearing the shared user after each test means the next test starts with no one logged
		// in, whatever this one did.
		LocaleManager.user = null;
	}

	/** The channel home (HomeContentFragment's "08" intent): hot posts -> detail; boards -> a board's clubs. */
	@Test
	public void channelHomeShowsHotPostsAndBoards() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelClubBaseActivity.class);
		intent.putExtra("channel", new ChannelInfo("08", "Clubs"));
		Activity home = Robolectric.buildActivity(ChannelClubBaseActivity.class, intent).setup().get();
		ListView hot = (ListView) home.findViewById(R.id.channel_club_hot_spot_lv);
		// The hot posts arrive asynchronously, so the list is polled until its adapter holds
		// exactly the two seeded hot posts.
		waitForRows(hot, 2);
		assertTrue(texts(row(hot, 0)).contains("Cotton prices this winter"));
		// click taps row 0 and returns the intent it started; post 101 is the first of the two hot
		// posts.
		assertEquals("101", click(home, hot, 0, ChannelClubPostDetailActivity.class).getStringExtra("id"));

		((TabLayout) home.findViewById(R.id.channel_club_tabs)).getTabAt(1).select();
		// Selecting tab 1 posts its work to the main looper; idling runs it so the discovery list
		// exists before it is polled.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView boards = (ListView) home.findViewById(R.id.channel_club_discovery_lv);
		waitForRows(boards, 2);
		assertTrue(texts(row(boards, 1)).contains("Machinery"));
		// The board is handed on as its id plus its name under BOARDNAME, the same two extras
		// board() sends when it builds this screen.
		Intent clubs = click(home, boards, 0, ChannelClubDiscoveryClubActivity.class);
		assertEquals("1", clubs.getStringExtra("id"));
		assertEquals("Textiles", clubs.getStringExtra("BOARDNAME"));
	}

	/** A board's open clubs; a guest's join goes to login; the buyer joins (then under audit); a club opens its posts. */
	@Test
	public void boardClubsJoin() throws Exception {
		Activity guest = board();
		ListView list = (ListView) guest.findViewById(R.id.discovery_club_lv);
		waitForRows(list, 3); // club 14 is under audit
		// The join action sits on the row's status image, not the row; as a guest the tap only
		// starts LoginActivity.
		row(list, 0).findViewById(R.id.dis_club_item_status_img).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		// A fresh board screen is built after logging in, since the first one was created while no
		// one was logged in.
		LoginSupport.logInBuyer();
		final Activity a = board();
		final ListView clubs = (ListView) a.findViewById(R.id.discovery_club_lv);
		waitForRows(clubs, 3);
		row(clubs, 0).findViewById(R.id.dis_club_item_status_img).performClick();
		// The join reply is asynchronous: the success toast comes first, then the list reloads
		// with club 11 now marked under audit, so both waits are needed in this order.
		waitUntil("the join toast", toast(a.getString(R.string.join_success)));
		waitUntil("the reload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return clubs.getAdapter().getCount() == 3
						&& texts(row(clubs, 0)).contains(a.getString(R.string.audit));
			}
		});
		// The logged request shows the join was made for the buyer, whose memberId is 10001.
		assertEquals("10001", server.get().lastRequest("joinClub").param("memberId"));
		Intent posts = click(a, clubs, 0, ChannelClubPostListActivity.class);
		assertEquals("11", posts.getStringExtra("subBoardId"));
		assertEquals("Cotton traders", posts.getStringExtra("clubTitle"));
	}

	/** Club rules: the captain can't quit; quitting a joined club asks first; the join limit's toast. */
	@Test
	public void boardClubsQuitAndLimit() throws Exception {
		LoginSupport.logInSeller();
		final Activity a = board();
		final ListView clubs = (ListView) a.findViewById(R.id.discovery_club_lv);
		waitForRows(clubs, 3);
		row(clubs, 0).findViewById(R.id.dis_club_item_status_img).performClick(); // her own club 11
		// Tapping the captain's own club only shows a toast; the null quitClub request proves no
		// quit was sent.
		assertEquals(a.getString(R.string.not_exit_mine), ShadowToast.getTextOfLatestToast());
		assertNull(server.get().lastRequest("quitClub"));
		// Club 12 is one the seller joined, so its status tap opens an AlertDialog first; pressing
		// its positive button confirms the quit.
		row(clubs, 1).findViewById(R.id.dis_club_item_status_img).performClick(); // club 12
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The quit counts as done only when the request was logged and the seller, 10002, has
		// exactly three membership rows left in the stub table.
		waitUntil("the quit", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.get().lastRequest("quitClub") != null && server.data()
						.where("channel_club_members", "MEMBERID", "10002").size() == 3;
			}
		});

		// Two more memberships with STATUS 1 are added for the seller, raising her row count from
		// three to five, so that rejoining club 12 is expected to hit the join limit.
		server.data().insert("channel_club_members", "id", new org.json.JSONObject().put("SUBBOARDID", "21")
				.put("MEMBERID", "10002").put("ISCLBMANAGER", "N").put("STATUS", "1"));
		server.data().insert("channel_club_members", "id", new org.json.JSONObject().put("SUBBOARDID", "99")
				.put("MEMBERID", "10002").put("ISCLBMANAGER", "N").put("STATUS", "1"));
		// The list reloads after the quit; club 12 counts as joinable once its status image was
		// created from the join drawable, which the shadow records by resource id.
		waitUntil("club 12 to be joinable", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				android.widget.ImageView status = (android.widget.ImageView) row(clubs, 1)
						.findViewById(R.id.dis_club_item_status_img);
				return clubs.getAdapter().getCount() == 3
						&& shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.channel_club_btn_join;
			}
		});
		row(clubs, 1).findViewById(R.id.dis_club_item_status_img).performClick();
		// With five membership rows already held, the join is refused and only the limit toast
		// appears.
		waitUntil("the limit toast", toast(a.getString(R.string.join_club_upper_limit_msg)));
	}

	/** "mine" from a board (login first): managed clubs in the header, joined ones in the list. */
	@Test
	public void myClubs() throws Exception {
		Activity board = board();
		// The "mine" menu item needs a member; as a guest it starts LoginActivity instead.
		shadowOf(board).clickMenuItem(R.id.channel_discovery_club_mine);
		assertEquals(LoginActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		LoginSupport.logInSeller();
		// The same board screen is reused after login; the second click starts a screen whose
		// intent is then used to build ChannelClubMyClubActivity.
		shadowOf(board).clickMenuItem(R.id.channel_discovery_club_mine);
		Intent mine = shadowOf(board).getNextStartedActivity();
		final Activity a = Robolectric.buildActivity(ChannelClubMyClubActivity.class, mine).setup().get();
		final ListView joined = (ListView) a.findViewById(R.id.my_join_club_lv);
		waitUntil("my clubs", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return joined.getAdapter() != null && joined.getAdapter().getCount() == 3; // header + 12, 13
			}
		});
		// Position 0 is the header holding the managed clubs, so joined clubs start at 1: club 12
		// there, and club 13, only asked for, at 2 with the audit label in brackets.
		View header = row(joined, 0);
		assertTrue(texts(header).contains("Cotton traders"));
		assertTrue(texts(header).contains("Wool club"));
		assertTrue(texts(row(joined, 2)).contains("(" + a.getString(R.string.audit) + ")"));
		Intent posts = click(a, joined, 1, ChannelClubPostListActivity.class);
		assertEquals("12", posts.getStringExtra("subBoardId"));
		// The request's memberId shows the list was fetched for the seller, 10002.
		assertEquals("10002", server.get().lastRequest("queryMyClubList").param("memberId"));
	}

	/** A club's posts (newest first); the menu for a guest, the buyer joins (under audit); a post -> detail. */
	@Test
	public void clubPosts() throws Exception {
		// The extras mirror what a board list sends when a club is tapped, subBoardId and
		// clubTitle, plus the board's BOARDID.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelClubPostListActivity.class)
				.putExtra("subBoardId", "11").putExtra("clubTitle", "Cotton traders").putExtra("BOARDID", "1");
		LoginSupport.logInBuyer();
		final Activity a = Robolectric.buildActivity(ChannelClubPostListActivity.class, intent).setup().get();
		ListView posts = (ListView) a.findViewById(R.id.post_list_lv);
		waitForRows(posts, 2);
		assertTrue(texts(row(posts, 0)).contains("Who ships yarn to Leeds?"));
		// menuItem re-runs onPrepareOptionsMenu, so the visibility read here reflects the current
		// join state, not the state at creation.
		assertTrue(menuItem(a, R.id.post_list_join).isVisible());
		shadowOf(a).clickMenuItem(R.id.post_list_join);
		// After the buyer's join, the menu must swap the join item for the under-audit item; both
		// halves are checked so a menu showing both items fails.
		waitUntil("under audit", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return menuItem(a, R.id.post_list_join_audit).isVisible() && !menuItem(a, R.id.post_list_join).isVisible();
			}
		});
		// Posts come newest first, so post 101 is the second row here.
		Intent detail = click(a, posts, 1, ChannelClubPostDetailActivity.class);
		assertEquals("101", detail.getStringExtra("id"));
	}

	/** A post's detail. */
	@Test
	public void postDetail() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelClubPostDetailActivity.class).putExtra("id", "103");
		final Activity a = Robolectric.buildActivity(ChannelClubPostDetailActivity.class, intent).setup().get();
		final TextView title = (TextView) a.findViewById(R.id.club_post_detail_title_tv);
		waitUntil("the detail", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Silk grades explained".equals(title.getText().toString());
			}
		});
		assertEquals("Tom Locke", text(a, R.id.club_post_detail_username_tv));
		assertEquals("2026-10-02", text(a, R.id.club_post_detail_date_tv));
		assertEquals("96", text(a, R.id.club_post_detail_view_amount_tv));
		assertEquals("7", text(a, R.id.club_post_detail_reply_amount_tv));
		// The body is loaded into a WebView as HTML; the shadow keeps the data of the last
		// loadDataWithBaseURL call, so markup such as the italic tag can be checked.
		String html = shadowOf((WebView) a.findViewById(R.id.club_post_detail_content_tv)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<i>best</i>"));
	}

	/** Search clubs (empty refused, history), the club results -> posts; posts by title -> detail. */
	@Test
	public void search() throws Exception {
		Activity a = Robolectric.buildActivity(ChannelClubSearchActivity.class, new Intent()).setup().get();
		// With the keyword field empty, the search menu item starts nothing.
		shadowOf(a).clickMenuItem(R.id.search_toolbar_right);
		assertNull(shadowOf(a).getNextStartedActivity());
		((EditText) a.findViewById(R.id.club_search_ContentET)).setText("silk ");
		shadowOf(a).clickMenuItem(R.id.search_toolbar_right);
		Intent clubs = shadowOf(a).getNextStartedActivity();
		assertEquals(ChannelClubSearchResultClubListActivity.class.getName(), clubs.getComponent().getClassName());
		assertEquals("silk", clubs.getStringExtra("keyword"));
		// A second search screen shows the keyword in its history, so the history outlives the
		// first activity.
		Activity again = Robolectric.buildActivity(ChannelClubSearchActivity.class, new Intent()).setup().get();
		ListView history = (ListView) again.findViewById(R.id.club_search_HistoryLV);
		assertTrue(texts(row(history, 0)).contains("silk"));

		// The results screen is built from the very intent the search started.
		Activity found = Robolectric.buildActivity(ChannelClubSearchResultClubListActivity.class, clubs).setup().get();
		ListView clubList = (ListView) found.findViewById(R.id.search_club_lv);
		waitForRows(clubList, 1);
		assertEquals("12", click(found, clubList, 0, ChannelClubPostListActivity.class).getStringExtra("subBoardId"));

		Intent postsIntent = new Intent(RuntimeEnvironment.getApplication(), ChannelClubSearchResultPostsListActivity.class)
				.putExtra("keyword", "yarn");
		Activity posts = Robolectric.buildActivity(ChannelClubSearchResultPostsListActivity.class, postsIntent).setup().get();
		ListView postList = (ListView) posts.findViewById(R.id.search_club_lv);
		waitForRows(postList, 1);
		// The post search sends the keyword to queryClbPostList as postTitle.
		assertEquals("yarn", server.get().lastRequest("queryClbPostList").param("postTitle"));
		assertEquals("102", click(posts, postList, 0, ChannelClubPostDetailActivity.class).getStringExtra("id"));
	}

	/**
	 * Each call builds a new board screen for board 1, so it picks up whoever is logged in at that
	 * moment.
	 */
	private static Activity board() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelClubDiscoveryClubActivity.class)
				.putExtra("id", "1").putExtra("BOARDNAME", "Textiles");
		return Robolectric.buildActivity(ChannelClubDiscoveryClubActivity.class, intent).setup().get();
	}

	/**
	 * Runs onPrepareOptionsMenu on the shadow's inflated menu before the lookup, so the activity's
	 * show and hide rules are applied to the item returned.
	 */
	private static MenuItem menuItem(Activity a, int id) {
		Menu menu = shadowOf(a).getOptionsMenu();
		a.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	/**
	 * Keeps polling until the adapter holds exactly rows items; a null adapter counts as not
	 * ready, and so does a count that is larger.
	 */
	private static void waitForRows(final ListView list, final int rows) throws Exception {
		waitUntil(rows + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	/**
	 * Rows are inflated from the adapter with no recycled view, so they exist even when the
	 * ListView has not laid out that position.
	 */
	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(position, null, list);
	}

	/** Taps a row and returns the Intent of the screen it starts. */
	private static Intent click(Activity a, ListView list, int position, Class<?> expected) {
		// performItemClick runs the list's item listener with the adapter's own item id; if
		// nothing was started, next is null and the check below throws.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Builds a waitUntil condition that re-reads the latest toast on every poll and compares its
	 * text with the one given.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the view and its children. */
	private static String texts(View v) {
		// Each TextView adds its text and a '|' separator, and view groups recurse depth-first, so
		// callers can look for a substring such as a title anywhere in a row.
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
