/*
 * Robolectric tests for the inner-mail screens, run as the buyer whom setUp logs in after saving a
 * zh_CN locale. Each test starts a screen, waits on list rows or view text with waitUntil, and
 * then checks two things: the requests sent, and the rows left in the server tables center_mails,
 * center_mail_drafts and center_mail_system after sends, deletes and marks. Intents a screen would
 * start are captured and started by hand, and returns from child screens are simulated with
 * receiveResult. newestMailId relies on the seeded center_mails table holding six rows with ids up
 * to 6, so any new mail gets a larger id.
 */
package com.dramelor.center;

import static com.dramelor.LoginSupport.finishing;
import static com.dramelor.LoginSupport.textIs;
import static com.dramelor.LoginSupport.waitUntil;
import static com.dramelor.center.CenterScreens.rows;
import static com.dramelor.center.CenterScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.util.VerificationCodeUtil;
import com.dramelor.section.center.activity.mail.SendInnerMailActivity;
import com.dramelor.section.center.activity.mail.UserMailActivity;
import com.dramelor.section.center.activity.mail.UserMailBoxTypeActivity;
import com.dramelor.section.center.activity.mail.UserMailReceiveAndSendDetailActivity;
import com.dramelor.section.center.activity.mail.UserMailReplyActivity;
import com.dramelor.section.center.activity.mail.UserSysMailBoxActivity;
import com.dramelor.section.center.model.MailMessage;
import com.dramelor.section.center.model.MailItem;
import com.dramelor.stub.StubRequest;
import com.dramelor.stub.StubServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Inner mail against the stand-in, as the buyer (member 10001, station language zh_CN):
 * the boxes screen, a box's list, a mail, the reply editor, a new mail to a member, system messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Before
	public void setUp() throws Exception {
		// The locale is saved before logging in, so the buyer's session starts under zh_CN.
		LocaleManager.saveLocale(new LocaleManager.LocaleInfo("110", "zh_CN"), "China");
		LoginSupport.logInBuyer();
	}

	@Test
	public void boxesShowCountsOpenEachBoxAndReloadOnReturn() throws Exception {
		// CenterFragment: startActivity(new Intent(getActivity(), UserMailActivity.class))
		final Activity mail = start(UserMailActivity.class, new Intent());
		final TextView inbox = (TextView) mail.findViewById(R.id.usercenter_tv_mailinbox);
		// Each box label is the box name followed by a bracketed count. The inbox count falls from
		// 2 to 1 once a mail is read, so it counts unread mail.
		waitUntil("the counts", textIs(inbox, mail.getString(R.string.mail_inbox) + "(2)"));
		assertEquals("10001", server.get().lastRequest("/queryCounts").param("userId"));
		assertText(mail, R.id.usercenter_tv_maildraftbox, mail.getString(R.string.mail_draft_box) + "(1)");
		assertText(mail, R.id.usercenter_tv_mailgarbagebox, mail.getString(R.string.mail_garbage_box) + "(1)");
		assertText(mail, R.id.usercenter_tv_mailsystemmessgae, mail.getString(R.string.mail_system_messgae) + "(2)");

		int[] boxes = { R.id.usercenter_tv_mailinbox, R.id.usercenter_tv_sendmail, R.id.usercenter_tv_maildraftbox,
				R.id.usercenter_tv_mailgarbagebox };
		// Each box view maps to a mailBoxType: inbox 2, sent 1, drafts 3, garbage 4. The other
		// tests open the boxes with these same numbers.
		int[] types = { 2, 1, 3, 4 };
		for (int i = 0; i < boxes.length; i++) {
			mail.findViewById(boxes[i]).performClick();
			Intent box = shadowOf(mail).getNextStartedActivity();
			assertEquals(UserMailBoxTypeActivity.class.getName(), box.getComponent().getClassName());
			assertEquals(types[i], box.getIntExtra("mailBoxType", 0));
		}
		mail.findViewById(R.id.usercenter_tv_mailsystemmessgae).performClick();
		assertEquals(UserSysMailBoxActivity.class.getName(),
				shadowOf(mail).getNextStartedActivity().getComponent().getClassName());

		// an unread mail is read in its box, then the box returns
		Activity detail = start(UserMailReceiveAndSendDetailActivity.class,
				new Intent().putExtra("mailBoxType", 2).putExtra("messageId", "1"));
		// Opening inbox mail 1 marks it read on the server, which the reload below depends on.
		waitUntil("the mail", textIs((TextView) detail.findViewById(R.id.tv_title), "Quote for cotton shirts"));
		// Simulates the box screen returning with RESULT_CANCELED. The mail screen reloads its
		// counts on that return, so the inbox shows (1) while the system count stays (2).
		shadowOf(mail).receiveResult(new Intent(mail, UserMailBoxTypeActivity.class), Activity.RESULT_CANCELED, null);
		waitUntil("the reloaded counts", textIs(inbox, mail.getString(R.string.mail_inbox) + "(1)"));
		assertText(mail, R.id.usercenter_tv_mailsystemmessgae, mail.getString(R.string.mail_system_messgae) + "(2)");
	}

	@Test
	public void inboxPagesFiltersOpensAMailAndDeletesTheChecked() throws Exception {
		final UserMailBoxTypeActivity box = start(UserMailBoxTypeActivity.class, new Intent().putExtra("mailBoxType", 2));
		final ListView list = (ListView) box.findViewById(R.id.lv_mail);
		waitUntil("the inbox", rows(list, 3));
		assertEquals("Tool catalogue 2027", row(list, 0).getSubject());
		assertEquals("Tom Locke", row(list, 0).getName());
		StubRequest first = server.get().lastRequest("/queryPageReceive");
		// The first load asks for page 1 with an empty status, meaning no read/unread filter.
		assertEquals(1, first.param().getInt("pn"));
		assertEquals("", first.param("status"));

		// scrolled to the end: the next page is asked for; it is empty, the list stays
		scrollStops(list);
		// Reaching the last row asks for page 2. That page is empty, so the list keeps its three
		// rows.
		waitUntil("page 2", sent("/queryPageReceive", "pn", "2"));
		assertEquals(3, list.getAdapter().getCount());

		// Toolbar item 3 filters to unread mail: the request carries status "1" and two rows
		// remain.
		shadowOf(box).clickMenuItem(R.id.receive_mail_toolbar_right_3); // unread
		waitUntil("the unread mails", rows(list, 2));
		assertEquals("1", server.get().lastRequest("/queryPageReceive").param("status"));

		// getView builds a fresh row view bound to position 1, and clicking its item layout acts
		// as a tap on that row.
		list.getAdapter().getView(1, null, list).findViewById(R.id.userMailItemRL).performClick();
		Intent detail = shadowOf(box).getNextStartedActivity();
		assertEquals(UserMailReceiveAndSendDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("messageId"));
		assertEquals(2, detail.getIntExtra("mailBoxType", 0));

		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.usercenter_cb_mail)).performClick();
		// Checking a row shows the bottom bar, whose label wraps the selected count, here 1, in
		// two string parts.
		assertEquals(View.VISIBLE, box.findViewById(R.id.mailBoxEndRL).getVisibility());
		assertText(box, R.id.mailBoxEndHasSeclectTV, box.getString(R.string.mail_selected_number_first_part) + 1
				+ box.getString(R.string.mail_selected_number_end_part));
		// The delete needs the confirm dialog. It sends the checked ids as a JSON array, here [3].
		box.findViewById(R.id.mailBoxEndDelIV).performClick();
		confirm();
		waitUntil("the list after the delete", rows(list, 1));
		assertEquals("[3]", server.get().lastRequest("/receiveMessageServiceWs/deleteById").param().getJSONArray("ids").toString());
		// The deleted inbox mail is moved to garbage (isGarbage "1") rather than removed, and the
		// box sets RESULT_OK so the screen that opened it reloads.
		assertEquals("1", mailRow("3").getString("isGarbage"));
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());
	}

	@Test
	public void mailShowsRepliesQuicklyAndDeletesWithConfirm() throws Exception {
		final Activity detail = start(UserMailReceiveAndSendDetailActivity.class,
				new Intent().putExtra("mailBoxType", 2).putExtra("messageId", "1"));
		waitUntil("the mail", textIs((TextView) detail.findViewById(R.id.tv_title), "Quote for cotton shirts"));
		// Sender and receiver are shown as name, five spaces, then the address in angle brackets.
		assertText(detail, R.id.tv_sender, "Anna Berg     <seller@example.com>");
		assertText(detail, R.id.tv_receiver, "Li Wei     <buyer@example.com>");
		assertText(detail, R.id.tv_title66TV, "Dear Li Wei, our price for 500 cotton shirts is USD 4.20 each.");

		// In the inbox, text_right opens the reply editor and hands over the mail as a
		// serializable MailMessage.
		shadowOf(detail).clickMenuItem(R.id.text_right);
		Intent reply = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserMailReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("1", ((MailMessage) reply.getSerializableExtra("messageVO")).id);

		((EditText) detail.findViewById(R.id.et_quickReply)).setText("Agreed, please send the invoice.");
		// The quick reply inserts a mail to the original sender titled "Re:" plus the original
		// title, sets the original's status to "2" and finishes the screen.
		detail.findViewById(R.id.bt_send).performClick();
		waitUntil("the quick reply", finishing(detail));
		JSONObject sent = mailRow(newestMailId());
		assertEquals("10002", sent.getString("receiveId"));
		assertEquals("Re:Quote for cotton shirts", sent.getString("title"));
		assertEquals("2", mailRow("1").getString("status")); // replied

		// the garbage box's mail: delete, confirmed
		final Activity garbage = start(UserMailReceiveAndSendDetailActivity.class,
				new Intent().putExtra("mailBoxType", 4).putExtra("messageId", "4"));
		waitUntil("the garbage mail", textIs((TextView) garbage.findViewById(R.id.tv_title), "Old offer"));
		// In the garbage box (type 4), delete_right after confirmation sets receiveDeleted to "1"
		// on the mail row.
		shadowOf(garbage).clickMenuItem(R.id.delete_right);
		confirm();
		waitUntil("the delete", finishing(garbage));
		assertEquals("1", mailRow("4").getString("receiveDeleted"));
	}

	@Test
	public void replyQuotesTheMailAndADraftIsSavedThenSentAndDeleted() throws Exception {
		final Activity detail = start(UserMailReceiveAndSendDetailActivity.class,
				new Intent().putExtra("mailBoxType", 2).putExtra("messageId", "2"));
		waitUntil("the mail", textIs((TextView) detail.findViewById(R.id.tv_title), "Samples dispatched"));
		shadowOf(detail).clickMenuItem(R.id.text_right);
		final Activity reply = start(UserMailReplyActivity.class, shadowOf(detail).getNextStartedActivity());
		// The reply editor prefixes the title with "Re:" and shows the original text in a visible
		// quote block.
		assertEquals("Re:Samples dispatched", ((EditText) reply.findViewById(R.id.ed_reply_title)).getText().toString());
		assertEquals(View.VISIBLE, reply.findViewById(R.id.ll_quote).getVisibility());
		assertText(reply, R.id.tv_content_queto, "The three samples left Leeds today.");
		((EditText) reply.findViewById(R.id.ed_reply_content)).setText("Thank you, they arrived.");
		// text_right_2 sends the reply to the original sender with the typed content.
		shadowOf(reply).clickMenuItem(R.id.text_right_2);
		waitUntil("the reply", finishing(reply));
		JSONObject sent = mailRow(newestMailId());
		assertEquals("10002", sent.getString("receiveId"));
		assertEquals("Thank you, they arrived.", sent.getString("content"));

		// the draft box opens a draft in the editor: it is loaded by id, saved, then sent
		final Activity draft = start(UserMailReplyActivity.class,
				new Intent().putExtra("mailBoxType", 3).putExtra("messageId", "101"));
		final EditText title = (EditText) draft.findViewById(R.id.ed_reply_title);
		waitUntil("the draft", textIs(title, "Order of 200 shirts"));
		assertText(draft, R.id.tv_reply_receiver, "Anna Berg     <seller@example.com>");
		title.setText("Order of 300 shirts");
		// text_right_1 saves the draft. It updates row 101 in place, so the drafts table still
		// holds one row.
		shadowOf(draft).clickMenuItem(R.id.text_right_1);
		waitUntil("the saved draft", finishing(draft));
		assertEquals(1, server.data().all("center_mail_drafts").size());
		assertEquals("Order of 300 shirts", server.data().find("center_mail_drafts", "id", "101").getString("title"));

		final Activity again = start(UserMailReplyActivity.class,
				new Intent().putExtra("mailBoxType", 3).putExtra("messageId", "101"));
		waitUntil("the draft", textIs((EditText) again.findViewById(R.id.ed_reply_title), "Order of 300 shirts"));
		// Sending a draft inserts a new mail with the draft's title and removes the draft row.
		shadowOf(again).clickMenuItem(R.id.text_right_2);
		waitUntil("the draft deleted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.data().all("center_mail_drafts").isEmpty();
			}
		});
		assertEquals("Order of 300 shirts", mailRow(newestMailId()).getString("title"));
	}

	@Test
	public void newMailToAMemberNeedsTheCaptcha() throws Exception {
		// the enquiry and quote detail screens: tbMemberId (and languageCode, not read)
		final Activity send = start(SendInnerMailActivity.class,
				new Intent().putExtra("tbMemberId", "10002").putExtra("languageCode", "zh_CN"));
		((EditText) send.findViewById(R.id.et_message_title)).setText("Linen samples");
		((EditText) send.findViewById(R.id.et_message_content)).setText("Could you send two linen samples?");
		// The expected code is read from the VerificationCodeUtil singleton; tv_change_a replaces
		// it with a new one.
		String shown = VerificationCodeUtil.getInstance().getCode();
		send.findViewById(R.id.tv_change_a).performClick();
		String refreshed = VerificationCodeUtil.getInstance().getCode();

		((EditText) send.findViewById(R.id.et_captcha)).setText(shown.equalsIgnoreCase(refreshed) ? "?" : shown);
		send.findViewById(R.id.btn_submission).performClick();
		assertEquals(send.getString(R.string.verification_code_is_error), ShadowToast.getTextOfLatestToast());
		assertNull(server.get().lastRequest("/sendMessageServiceWs/insert"));

		((EditText) send.findViewById(R.id.et_captcha)).setText(refreshed.toLowerCase());
		send.findViewById(R.id.btn_submission).performClick();
		waitUntil("the sent mail", finishing(send));
		JSONObject mail = mailRow(newestMailId());
		assertEquals("10001", mail.getString("sendUserId"));
		assertEquals("10002", mail.getString("receiveId"));
		assertEquals("Linen samples", mail.getString("title"));
		// A freshly sent mail is stored with status "1".
		assertEquals("1", mail.getString("status")); // unread for the member
	}

	@Test
	public void systemMessagesMarkReadOnOpeningDeleteCheckedAndReadAll() throws Exception {
		final Activity sys = start(UserSysMailBoxActivity.class, new Intent());
		final ListView list = (ListView) sys.findViewById(R.id.usercenter_sysmail_lv);
		waitUntil("the system messages", rows(list, 3));
		// The list has a header, so its adapter is a HeaderViewListAdapter. Outer position 0 is
		// the header, and mail rows are read from the wrapped adapter.
		final Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View newest = rows.getView(0, null, list);
		assertText(newest, R.id.tv_title, "New buyer requests in Apparel");
		assertText(newest, R.id.tv_date, "2026-12-05");

		newest.performClick(); // unread: expanding it marks it read
		waitUntil("the mark", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "1".equals(server.data().find("center_mail_system", "id", "203").getString("status"));
			}
		});

		// The header's first child switches to multi-select and its second marks all as read.
		LinearLayout head = (LinearLayout) list.getAdapter().getView(0, null, list);
		head.getChildAt(0).performClick(); // multi-select
		((CheckBox) rows.getView(2, null, list).findViewById(R.id.sysmail_ischeck)).performClick();
		// The delete button removes the checked system message (id 201) from the table outright,
		// leaving two rows.
		sys.findViewById(R.id.detel).performClick();
		waitUntil("the list after the delete", rows(list, 2));
		assertNull(server.data().find("center_mail_system", "id", "201"));

		// Loads are counted before read-all, so the wait ends on exactly one further page load.
		final int loads = count("/queryPageSystem");
		head.getChildAt(1).performClick(); // read all
		waitUntil("the reload after read all", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return count("/queryPageSystem") == loads + 1;
			}
		});
		assertEquals("10001", server.get().lastRequest("/oneKeyRead").param("userId"));
		assertEquals("1", server.data().find("center_mail_system", "id", "202").getString("status"));
		// Read-all marks only the logged-in member's messages. Row 204 belongs to another member
		// and stays at "0".
		assertEquals("0", server.data().find("center_mail_system", "id", "204").getString("status")); // another member's
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void sentMailIsSentAgainToItsReceiverAndADraftOpensInTheEditor() throws Exception {
		final UserMailBoxTypeActivity sent = start(UserMailBoxTypeActivity.class, new Intent().putExtra("mailBoxType", 1));
		final ListView list = (ListView) sent.findViewById(R.id.lv_mail);
		waitUntil("the sent box", rows(list, 1));
		// In the sent box (type 1) the row's name is the receiver's, not the sender's.
		assertEquals("Anna Berg", row(list, 0).getName()); // the receiver
		list.getAdapter().getView(0, null, list).findViewById(R.id.userMailItemRL).performClick();
		Intent open = shadowOf(sent).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("mailBoxType", 0));

		final Activity detail = start(UserMailReceiveAndSendDetailActivity.class, open);
		waitUntil("the sent mail", textIs((TextView) detail.findViewById(R.id.tv_title), "Enquiry: linen fabric"));
		// A sent mail has no quick-reply block, and its text_right item is titled
		// mail_box_send_agan instead of reply.
		assertEquals(View.GONE, detail.findViewById(R.id.reply_ll).getVisibility());
		assertEquals(detail.getString(R.string.mail_box_send_agan),
				((Toolbar) detail.findViewById(R.id.common_toolbar)).getMenu().findItem(R.id.text_right).getTitle().toString());
		shadowOf(detail).clickMenuItem(R.id.text_right);
		final Activity again = start(UserMailReplyActivity.class, shadowOf(detail).getNextStartedActivity());
		// Sending again shows no quote block and presets the original receiver.
		assertEquals(View.GONE, again.findViewById(R.id.ll_quote).getVisibility());
		assertText(again, R.id.tv_reply_receiver, "Anna Berg     <seller@example.com>");
		((EditText) again.findViewById(R.id.ed_reply_content)).setText("Any news on the linen?");
		shadowOf(again).clickMenuItem(R.id.text_right_2);
		waitUntil("sent again", finishing(again));
		assertEquals("10002", mailRow(newestMailId()).getString("receiveId"));
		assertEquals("Enquiry: linen fabric", mailRow(newestMailId()).getString("title"));

		final UserMailBoxTypeActivity drafts = start(UserMailBoxTypeActivity.class, new Intent().putExtra("mailBoxType", 3));
		final ListView draftList = (ListView) drafts.findViewById(R.id.lv_mail);
		waitUntil("the drafts", rows(draftList, 1));
		// In the drafts box a tap opens the editor rather than the detail, passing type 3 and the
		// draft id.
		draftList.getAdapter().getView(0, null, draftList).findViewById(R.id.userMailItemRL).performClick();
		Intent editor = shadowOf(drafts).getNextStartedActivity();
		assertEquals(UserMailReplyActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(3, editor.getIntExtra("mailBoxType", 0));
		assertEquals("101", editor.getStringExtra("messageId"));
	}

	@Test
	public void theEnquiriesOpenTheInboxOfOneSender() throws Exception {
		// the enquiry screens open the inbox for one sender: no status filter, that sender's mail only
		final UserMailBoxTypeActivity record = start(UserMailBoxTypeActivity.class,
				new Intent().putExtra("mailBoxType", 2).putExtra("id", "10003"));
		final ListView records = (ListView) record.findViewById(R.id.lv_mail);
		waitUntil("the sender's mail", rows(records, 1));
		assertEquals("Tool catalogue 2027", row(records, 0).getSubject());
		assertTrue(server.get().lastRequest("/queryPageReceive").param().has("sendUserId"));
		assertTrue(!server.get().lastRequest("/queryPageReceive").param().has("status"));
	}

	@Test
	public void refusedOrEmptyMailIsNotSent() throws Exception {
		// Member 99999 gets a refusal from the server: an error toast, the screen stays open, and
		// center_mails keeps its six seeded rows.
		final Activity send = start(SendInnerMailActivity.class,
				new Intent().putExtra("tbMemberId", "99999").putExtra("languageCode", "zh_CN"));
		((EditText) send.findViewById(R.id.et_message_title)).setText("Hello");
		// A missing content is caught on the screen before any request, with its own toast.
		send.findViewById(R.id.btn_submission).performClick();
		assertEquals(send.getString(R.string.mail_content_notnull), ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.et_message_content)).setText("Anyone there?");
		((EditText) send.findViewById(R.id.et_captcha)).setText(VerificationCodeUtil.getInstance().getCode());
		send.findViewById(R.id.btn_submission).performClick();
		waitUntil("the refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return send.getString(R.string.mail_box_send_error).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(!send.isFinishing());
		assertEquals(6, server.data().all("center_mails").size());

		// a quick reply needs a text
		final Activity detail = start(UserMailReceiveAndSendDetailActivity.class,
				new Intent().putExtra("mailBoxType", 2).putExtra("messageId", "2"));
		waitUntil("the mail", textIs((TextView) detail.findViewById(R.id.tv_title), "Samples dispatched"));
		// An empty quick reply shows a toast and sends no /addReply request.
		detail.findViewById(R.id.bt_send).performClick();
		assertEquals(detail.getString(R.string.mail_box_reply_content), ShadowToast.getTextOfLatestToast());
		assertNull(server.get().lastRequest("/addReply"));
	}

	// ---------------------------------------------------------------- helpers

	private static MailItem row(ListView list, int position) {
		// The box list's adapter items are MailItem rows, so subject and name are read without
		// inflating views.
		return (MailItem) list.getAdapter().getItem(position);
	}

	/**
	 * The callable turns true once the latest request to the path carries key equal to value. It
	 * stays false while no request was made.
	 */
	private Callable<Boolean> sent(final String path, final String key, final String value) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				StubRequest r = server.get().lastRequest(path);
				return r != null && value.equals(r.param(key));
			}
		};
	}

	private static void assertText(Activity activity, int id, String text) {
		// Looks the view up from the window's decor view so the same check serves activities and
		// single row views.
		assertText(activity.getWindow().getDecorView(), id, text);
	}

	private static void assertText(View root, int id, String text) {
		assertEquals(text, ((TextView) root.findViewById(id)).getText().toString());
	}

	/** The positive button of the confirm dialog. */
	private static void confirm() {
		// Takes the dialog most recently shown and presses its positive button. Idling the looper
		// afterwards runs what the click posted.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list scrolled to its last row, and what its scroll listener gets when the scroll stops. */
	private static void scrollStops(ListView list) throws Exception {
		// setSelection moves the last row on screen, checked by the assertion. The list's private
		// scroll listener is then read by reflection and handed SCROLL_STATE_IDLE directly, as
		// when a scroll comes to rest.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Counts every recorded request whose path ends with the suffix, not only the latest one.
	 */
	private int count(String pathSuffix) {
		int n = 0;
		for (StubRequest r : server.get().requests()) {
			if (r.path.endsWith(pathSuffix)) {
				n++;
			}
		}
		return n;
	}

	private JSONObject mailRow(String id) {
		return server.data().find("center_mails", "id", id);
	}

	/**
	 * Returns the largest numeric id in center_mails (optLong gives 0 when id is missing).
	 * Requiring it above 6 proves a mail was added beyond the six seeded rows.
	 */
	private String newestMailId() {
		long max = 0;
		for (JSONObject m : server.data().all("center_mails")) {
			max = Math.max(max, m.optLong("id"));
		}
		assertTrue("no new mail", max > 6);
		return String.valueOf(max);
	}
}
