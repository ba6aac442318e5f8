/*
 * Robolectric tests of IMMainActivity's two tabs, each run after a @Before IM login. startMain
 * builds the activity and waits until both contact groups are shown and the first cached contact
 * already has status 10, which means the status request has also answered. tree() and pager()
 * always read the current main, so calling startMain again retargets them. The tests cover tab
 * changes driven by service broadcasts and status pushes, the unread chat list and clearing its
 * badge from a chat result, online counts, refresh, the contact cache, and local search that opens
 * a chat.
 */
package com.dramelor.im;

import static com.dramelor.LoginSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.R;
import com.dramelor.im.activity.IMMainSettingActivity;
import com.dramelor.im.activity.IMUserSearchActivity;
import com.dramelor.im.chat_window.ChatWindowActivity;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.server.IMServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.Callable;

/** Jobs 3-5: IMMainActivity (started by the host) with its chat list and contacts tabs. */
@RunWith(RobolectricTestRunner.class)
public class ImMainTest extends ImTestSupport {

	/**
	 * Replaced on every startMain call, and read by tree() and pager().
	 */
	private IMMainActivity main;

	@Before
	public void logIn() throws Exception {
		ImTestSupport.imLogin("buyer@example.com", "secret01");
	}

	/** Starts the IM home and waits for the contacts from getFriend/getUserStatus. */
	private void startMain() throws Exception {
		main = Robolectric.buildActivity(IMMainActivity.class).setup().get();
		waitUntil("the contacts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ExpandableListAdapter a = tree().getExpandableListAdapter();
				// The group count alone is not enough, because the statuses arrive separately from
				// the friend list. Waiting for status 10 on the first contact ensures the counts
				// are final.
				return a != null && a.getGroupCount() == 2 && IMManager.getInstance().getContacts() != null
						&& IMManager.getInstance().getContacts().get(0).getStatus() == 10;
			}
		});
	}

	private ExpandableListView tree() {
		return (ExpandableListView) main.findViewById(R.id.imUserListELV);
	}

	private ViewPager pager() {
		return (ViewPager) main.findViewById(R.id.imMainViewPager);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsTheUserAndTheServiceBroadcastsSwitchToChatsAndRefreshStatuses() throws Exception {
		startMain();
		assertEquals("Li Wei", ((Toolbar) main.findViewById(R.id.common_toolbar)).getTitle().toString());
		// The right-hand radio button switches the pager to page 1, so the later return to page 0
		// can only come from the broadcast.
		main.findViewById(R.id.imMainHomeRightRB).performClick();
		assertEquals(1, pager().getCurrentItem());

		// the IM service gets Anna's waiting message: its broadcast brings the chats tab back, reloaded
		service = Robolectric.buildService(IMServer.class).create();
		final ListView chats = (ListView) main.findViewById(R.id.imChatListLV);
		waitUntil("the chats tab with the new chat", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The broadcast must both switch back to page 0 and reload the chat list, which
				// now has one chat.
				return pager().getCurrentItem() == 0 && chats.getAdapter() != null && chats.getAdapter().getCount() == 1;
			}
		});
		// Tom goes offline: the status push makes the contacts reload their statuses
		im.setStatus("10003", "50");
		waitUntil("the new online count", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "(1/2)".equals(text(tree().getExpandableListAdapter().getGroupView(0, false, null, tree()),
						R.id.title_online_count));
			}
		});

		// The item is passed in directly, so no options menu has to be inflated.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.im_main_toolbar_right));
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(IMMainSettingActivity.class.getName(), settings.getComponent().getClassName());
	}

	@Test
	public void chatListShowsUnreadChatsAndOpensOne() throws Exception {
		// Two unread lines from 10002 make one chat row with a badge of 2.
		ImTestSupport.storeText(10001, 10002, 0, "2026-12-16 10:00:00", "Anna Berg", "Are you there?");
		ImTestSupport.storeText(10001, 10002, 0, "2026-12-16 10:01:00", "Anna Berg", "Samples <b>ready</b>");
		startMain();
		ListView chats = (ListView) main.findViewById(R.id.imChatListLV);
		assertEquals(1, chats.getAdapter().getCount());
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("Anna (Berg Textiles)", text(row, R.id.title)); // the contact's memo
		assertEquals("2", text(row, R.id.chat_badge));
		// The preview shows the stored text with its markup removed.
		assertEquals("Samples ready", text(row, R.id.info));

		chats.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent chat = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("10002", chat.getStringExtra("fromUserId"));
		assertEquals("Anna (Berg Textiles)", chat.getStringExtra("userName"));
		// back from the chat window: the chat is read, its badge goes
		shadowOf(main).receiveResult(chat, Activity.RESULT_OK, new Intent().putExtra("fromUserId", "10002"));
		assertEquals(View.GONE, chats.getAdapter().getView(0, null, chats).findViewById(R.id.chat_badge).getVisibility());
	}

	@Test
	public void contactsShowGroupsWithOnlineCountsRefreshAndSearch() throws Exception {
		startMain();
		// The second launch must show the same groups from the cache, and the assertions below run
		// against it.
		startMain(); // opened again: the groups come from the cache
		final ExpandableListView tree = tree();
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		assertEquals("My friends", text(a.getGroupView(0, false, null, tree), R.id.title));
		assertEquals("(2/2)", text(a.getGroupView(0, false, null, tree), R.id.title_online_count));
		assertEquals("Samples ship on Mondays", text(a.getChildView(0, 0, false, null, tree), R.id.info));
		// Child 1 shows the online marker before the status change.
		assertEquals(View.VISIBLE, a.getChildView(0, 1, false, null, tree).findViewById(R.id.chat_userStatus).getVisibility());

		// Tom goes offline; a refresh shows it
		server.data().update("im_users", "id", "10003", new JSONObject().put("status", "50"));
		LoginSupport.pullToRefresh((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.imUserListReflushSRL));
		waitUntil("the refreshed count", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "(1/2)".equals(text(tree.getExpandableListAdapter().getGroupView(0, false, null, tree),
						R.id.title_online_count));
			}
		});

		assertEquals(View.GONE, tree.getExpandableListAdapter().getChildView(0, 1, false, null, tree)
				.findViewById(R.id.chat_userStatus).getVisibility());

		// a member opens the chat
		tree.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		View anna = tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree);
		tree.performItemClick(anna, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent chat = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("10002", chat.getStringExtra("fromUserId"));

		// the search bar -> local search; the picked member opens the chat
		main.findViewById(R.id.searchIMUserRL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent searchIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(IMUserSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
		IMUserSearchActivity search = Robolectric.buildActivity(IMUserSearchActivity.class, searchIntent).setup().get();
		((SearchView) search.findViewById(R.id.imSearchUserSV)).setQuery("tom", false);
		ListView results = (ListView) search.findViewById(R.id.imSearchUserHistoryLV);
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		// Picking a result finishes the search screen with a result intent.
		assertTrue(search.isFinishing());
		// The search result is fed back to main, which must then open a chat with user 10003.
		shadowOf(main).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10003", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("fromUserId"));
	}
}
