/*
 * Robolectric tests that drive the member centre's enquiry and quote screens against a
 * StubServerRule backend. Each test logs a member in and starts a list or tab screen with
 * CenterScreens.start. It then waits until a RecyclerView holds an exact row count and checks
 * three things: row text, the request the screen last sent, and the intent that a tapped row or
 * menu item started. Intents captured from one screen are passed to start to open the next, so the
 * detail steps rely on the list having loaded first. Loads are asynchronous, so every check polls
 * through LoginSupport.waitUntil.
 */
package com.dramelor.center;

import static com.dramelor.LoginSupport.waitUntil;
import static com.dramelor.center.CenterScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.crypto.PasswordEncoder;
import com.dramelor.section.center.activity.app.BuyerEnquiriesSendActivity;
import com.dramelor.section.center.activity.app.BuyerQuotedSendActivity;
import com.dramelor.section.center.activity.app.EnquiriesFragment;
import com.dramelor.section.center.activity.app.EnquiriesReceiveDetailActivity;
import com.dramelor.section.center.activity.app.EnquiriesSendDetailActivity;
import com.dramelor.section.center.activity.app.QuotedReceiveDetailActivity;
import com.dramelor.section.center.activity.app.QuotedReceiveFragment;
import com.dramelor.section.center.activity.app.QuotedSendDetailActivity;
import com.dramelor.section.center.activity.app.QuotedSendFragment;
import com.dramelor.section.center.activity.app.SearchAfterEnqiriesReceiveActivity;
import com.dramelor.section.center.activity.app.SearchAfterQuoteReceiveActivity;
import com.dramelor.section.center.activity.app.SearchAfterQuoteSendActivity;
import com.dramelor.section.center.activity.app.SellerEnquiriesActivity;
import com.dramelor.section.center.activity.app.SellerEquFragment;
import com.dramelor.section.center.activity.app.SellerQuoteActivity;
import com.dramelor.section.center.activity.app.UserQuotedReceiveActivity;
import com.dramelor.section.center.activity.mail.SendInnerMailActivity;
import com.dramelor.section.center.activity.mail.UserMailBoxTypeActivity;
import com.dramelor.stub.StubRequest;
import com.dramelor.stub.StubServerRule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The member centre's enquiries and quotes, started with the intents CenterFragment sends
 * (xunpan_msg / jiameng_msg: inquiryType 1 / 2; baojia_msg: none), details by a tap on a row.
 */
@RunWith(RobolectricTestRunner.class)
public class EnquiryTest {

	/**
	 * Each test gets its own server. Tests add rows through data() and read the recorded requests
	 * through get().
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@After
	public void tearDown() {
		// LocaleManager.user is a static field and outlives a single test, so it is cleared here
		// to keep one test's login out of the next.
		LocaleManager.user = null;
	}

	/** A buyer (memberLevel -1) opens xunpan_msg; the next page; the title search; a tap opens the detail. */
	@Test
	public void buyerListsSentEnquiriesSearchesAndOpensOne() throws Exception {
		logInBuyer();
		assertFalse("CenterFragment's buyer branch", LocaleManager.isLoggedIn());
		// Ten matching rows are added with createTime on days 11 to 20. The first page then shows
		// 10 rows and the second brings the total to 12, so two matching rows come from the seeded
		// data.
		for (int i = 1; i <= 10; i++) { // older enquiries: two pages of ten
			server.data().insert("center_enquiry", "id", new JSONObject().put("inquiryType", "0")
					.put("title", "Older enquiry " + i).put("buyUserId", "10004").put("sellUserId", "10002")
					.put("createTime", "2026-10-" + (10 + i) + " 10:00:00").put("endTime", "2026-12-01 10:00:00"));
		}
		BuyerEnquiriesSendActivity list = start(BuyerEnquiriesSendActivity.class,
				new Intent().putExtra("inquiryType", 1));
		RecyclerView rows = list.findViewById(R.id.enquiries_receive_rv);
		// The first response fills exactly ten rows, which is the page size the second page builds
		// on.
		waitForRows(rows, 10);
		// lastRequest returns the most recent call to the path. Its buyUserId must be the member
		// inserted by logInBuyer.
		StubRequest sent = server.get().lastRequest("/inquiryServiceWs/queryPage");
		assertEquals("10004", sent.param("buyUserId"));
		assertEquals("0", sent.param("inquiryType"));
		assertEquals("Combed cotton yarn 40s, samples", rowText(rows, 0, R.id.tv_title));
		// The smooth scroll animates on the main looper. Idling two seconds of looper time lets it
		// finish so the list's end-of-list handling asks for page 2.
		rows.smoothScrollToPosition(9); // a scroll to the end (its frames run on the looper's clock)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitForRows(rows, 12);
		assertEquals("2", server.get().lastRequest("/inquiryServiceWs/queryPage").param("pn"));
		// The inserted row with the earliest createTime lands in the last position, 11, so rows
		// are listed newest first.
		assertEquals("Older enquiry 1", rowText(rows, 11, R.id.tv_title));

		// The search replaces the list contents rather than appending, so the wait is for exactly
		// one row.
		search(list, "blanket");
		waitForRows(rows, 1);
		assertEquals("Wool blankets, 300 pcs", rowText(rows, 0, R.id.tv_title));
		// The tapped row's extras carry createTime cut to its date part; the time of day is
		// dropped.
		Intent detail = tapRow(list, rows, 0, R.id.rl_enquiries_send);
		assertEquals(EnquiriesSendDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("id"));
		assertEquals("10002", detail.getStringExtra("userId"));
		assertEquals("2026-11-10", detail.getStringExtra("createTime"));
		assertEquals(0, detail.getIntExtra("inquiryType", -1));

		// A keyword that matches nothing leaves no rows and shows the no-data view instead.
		search(list, "no such thing");
		waitUntil("the no-data view", () -> list.findViewById(R.id.noDataRootRL).getVisibility() == View.VISIBLE);
	}

