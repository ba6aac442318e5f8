/*
 * Drives the seller's wallet screens through Robolectric with StubServerRule. These cover the
 * account screen reached from MainActivity's centre, recharge, the cash and virtual record lists
 * in AccountListActivity's two tab fragments, both filters and their result screens, the record
 * language picker and a single record's detail. Screens are started directly with
 * CenterScreens.start and chained by popping the next started intent; for screens started for
 * result, the result is handed back with receiveResult. Asynchronous loads are awaited through
 * waitUntil with Callable conditions. Touch and dialog helpers idle the main looper afterwards so
 * that queued work runs.
 */
package com.dramelor.center;

import static com.dramelor.LoginSupport.finishing;
import static com.dramelor.LoginSupport.textIs;
import static com.dramelor.LoginSupport.waitUntil;
import static com.dramelor.center.CenterScreens.rows;
import static com.dramelor.center.CenterScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.section.center.activity.account.AccountCashAfterFilterActivity;
import com.dramelor.section.center.activity.account.AccountCashFilterActivity;
import com.dramelor.section.center.activity.account.AccountLanguageActivity;
import com.dramelor.section.center.activity.account.AccountListActivity;
import com.dramelor.section.center.activity.account.AccountSingleDetailActivity;
import com.dramelor.section.center.activity.account.AccountVirtualAfterFilterActivity;
import com.dramelor.section.center.activity.account.AccountVirtualFilterActivity;
import com.dramelor.section.center.activity.account.RechargeActivity;
import com.dramelor.section.center.activity.account.UserAccountManagerActivity;
import com.dramelor.section.center.model.NameCodeOption;
import com.dramelor.section.center.model.AccountCashItem;
import com.dramelor.stub.StubRequest;
import com.dramelor.stub.StubServerRule;
import com.dramelor.stub.WalletEndpoints;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The wallet against the stand-in, as the seller (member 10002, the one with an account):
 * the account screen and recharge, the cash / virtual lists, the filters and their results, the
 * language picker and one record.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	/**
	 * A new rule for each test, so payments, records and balances start from the same stored data
	 * every time.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@Before
	public void setUp() throws Exception {
		// The locale is fixed before the seller logs in, so requests that carry the language and
		// the formatted texts match the expectations.
		LocaleManager.saveLocale(new LocaleManager.LocaleInfo("110", "zh_CN"), "China");
		LoginSupport.logInSeller();
	}

	@Test
	public void accountShowsDynamicsAndBalanceAndOpensDetailsAndRecharge() throws Exception {
		// the centre tab of MainActivity; its account entry starts the screen
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
				.putBoolean("firstStart", false).putBoolean("isFirstEnterHome", false).commit();
		// MainActivity logs the saved member in again; its reply fills the balance, so wait for it first
		LocaleManager.user.setGrade(null);
		// showPage opens MainActivity on the centre tab, where the account entry lives.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra("showPage", R.id.main_center_rb)).setup().get();
		// The balance stays null until the login reply arrives, and that is what this condition
		// tests.
		waitUntil("the login at start", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LocaleManager.user.getBalance() != null;
			}
		});
		// Clears queued starts so next(main) returns the account intent.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.account).performClick();
		UserAccountManagerActivity account = start(UserAccountManagerActivity.class, next(main));
		TextView available = (TextView) account.findViewById(R.id.tv_available_money);
		// The account screen shows 120.50 available and 20.00 frozen; the user's balance then
		// becomes 140.50, their sum.
		waitUntil("the balance", textIs(available, "120.50" + account.getString(R.string.lao_yuan)));
		assertText(account, R.id.tv_freeze_money, "20.00" + account.getString(R.string.lao_yuan));
		assertText(account, R.id.tv_user_no, "10002");
		assertEquals("140.50", LocaleManager.user.getBalance());
		shadowOf(Looper.getMainLooper()).idle();
		assertText(main, R.id.laoyuan, "140.50" + account.getString(R.string.lao_yuan)); // message 358 refreshed the centre
		// The account dynamics load separately from the balance, so the test waits for the
		// deadline to become visible before reading it.
		waitUntil("the dynamics", visible(account.findViewById(R.id.tv_account_dynamic_deadline)));
		assertTrue(text(account, R.id.tv_account_dynamic_deadline).contains("2027-03-15"));
		assertEquals(View.VISIBLE, account.findViewById(R.id.tv_balance_insufficient).getVisibility()); // jjgjzxx "false"

		// The toolbar's right item opens the record list with a plain start, while recharge
		// further down is started for result.
		shadowOf(account).clickMenuItem(R.id.user_account_toolbar_right);
		assertEquals(AccountListActivity.class.getName(), next(account).getComponent().getClassName());
		account.findViewById(R.id.btn_rechange).performClick(); // android:onClick="rechange"
		Intent recharge = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());

		// a frozen account is refused
		LocaleManager.user.setOrigin("freeze");
		// With origin set to "freeze", recharge starts nothing and shows account_freeze_tipA
		// instead.
		shadowOf(account).clearNextStartedActivities();
		account.findViewById(R.id.btn_rechange).performClick();
		assertNull(shadowOf(account).getNextStartedActivity());
		assertEquals(account.getString(R.string.account_freeze_tipA), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memberWithoutAccountGetsTheNoAccountLayout() throws Exception {
		// Logging in as the buyer replaces the seller from setUp; this member has no account, so
		// only the no-account layout is shown.
		LoginSupport.logInBuyer();
		UserAccountManagerActivity account = start(UserAccountManagerActivity.class, new Intent());
		waitUntil("the no-account layout", visible(account.findViewById(R.id.center_account_none)));
		assertEquals(View.GONE, account.findViewById(R.id.center_account_ll).getVisibility());
	}

	@Test
	public void rechargeStaysUnpaidUntilSettledThenTheAccountReloads() throws Exception {
		UserAccountManagerActivity account = start(UserAccountManagerActivity.class, new Intent());
		account.findViewById(R.id.btn_rechange).performClick();
		RechargeActivity recharge = start(RechargeActivity.class, shadowOf(account).getNextStartedActivityForResult().intent);
		// The currency list reuses the changeLocalLanguageLV id; it holds three rows, with USD at
		// position 1.
		ListView currencies = (ListView) recharge.findViewById(R.id.changeLocalLanguageLV);
		waitUntil("the currencies", rows(currencies, 3));
		assertEquals("美元 (USD)", currencies.getAdapter().getItem(1).toString());

		// The first payment of 10 comes back unpaid: a toast appears, the screen stays open, and
		// payment 2 is stored as unpaid.
		pay(recharge, currencies, "10");
		waitUntil("the unpaid answer", sent("/insertPaymentInfo", "money", "10"));
		waitUntil("the toast", toastIs("The payment is waiting to be paid"));
		assertFalse(recharge.isFinishing());
		assertEquals("unpaid", server.data().find("center_account_payments", "paymentNo", "2").optString("status"));

		// Once settleNextPayment marks the seller's next payment as paid, paying 10 again finishes
		// recharge with paymentNo 3 in its result.
		WalletEndpoints.settleNextPayment(server.get(), "10002"); // the payment service settles it
		pay(recharge, currencies, "10");
		waitUntil("the paid answer", finishing(recharge));
		Intent result = shadowOf(recharge).getResultIntent();
		assertEquals("3", result.getStringExtra("paymentNo"));
		// Passing the result to the account screen makes it reload, and the available amount then
		// reads 190.50.
		shadowOf(account).receiveResult(new Intent(account, RechargeActivity.class), Activity.RESULT_OK, result);
		waitUntil("the new balance", textIs((TextView) account.findViewById(R.id.tv_available_money),
				"190.50" + account.getString(R.string.lao_yuan)));
	}

	@Test
	public void listsShowCashAndVirtualRecordsAndTheFilterPerTab() throws Exception {
		AccountListActivity list = start(AccountListActivity.class, new Intent());
		// listOf finds both tab fragments, and both lists load without switching tabs.
		ListView cash = listOf(list, 0);
		ListView virtual = listOf(list, 1);
		waitUntil("the cash records", rows(cash, 3));
		waitUntil("the virtual records", rows(virtual, 3));
		assertEquals("C20261201003", item(cash, 0).tranNumber); // newest first
		assertEquals("V20261202003", item(virtual, 0).tranNumber);
		// The virtual list uses its own path, so the last request on this path is the cash list's,
		// sent for member 10002.
		StubRequest sent = server.get().lastRequest("/tranDetailsServiceWs/queryPageSandE");
		assertEquals("10002", sent.param("tbMemberId"));
		assertEquals("cash", sent.param("consumptionType"));

		// the cash list fills its tab, and a finger pulling it down shows the refresh spinner
		SwipeRefreshLayout pull = (SwipeRefreshLayout) list.findViewById(R.id.sfl);
		// Equal heights show the list fills its tab; a shorter list would leave part of the tab
		// outside the swipe target.
		assertEquals(((View) pull.getParent()).getHeight(), cash.getHeight());
		pullDown(list, cash);
		assertTrue(pull.isRefreshing());

		// The same toolbar item opens the cash filter on tab 0 and the virtual filter once tab 1
		// is selected.
		shadowOf(list).clickMenuItem(R.id.user_account_detail_toolbar_right);
		assertEquals(AccountCashFilterActivity.class.getName(), next(list).getComponent().getClassName());
		((TabLayout) list.findViewById(R.id.account_tb)).getTabAt(1).select();
		shadowOf(list).clickMenuItem(R.id.user_account_detail_toolbar_right);
		assertEquals(AccountVirtualFilterActivity.class.getName(), next(list).getComponent().getClassName());
	}

	@Test
	public void recordOpensInTheCashOrTheVirtualLayout() throws Exception {
		AccountListActivity list = start(AccountListActivity.class, new Intent());
		ListView cash = listOf(list, 0);
		ListView virtual = listOf(list, 1);
		waitUntil("the records", rows(cash, 3));
		waitUntil("the records", rows(virtual, 3));

		// Cash row 1 opens the detail in the cash layout: number, currency with amount, user id
		// and language label, with the shop name hidden.
		clickRow(cash, 1);
		Activity detail = start(AccountSingleDetailActivity.class, next(list));
		assertText(detail, R.id.tv_transaction_number, "C20261115002");
		assertText(detail, R.id.tv_currency, "CNY200");
		assertText(detail, R.id.tv_user_id, "10002");
		assertText(detail, R.id.tv_language_station, "简体中文");
		assertEquals(View.GONE, detail.findViewById(R.id.tv_shop_name).getVisibility());

		// Virtual row 0 uses the virtual layout, which shows the shop, the service content and the
		// amount in lao_yuan.
		clickRow(virtual, 0);
		detail = start(AccountSingleDetailActivity.class, next(list));
		assertText(detail, R.id.tv_shop_name, "Berg Textiles Store");
		assertText(detail, R.id.tv_service_content, "Bidding: wool coat");
		assertText(detail, R.id.tv_consumer_currency, "25" + detail.getString(R.string.lao_yuan));
	}

	@Test
	public void languagePickerListsTheMembersLanguagesAndReturnsThePick() throws Exception {
		// AccountCashFilterActivity: new Intent(.., AccountLanguageActivity.class).putExtra("isCash", true), for 100
		AccountCashFilterActivity filter = start(AccountCashFilterActivity.class, new Intent());
		filter.findViewById(R.id.tv_language_choose).performClick();
		// The cash filter opens the language picker for result; its intent is started directly as
		// the picker.
		Intent pick = shadowOf(filter).getNextStartedActivityForResult().intent;
		AccountLanguageActivity languages = start(AccountLanguageActivity.class, pick);
		ListView lv = (ListView) languages.findViewById(R.id.changeLocalLanguageLV);
		waitUntil("the cash languages", rows(lv, 2));
		assertEquals("en_US", ((NameCodeOption) lv.getAdapter().getItem(1)).getPassword()); // languages_mark order
		// The languages come from the server, not from a fixed list in the app.
		assertTrue(server.get().lastRequest("/tranDetailsServiceWs/languageQueryList") != null);

		// Picking row 1 finishes the picker with languageName "English"; handed back, the filter's
		// chooser shows that name.
		clickRow(lv, 1);
		assertTrue(languages.isFinishing());
		assertEquals("English", shadowOf(languages).getResultIntent().getStringExtra("languageName"));
		shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, shadowOf(languages).getResultIntent());
		assertText(filter, R.id.tv_language_choose, "English");

		// the virtual records' languages
		languages = start(AccountLanguageActivity.class, new Intent().putExtra("isCash", false));
		// Started with isCash false, the picker lists the virtual records' languages, which have
		// fr_FR at position 1.
		lv = (ListView) languages.findViewById(R.id.changeLocalLanguageLV);
		waitUntil("the virtual languages", rows(lv, 2));
		assertEquals("fr_FR", ((NameCodeOption) lv.getAdapter().getItem(1)).getPassword());
	}

	@Test
	public void cashFilterRefusesStartAfterEndAndListsTheFilteredRecords() throws Exception {
		AccountCashFilterActivity filter = start(AccountCashFilterActivity.class, new Intent());
		// pickDate takes calendar months. A start of 2026-11-2 after an end of 2026-10-1 is
		// refused with compare_time_error_msg, and nothing starts.
		pickDate(filter, R.id.tv_time_start, 2026, 11, 2);
		pickDate(filter, R.id.tv_time_end, 2026, 10, 1);
		shadowOf(filter).clickMenuItem(R.id.user_account_filter_toolbar_right);
		assertNull(shadowOf(filter).getNextStartedActivity());
		assertEquals(filter.getString(R.string.compare_time_error_msg), ShadowToast.getTextOfLatestToast());

		// A valid range from 2026-11-1 to 2026-12-2; the date extras are built without zero
		// padding, as sTime "2026-11-1" shows.
		pickDate(filter, R.id.tv_time_start, 2026, 11, 1);
		pickDate(filter, R.id.tv_time_end, 2026, 12, 2);
		filter.findViewById(R.id.rb_shop_decoration).performClick();
		filter.findViewById(R.id.tv_language_choose).performClick();
		// The picker's answer is supplied by hand, as English/en_US, and the later query carries
		// language en_US.
		shadowOf(filter).receiveResult(next(filter), Activity.RESULT_OK,
				new Intent().putExtra("languageName", "English").putExtra("languageCode", "en_US"));
		shadowOf(filter).clickMenuItem(R.id.user_account_filter_toolbar_right);
		Intent after = next(filter);
		assertEquals("2026-11-1", after.getStringExtra("sTime"));
		assertEquals("8", after.getStringExtra("tranType"));

		AccountCashAfterFilterActivity results = start(AccountCashAfterFilterActivity.class, after);
		ListView lv = (ListView) results.findViewById(R.id.lv);
		// Within the range, with this type and language, only the newest cash record matches.
		waitUntil("the filtered records", rows(lv, 1));
		assertEquals("C20261201003", item(lv, 0).tranNumber);
		StubRequest sent = server.get().lastRequest("/tranDetailsServiceWs/queryPageSandE");
		assertEquals("en_US", sent.param("language"));
		assertEquals("2026-12-2", sent.param("createEnd"));
		// A row opened from the filtered cash results marks its detail intent with fromCash true.
		clickRow(lv, 0);
		Intent detail = next(results);
		assertEquals(AccountSingleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getBooleanExtra("fromCash", false));

		// nothing matches: the no-data layout
		results = start(AccountCashAfterFilterActivity.class, new Intent().putExtra("tranNum", "NO-SUCH"));
		// A tranNum that no record has leaves the list empty, and the no-data layout appears.
		waitUntil("no data", visible(results.findViewById(R.id.noDataRootRL)));
	}

	@Test
	public void virtualFilterSendsTheKeywordAndListsTheMatches() throws Exception {
		AccountVirtualFilterActivity filter = start(AccountVirtualFilterActivity.class, new Intent());
		((EditText) filter.findViewById(R.id.ed_keyword)).setText("wool");
		// The keyword and the rb_jingjia type are both sent: the query carries biddingKeyword
		// "wool" and tranType "X01".
		filter.findViewById(R.id.rb_jingjia).performClick();
		shadowOf(filter).clickMenuItem(R.id.user_account_filter_toolbar_right);
		Intent after = next(filter);
		assertEquals(AccountVirtualAfterFilterActivity.class.getName(), after.getComponent().getClassName());

		AccountVirtualAfterFilterActivity results = start(AccountVirtualAfterFilterActivity.class, after);
		ListView lv = (ListView) results.findViewById(R.id.lv);
		waitUntil("the matches", rows(lv, 2));
		StubRequest sent = server.get().lastRequest("/virtualTranDetailsServiceWs/queryPageSandE");
		assertEquals("wool", sent.param("biddingKeyword"));
		assertEquals("X01", sent.param("tranType"));
		// The record reaches the detail as a Serializable AccountDetailVO extra; row 1's virtual
		// id is "1".
		clickRow(lv, 1);
		assertEquals("1", ((AccountCashItem) next(results).getSerializableExtra("AccountDetailVO")).tbVirtualTranDetailsId);
	}

	// ---------------------------------------------------------------------------------------------

	private static Intent next(Activity activity) {
		// Unlike MoreTest's next, this checks only that something started; callers check the
		// target class themselves.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertTrue("nothing started", i != null);
		return i;
	}

	/** The list of the AccountListActivity tab's fragment. */
	private static ListView listOf(AccountListActivity activity, int tab) {
		// Tab 0 takes the CashAccountListFragment; any other tab number takes the first other
		// fragment. Fragments whose view isn't created yet are skipped, and the helper fails if
		// none qualifies.
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		for (Fragment f : fragments) {
			boolean cash = f instanceof com.dramelor.section.center.activity.account.CashAccountListFragment;
			if (cash == (tab == 0) && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.lv);
			}
		}
		throw new AssertionError("no fragment for tab " + tab);
	}

	/** A finger drags down from the view's top edge and lets go. */
	private static void pullDown(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The drag starts 10 px below the top edge at mid-width, then makes 10 moves of 60 px, 10
		// ms apart, so it ends 600 px lower at 100 ms, with UP at 120 ms. Dispatching through the
		// activity lets the SwipeRefreshLayout intercept the drag.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + 10;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 600, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AccountCashItem item(ListView list, int position) {
		return (AccountCashItem) list.getAdapter().getItem(position);
	}

	private static void clickRow(ListView list, int position) {
		// getChildAt counts from the first visible row, so the view matches position only while
		// the list is scrolled to the top; performItemClick still runs if it is null.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private static void pickDate(Activity activity, int id, int year, int month, int day) {
		activity.findViewById(id).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are 0-based, so month - 1 lets callers pass calendar months; 11
		// becomes November.
		dialog.getDatePicker().updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks the currency at position 1 and confirms the amount. */
	private static void pay(Activity recharge, ListView currencies, String money) {
		// Clicking currency row 1 opens an amount dialog, a support-library AlertDialog; the
		// amount goes into the first EditText found in its decor view.
		clickRow(currencies, 1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText amount = findEdit(dialog.getWindow().getDecorView());
		amount.setText(money);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches depth first in child order and returns the first EditText, or null if the tree
	 * holds none.
	 */
	private static EditText findEdit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				EditText e = findEdit(g.getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	private static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both give false.
	 */
	private static Callable<Boolean> visible(final View view) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		};
	}

	/**
	 * Not static because it reads the server rule. The condition becomes true only when the latest
	 * request on path carries value under key, so an earlier matching request does not count.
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

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertText(Activity activity, int id, String text) {
		assertEquals(text, text(activity, id));
	}
}
