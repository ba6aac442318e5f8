/*
 * Walks the exhibition channel screen by screen against the stub server: the channel home, search,
 * the paged and filtered list, the detail with its registration checks, and both enrolment forms.
 * Each test builds its activity with start() from the extras a caller would send. It then waits
 * with waitFor until the asynchronous replies show up, and checks the views, the next started
 * intent and the parameters of the stub's last request for a path. LoginSupport supplies the
 * logins, and setUp clears the static user and region first. Lists are RecyclerViews reached
 * through waitForRows, which also idles the main looper so view holders exist before rows are
 * tapped.
 */
package com.dramelor.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.search.product.RegionBelongActivity;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.channel.activity.AudienceEnrollActivity;
import com.dramelor.section.channel.activity.BusinessEnrollActivity;
import com.dramelor.section.channel.activity.ChannelExhibitionActivity;
import com.dramelor.section.channel.activity.ChannelExhibitionDetailActivity;
import com.dramelor.section.channel.activity.ChannelExhibitionListActivity;
import com.dramelor.section.channel.activity.ChannelExhibitionListFilterActivity;
import com.dramelor.section.channel.activity.ChannelExhibitionSearchActivity;
import com.dramelor.stub.StubServerRule;
import com.dramelor.view.vo.ChannelInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The exhibition channel: classes, search, the list with its paging and filter,
 * the detail with its registration rules, and the two enrolment forms.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitionTest {

	/**
	 * server.get().lastRequest(path) gives the last request sent to that path, or null if none was
	 * sent, which the assertNull checks depend on.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Clearing before each test, rather than after, also keeps out a user or region left behind by
	 * other test classes.
	 */
	@Before
	public void setUp() {
		LocaleManager.user = null;
		LocaleManager.clearRegion();
	}

	@Test
	public void exhibitionChannelListsHeadlinesAndClassesAndOpensThemOrTheSearch() throws Exception {
		// as the home tab opens channel "09"
		Activity home = start(ChannelExhibitionActivity.class, new Intent().putExtra("channel", new ChannelInfo("09", "展会")));
		final ListView classes = (ListView) home.findViewById(R.id.channelOthersLV);
		final ViewGroup headlines = (ViewGroup) home.findViewById(R.id.slideShowViewPagerRL);
		// Four class rows and one child in the headline container mean both replies have been
		// applied; that single child is the ViewPager read below.
		waitFor("the headlines and the classes", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return classes.getAdapter().getCount() == 4 && headlines.getChildCount() == 1;
			}
		});
		ViewPager pager = (ViewPager) headlines.getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		// Headline pages are tagged with their index; tapping page 0 opens the detail of
		// exhibition 2.
		pager.findViewWithTag(0).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ChannelExhibitionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));

		// the classes show below the headline header, no "No data" over them
		assertEquals(View.GONE, home.findViewById(R.id.noDataRootRL).getVisibility());
		// Child 1 and position 1 are the same row: its class name is checked, then clicking it
		// must start the list with the FROM_CLASSIFY source and classifyId 1.
		assertEquals("机械", text(classes.getChildAt(1), R.id.categoty_name_tv));
		classes.performItemClick(null, 1, 0);
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(ChannelExhibitionListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(ChannelExhibitionListActivity.FROM_CLASSIFY, list.getIntExtra("from", -1));
		assertEquals("1", list.getStringExtra("classifyId"));

		shadowOf(home).clickMenuItem(R.id.search_toolbar_right);
		assertEquals(ChannelExhibitionSearchActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchSendsDatesAndKeywordToTheList() throws Exception {
		Activity search = start(ChannelExhibitionSearchActivity.class, new Intent());
		// With neither dates nor keyword entered, the select button only shows the input_selector
		// toast and starts nothing.
		search.findViewById(R.id.select_btn).performClick();
		assertEquals(search.getString(R.string.input_selector), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		// DatePicker months are zero-based, so month 0 and month 2 reach the extras as the first
		// and third months in yyyy-MM-dd form.
		pickDate(search, R.id.time_start_tv, 2027, 0, 1);
		pickDate(search, R.id.time_end_tv, 2027, 2, 31);
		((EditText) search.findViewById(R.id.keyword_et)).setText("fair");
		search.findViewById(R.id.select_btn).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		// Search results reuse the list screen with the FROM_AREA source, and the dates travel as
		// stime and etime.
		assertEquals(ChannelExhibitionListActivity.FROM_AREA, next.getIntExtra("from", -1));
		assertEquals("2027-01-01", next.getStringExtra("stime"));
		assertEquals("2027-03-31", next.getStringExtra("etime"));

		// The list is built from the search's own intent, so the keyword and start date it sends
		// on must match what was picked: keyWord and beginTime.
		Activity list = start(ChannelExhibitionListActivity.class, next);
		RecyclerView rows = waitForRows(list, 2);
		assertEquals("Machine Tool Fair", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.exhibition_item_name_tv));
		assertEquals("fair", server.get().lastRequest("/queryExhibitionDetailsListWs").param("keyWord"));
		assertEquals("2027-01-01", server.get().lastRequest("/queryExhibitionDetailsListWs").param("beginTime"));
	}

	@Test
	public void listPagesOnAFlingAtTheEndFiltersAndOpensADetail() throws Exception {
		Activity list = start(ChannelExhibitionListActivity.class, new Intent()
				.putExtra("from", ChannelExhibitionListActivity.FROM_CLASSIFY).putExtra("classifyId", "1"));
		// A class list's first page holds ten exhibitions.
		RecyclerView rows = waitForRows(list, 10);

		// a pull-down reloads page 1 (a reply that comes before the screen is shown leaves the
		// spinner on, and no next page loads while it spins)
		final SwipeRefreshLayout pull = (SwipeRefreshLayout) list.findViewById(R.id.searchExhibitionRefreshL);
		// The spinner is switched on by hand before the pull, so the wait below only ends once the
		// reload's reply turns it off.
		pull.setRefreshing(true);
		LoginSupport.pullToRefresh(pull);
		waitFor("the reload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
		// After the reload the list holds page 1's ten rows again, replacing them rather than
		// adding ten more.
		rows = waitForRows(list, 10);

		// a fling that ends on the last row
		rows.scrollToPosition(9);
		// Idling lets the scroll and layout finish, so the last row is on screen before the scroll
		// state changes.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// setScrollState is private, so reflection puts the list into the SETTLING state a fling
		// reports; the list is then expected to load page 2, which adds one row and sends pn 2.
		Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
		state.setAccessible(true);
		state.invoke(rows, RecyclerView.SCROLL_STATE_SETTLING);
		waitForRows(list, 11);
		assertEquals("2", server.get().lastRequest("/queryExhibitionDetailsListWs").param("pn"));

		// The filter intent is kept because receiveResult below must be handed the same intent to
		// deliver the filter's answer to the list.
		shadowOf(list).clickMenuItem(R.id.channel_exhibition_list_toolbar_right);
		Intent toFilter = shadowOf(list).getNextStartedActivity();
		Activity filter = start(ChannelExhibitionListFilterActivity.class, toFilter);
		filter.findViewById(R.id.exhibition_list_filter_addr_rl).performClick();
		Intent toRegion = shadowOf(filter).getNextStartedActivity();
		assertEquals(RegionBelongActivity.class.getName(), toRegion.getComponent().getClassName());
		assertTrue(toRegion.getBooleanExtra("isAllArea", false));
		// The region picker's reply is simulated: region 121 at level 2 with its display text,
		// which the filter must show in its address field.
		shadowOf(filter).receiveResult(toRegion, Activity.RESULT_OK, new Intent().putExtra("id", "121")
				.putExtra("currentLevel", 2).putExtra("area", "Europe-United Kingdom"));
		assertEquals("Europe-United Kingdom", text(filter.getWindow().getDecorView(), R.id.exhibition_list_filter_addr_tv));
		((RadioButton) filter.findViewById(R.id.exhibition_status_starting_rb)).setChecked(true);
		// Confirming the filter sets result code 1 and a result intent; Robolectric does not pass
		// results between the two activities, so they are fed back to the list by hand.
		shadowOf(filter).clickMenuItem(R.id.channel_exhibition_filter_toolbar_right);
		assertEquals(1, shadowOf(filter).getResultCode());
		shadowOf(list).receiveResult(toFilter, 1, shadowOf(filter).getResultIntent());
		// The filtered query returns a single exhibition and restarts paging: pn goes back to 1,
		// while classifyId from the list's own intent is still sent.
		rows = waitForRows(list, 1);
		JSONObject sent = server.get().lastRequest("/queryExhibitionDetailsListWs").param();
		// Checking the "starting" radio button is sent as status 3, and the picked region as
		// CountryId 121.
		assertEquals("3", sent.getString("status"));
		assertEquals("121", sent.getString("CountryId"));
		assertEquals("1", sent.getString("classifyId"));
		assertEquals("1", sent.getString("pn"));

		// The single filtered row opens the detail of exhibition 10.
		rows.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(ChannelExhibitionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10", detail.getStringExtra("id"));
	}

	@Test
	public void detailShowsTheExhibitionAndOpensTheExhibitorFormAfterLogin() throws Exception {
		final Activity detail = start(ChannelExhibitionDetailActivity.class, new Intent().putExtra("id", "1"));
		// The detail loads asynchronously after setup, so its title is awaited before any other
		// field is read.
		waitFor("the detail", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Machine Tool Fair".equals(text(detail.getWindow().getDecorView(), R.id.exhibition_detail_title_tv));
			}
		});
		assertEquals("Shenzhen Exhibition Centre", text(detail.getWindow().getDecorView(), R.id.exhibition_detail_venue_tv));

		// Visitor registration as a guest starts login instead of a form.
		detail.findViewById(R.id.audience_registration_LL).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		LoginSupport.logInBuyer();
		// After login the same detail screen is reused; exhibitor registration first asks the
		// server to check enrolment, so the form starts only after that reply, which is why this
		// waits.
		detail.findViewById(R.id.business_registration_LL).performClick();
		waitFor("the exhibitor form", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peekNextStartedActivity leaves the intent queued for the getNextStartedActivity
				// below.
				return shadowOf(detail).peekNextStartedActivity() != null;
			}
		});
		Intent form = shadowOf(detail).getNextStartedActivity();
		assertEquals(BusinessEnrollActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("1", form.getStringExtra("id"));
		JSONObject check = server.get().lastRequest("/exhibitionConRowEnrollWs").param();
		// The check carries type 2, the exhibitor form's type, and the buyer's memberId 10001.
		assertEquals("2", check.getString("type"));
		assertEquals("10001", check.getString("memberId"));
	}

	@Test
	public void registrationIsRefusedForAnEndedExhibitionAndAnEnrolledMember() throws Exception {
		LoginSupport.logInBuyer();
		Activity ended = detailOf("14");
		ended.findViewById(R.id.audience_registration_LL).performClick();
		// The refusal for ended exhibition 14 needs no server: the null request shows no enrol
		// check was sent.
		assertEquals(ended.getString(R.string.exhibition_is_over), ShadowToast.getTextOfLatestToast());
		assertNull(server.get().lastRequest("/exhibitionConRowEnrollWs"));

		final Activity enrolled = detailOf("12"); // the buyer is a visitor there already
		enrolled.findViewById(R.id.audience_registration_LL).performClick();
		// Here the refusal depends on the server's enrol check, so the toast is awaited, and
		// afterwards no form may have started.
		waitFor("the enrol check", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return enrolled.getString(R.string.already_enrolled).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(enrolled).getNextStartedActivity());
	}

	@Test
	public void registeringOnADetailThatFailedToLoadOpensNoForm() throws Exception {
		LoginSupport.logInBuyer();
		server.data().delete("channel_exhibition", "ID", "1"); // withdrawn after the list was shown
		// Exhibition 1 is deleted before its detail loads, so the reply fails and the
		// load_data_error toast shows.
		final Activity gone = start(ChannelExhibitionDetailActivity.class, new Intent().putExtra("id", "1"));
		waitFor("the load error", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return gone.getString(R.string.load_data_error).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Registering on the failed detail must neither start a form nor send an enrol check.
		gone.findViewById(R.id.audience_registration_LL).performClick();
		assertNull(shadowOf(gone).getNextStartedActivity());
		assertNull(server.get().lastRequest("/exhibitionConRowEnrollWs"));
	}

	@Test
	public void visitorFormChecksTheEmailAndEnrols() throws Exception {
		LoginSupport.logInBuyer();
		final Activity form = start(AudienceEnrollActivity.class, new Intent().putExtra("id", "1"));
		// fill sets every field but gives a malformed email, so the button only toasts
		// tip_wrong_mail_address and nothing reaches the server.
		fill(form, "not-an-email");
		form.findViewById(R.id.ar_immediately_registered_btn).performClick();
		assertEquals(form.getString(R.string.tip_wrong_mail_address), ShadowToast.getTextOfLatestToast());
		assertNull(server.get().lastRequest("/exhibitionInsertEnrollWs"));

		((EditText) form.findViewById(R.id.ar_email_et)).setText("li.wei@example.com");
		// Choosing the female button is stored as sex 2.
		form.findViewById(R.id.ar_female_rbtn).performClick();
		form.findViewById(R.id.ar_immediately_registered_btn).performClick();
		// The form finishes itself once the enrolment succeeds, so isFinishing marks the reply as
		// handled.
		waitFor("the enrolment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(form.getString(R.string.enroll_success), ShadowToast.getTextOfLatestToast());
		// Visitor enrolments are stored with type 1, read back here from the stub table for
		// exhibition 1.
		JSONObject row = enrolment("1", "1");
		// The form's phone parts are stored joined by dashes: +86 and 13912345678 become
		// +86-13912345678, while the telephone's three filled parts end with a trailing dash.
		assertEquals("+86-13912345678", row.getString("mobile"));
		assertEquals("+86-755-1234567-", row.getString("telephone"));
		assertEquals("2", row.getString("sex"));
	}

	@Test
	public void exhibitorFormEnrolsAsType2() throws Exception {
		LoginSupport.logInBuyer();
		final Activity form = start(BusinessEnrollActivity.class, new Intent().putExtra("id", "1"));
		fill(form, "li.wei@example.com");
		form.findViewById(R.id.ar_immediately_registered_btn).performClick();
		waitFor("the enrolment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.isFinishing();
			}
		});
		// The exhibitor form stores type 2 for the logged-in buyer, 10001.
		assertEquals("10001", enrolment("1", "2").getString("memberId"));
	}

	// ---------------------------------------------------------------- helpers

	private static Activity start(Class<? extends Activity> screen, Intent intent) {
		// The intent is copied and its class set, so callers pass only extras and the component
		// always names the screen being built.
		Intent i = new Intent(intent).setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/**
	 * Delegates to LoginSupport.waitUntil, passing a label that names what is being awaited.
	 */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		LoginSupport.waitUntil(what, condition);
	}

	private static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Every list screen here shows its rows in searchExhibitionRV; the count must match exactly,
	 * and a null adapter counts as not ready.
	 */
	private static RecyclerView waitForRows(Activity list, final int count) throws Exception {
		final RecyclerView rows = (RecyclerView) list.findViewById(R.id.searchExhibitionRV);
		waitFor(count + " exhibitions", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getAdapter() != null && rows.getAdapter().getItemCount() == count;
			}
		});
		// Idling after the count matches lets layout run, so findViewHolderForAdapterPosition has
		// holders to return.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return rows;
	}

	/**
	 * Tapping the field opens a DatePickerDialog; month is zero-based as in DatePicker, and idling
	 * afterwards lets the chosen date reach the field.
	 */
	private static void pickDate(Activity screen, int field, int year, int month, int day) {
		screen.findViewById(field).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.getDatePicker().updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * A detail counts as loaded once its title view holds any text at all.
	 */
	private static Activity detailOf(final String id) throws Exception {
		final Activity detail = start(ChannelExhibitionDetailActivity.class, new Intent().putExtra("id", id));
		waitFor("the detail of " + id, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(detail.getWindow().getDecorView(), R.id.exhibition_detail_title_tv).length() > 0;
			}
		});
		return detail;
	}

	private static void fill(Activity form, String email) {
		((EditText) form.findViewById(R.id.ar_name_et)).setText("Li Wei");
		((EditText) form.findViewById(R.id.ar_mobile_international_code_et)).setText("+86");
		((EditText) form.findViewById(R.id.ar_mobile_number_et)).setText("13912345678");
		((EditText) form.findViewById(R.id.ar_telephone_international_code_et)).setText("+86");
		((EditText) form.findViewById(R.id.ar_telephone_area_code_et)).setText("755");
		((EditText) form.findViewById(R.id.ar_telephone_number_et)).setText("1234567");
		((EditText) form.findViewById(R.id.ar_email_et)).setText(email);
	}

	/**
	 * Returns the first enrolment row for the exhibition whose type matches as a string.
	 */
	private JSONObject enrolment(String exhibitionId, String type) {
		List<JSONObject> rows = server.get().data().where("channel_exhibition_enroll", "exhibitionId", exhibitionId);
		for (JSONObject r : rows) {
			if (type.equals(r.optString("type"))) {
				return r;
			}
		}
		// With no match, this fails the test with the message, so the null return below is never
		// reached.
		assertTrue("no enrolment of type " + type + " for " + exhibitionId, false);
		return null;
	}
}