	/** A supplier opens xunpan_msg: the send and receive tabs; the search of the receive tab. */
	@Test
	public void supplierSeesSendAndReceiveTabsAndSearchesReceived() throws Exception {
		// As a seller, the same inquiryType 1 intent opens a tab screen rather than the buyer's
		// single list.
		LoginSupport.logInSeller();
		SellerEnquiriesActivity tabs = start(SellerEnquiriesActivity.class, new Intent().putExtra("inquiryType", 1));
		// Both tabs live in one activity and each is located by its fragment class, so their lists
		// can be checked side by side.
		RecyclerView send = rowsOf(tabs, EnquiriesFragment.class);
		RecyclerView received = rowsOf(tabs, SellerEquFragment.class);
		waitForRows(send, 1);
		waitForRows(received, 3);
		assertEquals("Steel door hinges, 2000 pcs", rowText(send, 0, R.id.tv_title));
		assertEquals("Sam Buyer", rowText(received, 0, R.id.tv_coustomer_name));

		((TabLayout) tabs.findViewById(R.id.collect_tb)).getTabAt(1).select();
		// With the receive tab selected, the search does not filter in place. It starts a separate
		// search screen carrying the keyword.
		search(tabs, "yarn");
		Intent search = shadowOf(tabs).getNextStartedActivity();
		assertEquals(SearchAfterEnqiriesReceiveActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("yarn", search.getStringExtra("keyWord"));

		// Robolectric records started activities without launching them, so the captured intent is
		// started by hand.
		SearchAfterEnqiriesReceiveActivity found = start(SearchAfterEnqiriesReceiveActivity.class, search);
		RecyclerView foundRows = found.findViewById(R.id.enquiries_receive_rv);
		waitForRows(foundRows, 2);
		// The keyword reaches the server as the title parameter of the page query.
		assertEquals("yarn", server.get().lastRequest("/inquiryServiceWs/queryPage").param("title"));
	}

	/** The send and receive details (from the tabs' rows), store, count and their menus. */
	@Test
	public void enquiryDetailsShowContactStoreCountAndMenus() throws Exception {
		LoginSupport.logInSeller();
		SellerEnquiriesActivity tabs = start(SellerEnquiriesActivity.class, new Intent().putExtra("inquiryType", 1));
		RecyclerView send = rowsOf(tabs, EnquiriesFragment.class);
		RecyclerView received = rowsOf(tabs, SellerEquFragment.class);
		waitForRows(send, 1);
		waitForRows(received, 3);

		// The detail loads the seller's store and contact with its own request after starting, so
		// its texts are waited for rather than read at once.
		EnquiriesSendDetailActivity sent = start(EnquiriesSendDetailActivity.class,
				tapRow(tabs, send, 0, R.id.rl_enquiries_send));
		waitForText(sent, R.id.te_sellUserName, "ACME Trading Co.");
		waitForText(sent, R.id.te_phone, "44-113-4960000");
		assertEquals("Anna Berg", text(sent, R.id.te_contactPerson));
		// The inner-mail item addresses the mail to the enquiry's seller, whose member id travels
		// as tbMemberId.
		shadowOf(sent).clickMenuItem(R.id.inner_mail);
		Intent mail = shadowOf(sent).getNextStartedActivity();
		assertEquals(SendInnerMailActivity.class.getName(), mail.getComponent().getClassName());
		assertEquals("10001", mail.getStringExtra("tbMemberId"));

		EnquiriesReceiveDetailActivity got = start(EnquiriesReceiveDetailActivity.class,
				tapRow(tabs, received, 0, R.id.rl_EnquiriesRecieve));
		waitForText(got, R.id.te_buyUserName, "Sam Buyer");
		// tv_receive shows R.string.receive formatted with a count, here 2.
		waitForText(got, R.id.tv_receive, string(R.string.receive, "2"));
		assertEquals("Samples first.", text(got, R.id.te_enquiries_buy_introduce));
		shadowOf(got).clickMenuItem(R.id.mail_record);
		Intent record = shadowOf(got).getNextStartedActivity();
		assertEquals(UserMailBoxTypeActivity.class.getName(), record.getComponent().getClassName());
		assertEquals("10004", record.getStringExtra("id"));
		// The receive item starts the search screen with the enquiry's title as keyword and
		// inquiryType 1, and finishes the detail.
		shadowOf(got).clickMenuItem(R.id.receive);
		Intent history = shadowOf(got).getNextStartedActivity();
		assertEquals(SearchAfterEnqiriesReceiveActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("Combed cotton yarn 40s, samples", history.getStringExtra("keyWord"));
		assertEquals(1, history.getIntExtra("inquiryType", -1));
		assertTrue(got.isFinishing());
	}

	/** Joins: a buyer's jiameng_msg list and the join detail (a person, not a company). */
	@Test
	public void buyerJoinDetailShowsPersonAndStore() throws Exception {
		logInBuyer();
		// inquiryType 2 opens the join list instead of the enquiry list.
		BuyerEnquiriesSendActivity list = start(BuyerEnquiriesSendActivity.class,
				new Intent().putExtra("inquiryType", 2));
		RecyclerView rows = list.findViewById(R.id.enquiries_receive_rv);
		waitForRows(rows, 1);
		EnquiriesSendDetailActivity join = start(EnquiriesSendDetailActivity.class,
				tapRow(list, rows, 0, R.id.rl_enquiries_send));
		waitForText(join, R.id.te_message_title, "Tool corner");
		// For a join, te_company_or_person shows the person string rather than a company.
		assertEquals(string(R.string.person),
				text(join, R.id.te_company_or_person));
		waitForText(join, R.id.te_sellUserName, "Locke Tools");
	}

	/** baojia_msg: the sent and received quote tabs; the search of the send tab. */
	@Test
	public void quoteTabsListAndSearchSent() throws Exception {
		LoginSupport.logInSeller();
		SellerQuoteActivity tabs = start(SellerQuoteActivity.class, new Intent());
		RecyclerView send = rowsOf(tabs, QuotedSendFragment.class);
		RecyclerView received = rowsOf(tabs, QuotedReceiveFragment.class);
		waitForRows(send, 2);
		waitForRows(received, 1);
		assertEquals("Wool yarn, 500 kg", rowText(send, 0, R.id.tv_title));
		assertEquals("$0.85/pc", rowText(received, 0, R.id.tv_price));

		// No tab is selected first, so the search runs on the first (send) tab and starts the
		// sent-quote search screen.
		search(tabs, "wool");
		Intent search = shadowOf(tabs).getNextStartedActivity();
		assertEquals(SearchAfterQuoteSendActivity.class.getName(), search.getComponent().getClassName());
		SearchAfterQuoteSendActivity found = start(SearchAfterQuoteSendActivity.class, search);
		RecyclerView foundRows = found.findViewById(R.id.enquiries_receive_rv);
		waitForRows(foundRows, 1);
		assertEquals("Wool yarn, 500 kg", rowText(foundRows, 0, R.id.tv_title));
		StubRequest sent = server.get().lastRequest("/offerServiceWs/queryPage");
		assertEquals("wool", sent.param("title"));
		// The search is limited to quotes the logged-in seller sent, by sellUserId.
		assertEquals("10002", sent.param("sellUserId"));
	}

	/** The received and sent quote details from the tabs' rows; history from the received one. */
	@Test
	public void quoteDetailsShowCountContactStoreAndProduct() throws Exception {
		LoginSupport.logInSeller();
		SellerQuoteActivity tabs = start(SellerQuoteActivity.class, new Intent());
		RecyclerView send = rowsOf(tabs, QuotedSendFragment.class);
		RecyclerView received = rowsOf(tabs, QuotedReceiveFragment.class);
		waitForRows(send, 2);
		waitForRows(received, 1);

		QuotedReceiveDetailActivity got = start(QuotedReceiveDetailActivity.class,
				tapRow(tabs, received, 0, R.id.rl_quoted_receive));
		waitForText(got, R.id.price, "$0.85/pc");
		waitForText(got, R.id.pe_buyUserId, "ACME Trading Co.");
		waitForText(got, R.id.pe_linkman, "Li Wei");
		// pe_tv_buyer shows R.string.quoted_count formatted with the count 1.
		waitForText(got, R.id.pe_tv_buyer, string(R.string.quoted_count, "1"));
		assertEquals(string(R.string.commuting_time),
				text(got, R.id.pe_timetocall));
		// The history item starts the received-quote search with the quote's title as keyword.
		shadowOf(got).clickMenuItem(R.id.receive);
		Intent history = shadowOf(got).getNextStartedActivity();
		assertEquals(SearchAfterQuoteReceiveActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("Door hinges, stainless, 2000 pcs", history.getStringExtra("keyWord"));

		QuotedSendDetailActivity mine = start(QuotedSendDetailActivity.class,
				tapRow(tabs, send, 0, R.id.rl_quoted_send));
		waitForText(mine, R.id.buyer, "Sam Buyer");
		assertEquals("€9.2/kg", text(mine, R.id.price));
		assertEquals("Dyed to order.", text(mine, R.id.msg));
		shadowOf(mine).clickMenuItem(R.id.inner_mail); // to the buyer, not to oneself
		assertEquals("10004", shadowOf(mine).getNextStartedActivity().getStringExtra("tbMemberId"));
	}

	/** The two screens nothing starts, started by the host: received and sent quotes. */
	@Test
	public void unreachedQuoteListsListTheMembersQuotes() throws Exception {
		// As the buyer, the received list filters the page query by buyUserId.
		LoginSupport.logInBuyer();
		UserQuotedReceiveActivity received = start(UserQuotedReceiveActivity.class, new Intent());
		waitForRows((RecyclerView) received.findViewById(R.id.quoted_receive_rv), 2);
		assertEquals("10001", server.get().lastRequest("/offerServiceWs/queryPage").param("buyUserId"));

		// Logging in the seller switches the member for the next screen only; the earlier screen
		// is not used again.
		LoginSupport.logInSeller();
		BuyerQuotedSendActivity sent = start(BuyerQuotedSendActivity.class, new Intent());
		RecyclerView rows = sent.findViewById(R.id.enquiries_receive_rv);
		waitForRows(rows, 2);
		// Row 1 of the seller's sent quotes opens quote id "1".
		Intent detail = tapRow(sent, rows, 1, R.id.rl_quoted_send);
		assertEquals(QuotedSendDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
	}

	/** The history item of a received quote's detail filters the received list by its title. */
	@Test
	public void receivedQuoteHistoryFiltersTheListByTitle() throws Exception {
		LoginSupport.logInBuyer();
		// One more quote for the buyer raises the received list from two rows to three.
		server.data().insert("center_quote", "id", new JSONObject().put("buyId", "305").put("title", "Linen thread, 50 kg")
				.put("buyUserId", "10001").put("sellUserId", "10002").put("createTime", "2026-10-01 09:00:00"));
		UserQuotedReceiveActivity received = start(UserQuotedReceiveActivity.class, new Intent());
		RecyclerView rows = received.findViewById(R.id.quoted_receive_rv);
		waitForRows(rows, 3);
		Intent open = tapRow(received, rows, 0, R.id.rl_quoted_receive);
		QuotedReceiveDetailActivity got = start(QuotedReceiveDetailActivity.class, open);
		// The history item sets a result on the detail. The test delivers that result to the list
		// as a return, and the list reloads filtered by the detail's title, dropping to two rows.
		shadowOf(got).clickMenuItem(R.id.receive);
		shadowOf(received).receiveResult(open, Activity.RESULT_OK, shadowOf(got).getResultIntent());
		waitForRows(rows, 2);
		// The title sent is that of the tapped row 0, not that of the inserted quote.
		assertEquals("Cotton poplin fabric, 2000 m", server.get().lastRequest("/offerServiceWs/queryPage").param("title"));
	}

	// ---- helpers

	/**
	 * A buyer without a supplier account (memberLevel "-1": CenterFragment's buyer branch); the seeded
	 * members are all suppliers, so the test adds one to the stand-in and logs it in through LoginActivity.
	 */
	private void logInBuyer() throws Exception {
		// The member row stores a PasswordEncoder hash so that LoginSupport.logIn can log in
		// through the normal path with the plain password.
		server.data().insert("members", "tbMemberId", new JSONObject().put("tbMemberId", "10004")
				.put("email", "sam.buyer@example.com").put("passwordHash", PasswordEncoder.encode("secret04"))
				.put("status", "normal").put("memberName", "Sam Buyer").put("companyName", "")
				.put("address", "9 Elm Street, Boston").put("headImage", "http://f0.tradeportal.example/head/10004.jpg")
				.put("isActive", "1").put("memberLevel", "-1").put("tbMemberGroupId", "1")
				.put("regDate", "2019-05-05 10:00:00").put("virtualCurrency", 0).put("openId", ""));
		LoginSupport.logIn("sam.buyer@example.com", "secret04");
	}

	/** The toolbar's search item opens the bar; the keyword; the bar's search button. */
	private static void search(Activity screen, String keyword) {
		// The bar must be visible before the keyword is typed, or the EditText and button would
		// act on a hidden view.
		shadowOf(screen).clickMenuItem(R.id.shop_toolbar_search);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_bar).getVisibility());
		((EditText) screen.findViewById(R.id.et_search_keyword)).setText(keyword);
		screen.findViewById(R.id.bt_search).performClick();
	}

	/** The list of the tab whose fragment is of the given class. */
	private static RecyclerView rowsOf(FragmentActivity activity, Class<? extends Fragment> tab) throws Exception {
		// Fragments attach after the activity starts. Waiting until find returns one avoids
		// calling getView on null.
		waitUntil("the tab " + tab.getSimpleName(), () -> find(activity, tab) != null);
		return find(activity, tab).getView().findViewById(R.id.recyclerView);
	}

	/**
	 * Returns the first fragment of the given class whose view exists, or null while none is
	 * attached.
	 */
	private static Fragment find(FragmentActivity activity, Class<? extends Fragment> tab) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f) && f.getView() != null) {
				return f;
			}
		}
		return null;
	}

	private static void waitForRows(RecyclerView rows, int count) throws Exception {
		// The count must match exactly and at least one child must be laid out. A page still in
		// flight therefore keeps the wait going, and row() has a view holder to find.
		waitUntil(count + " rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count
				&& rows.getChildCount() > 0);
		CenterScreens.labelled(rows);
	}

	private static View row(RecyclerView rows, int position) {
		// findViewHolderForAdapterPosition gives null for rows not laid out. Scrolling to the
		// position and idling the looper first binds the row.
		rows.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		return rows.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String rowText(RecyclerView rows, int position, int id) {
		return ((TextView) row(rows, position).findViewById(id)).getText().toString();
	}

	/** Taps the row's click target; returns the intent the screen started. */
	private static Intent tapRow(Activity screen, RecyclerView rows, int position, int target) {
		row(rows, position).findViewById(target).performClick();
		// getNextStartedActivity consumes the recorded intent and is null when the click started
		// nothing. The null case fails the test here instead of causing a later
		// NullPointerException.
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next == null) {
			fail("the row started nothing");
		}
		return next;
	}

	private static String string(int id, Object... args) {
		// Formats the string resource with args, the way the screens fill counts into their
		// labels.
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void waitForText(Activity screen, int id, String expected) throws Exception {
		// Polls until the view shows exactly the expected text. Partial or stale text keeps the
		// wait going.
		waitUntil(expected, () -> expected.equals(text(screen, id)));
	}
}
