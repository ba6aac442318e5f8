/*
 * Exercises the centre's settings screen and the screens it leads to through Robolectric, with
 * StubServerRule answering network calls and LoginSupport logging members in. openSettings builds
 * one MainActivity on the centre tab, clicks its setting entry and starts the captured
 * MoreActivity intent. Because Robolectric does not pass results between activities, tests hand
 * MoreActivity's result back to main with receiveResult and then check how the centre reacts.
 * Small helpers tap views as a finger would, pop the next started intent, confirm the latest alert
 * dialog and build toast conditions for waitUntil.
 */
package com.dramelor.center;

import static com.dramelor.LoginSupport.finishing;
import static com.dramelor.LoginSupport.waitUntil;
import static com.dramelor.center.CenterScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.util.FileUtils;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.center.activity.more.AboutDetailActivity;
import com.dramelor.section.center.activity.more.AboutLao1818Activity;
import com.dramelor.section.center.activity.more.ChangeLanguageActivity;
import com.dramelor.section.center.activity.more.MoreActivity;
import com.dramelor.section.center.activity.more.UserSuggestionsActivity;
import com.dramelor.section.center.model.NameCodeOption;
import com.dramelor.stub.StubServerRule;
import com.dramelor.view.UpdateDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Settings, about and feedback against the stand-in: MoreActivity as the centre tab of
 * MainActivity starts it (for result 20001) and what the centre does with its result, the about and
 * agreement screens, the language picker, the feedback form and the Weibo callback screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * JUnit makes a fresh test instance for each test method, so every test gets its own rule;
	 * server.get() exposes the recorded requests and server.data() the tables that tests read and
	 * change.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Null at the start of each test and built on the first openSettings call; later calls reuse
	 * it, so every MoreActivity in a test is started from the same centre.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Clearing the static user makes every test start signed out; tests that need a member log
		// one in themselves.
		LocaleManager.user = null;
		// Fixes the saved locale so that language-dependent requests and texts do not carry over
		// from an earlier test.
		LocaleManager.saveLocale(new LocaleManager.LocaleInfo("110", "zh_CN"), "China");
		// commit() writes synchronously, unlike apply(), so both flags are stored before
		// openSettings builds MainActivity.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("firstStart", false).putBoolean("isFirstEnterHome", false).commit();
	}

	@Test
	public void settingsClearTheCacheAndOpenAboutAgreementAndSuggestions() throws Exception {
		// each row is tapped on its label
		MoreActivity more = openSettings();
		// While the cache holds no files, tapping the row only shows the no-cache toast and opens
		// no confirmation dialog.
		tap(more.findViewById(R.id.clearCache_TV));
		assertEquals(more.getString(R.string.no_cache_cleared), ShadowToast.getTextOfLatestToast());

		// Writes 300 * 1024 = 307200 bytes, so the label must read 300.00KB: the byte size divided
		// by 1024 and shown with two decimals.
		File cached = new File(FileUtils.getMyCachePath(), "img.bin");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[300 * 1024]);
		out.close();
		// A fresh MoreActivity is started so that its label is computed with the file present.
		more = openSettings();
		assertEquals(more.getString(R.string.clear_cache) + "(300.00KB)", text(more, R.id.clearCache_TV));
		tap(more.findViewById(R.id.clearCache_TV));
		confirm();
		assertFalse(cached.exists());
		assertEquals(more.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());

		tap(more.findViewById(R.id.about_me_TV));
		Activity about = start(AboutLao1818Activity.class, next(more, AboutLao1818Activity.class));
		assertEquals(about.getString(R.string.for_android_version, "1.13"), text(about, R.id.tv_version));
		tap(more.findViewById(R.id.service_deal_TV));
		// The default of true makes the assertion fail when the extra is missing, so the agreement
		// must be requested explicitly with false.
		assertFalse(next(more, AboutDetailActivity.class).getBooleanExtra("isHelpCenter", true));

		// suggestions: the login screen (for result 2020) without a member, the form with one
		tap(more.findViewById(R.id.user_suggest_TV));
		// Without a member, the suggestions row starts LoginActivity for result instead of the
		// form.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(more).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Drops every queued start so that next() below sees only the intent from the following
		// tap.
		shadowOf(more).clearNextStartedActivities();
		LoginSupport.logInBuyer();
		tap(more.findViewById(R.id.user_suggest_TV));
		next(more, UserSuggestionsActivity.class);
	}

	@Test
	public void aNewerVersionReturnsTheResultThatShowsTheUpdateDialog() throws Exception {
		MoreActivity more = openSettings();
		more.findViewById(R.id.centerCheckUpdate_FL).performClick();
		// The version check answers asynchronously; MoreActivity finishes with a result only after
		// the reply arrives.
		waitUntil("the update result", finishing(more));
		assertEquals("exampleapp", server.get().lastRequest("/getNewVersion").param("name"));
		Intent result = shadowOf(more).getResultIntent();
		assertTrue(result.getBooleanExtra("isUpdate", false));
		// The result is handed to main by hand, and main responds by showing an UpdateDialog.
		shadowOf(main).receiveResult(new Intent(main, MoreActivity.class), Activity.RESULT_OK, result);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());

		// no newer version: a toast, the screen stays
		server.data().find("versions", "name", "exampleapp").put("version", "14");
		// With the stored version raised to 14 just above, the reply reports no newer version, so
		// the reopened screen toasts and does not finish.
		more = openSettings();
		more.findViewById(R.id.centerCheckUpdate_FL).performClick();
		waitUntil("the toast", toastIs(more.getString(R.string.already_using_the_latest_version_thanks)));
		assertFalse(more.isFinishing());
	}

	@Test
	public void logoutClearsTheMemberAndPasswordAndTheCentreShowsSignedOut() throws Exception {
		LoginSupport.logInSeller();
		// Mode 0 is MODE_PRIVATE; this is the same file LoginActivity writes, so removals made
		// during logout show up in this object.
		SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("LoginMessage", 0);
		assertTrue("LoginActivity saved the password", login.contains("password"));
		MoreActivity more = openSettings();
		assertEquals(View.VISIBLE, more.findViewById(R.id.login_out).getVisibility());
		// With a member logged in, the centre hides its login entry and settings shows the logout
		// button.
		assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());

		more.findViewById(R.id.login_out).performClick();
		// Confirming logout clears the static user and the saved password and sets isCanLogin to
		// false; the default of true in the check makes a missing key fail. The result carries
		// isLoginOut.
		confirm();
		assertNull(LocaleManager.user);
		assertFalse(login.contains("password"));
		assertFalse(login.getBoolean("isCanLogin", true));
		assertTrue(shadowOf(more).getResultIntent().getBooleanExtra("isLoginOut", false));
		// Passing the logout result to main is what makes the centre show its login entry again.
		shadowOf(main).receiveResult(new Intent(main, MoreActivity.class), Activity.RESULT_OK, shadowOf(more).getResultIntent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());

		// a third-party login keeps its saved entry
		LoginSupport.logInSeller();
		String saved = login.getString("password", null);
		// With isOtherThirdPartyLogin set, logging out must leave the saved password exactly as it
		// was.
		login.edit().putBoolean("isOtherThirdPartyLogin", true).commit();
		more = openSettings();
		more.findViewById(R.id.login_out).performClick();
		confirm();
		assertEquals(saved, login.getString("password", null));
	}

	@Test
	public void aboutDetailShowsTheAgreementOrTheHelpText() throws Exception {
		// MoreActivity / RegistActivity: putExtra("isHelpCenter", false)
		Activity detail = start(AboutDetailActivity.class, new Intent().putExtra("isHelpCenter", false));
		assertEquals(detail.getString(R.string.service_agreement_title), text(detail, R.id.helpAboutTitleTV));
		assertTrue(text(detail, R.id.helpAboutTextTV).startsWith("1. The service is provided to registered members.\n2."));
		// With no extra at all, the screen falls back to the help-centre title.
		detail = start(AboutDetailActivity.class, new Intent());
		assertEquals(detail.getString(R.string.help_center_title), text(detail, R.id.helpAboutTitleTV));
	}

	@Test
	public void languagePickerMarksTheCurrentLanguageAndReturnsThePick() throws Exception {
		// TranslateSettingActivity: putExtra("defaultLanguageCode", code), for result 102
		Activity picker = start(ChangeLanguageActivity.class, new Intent().putExtra("defaultLanguageCode", "en_US"));
		ListView list = (ListView) picker.findViewById(R.id.changeLocalLanguageLV);
		// Six languages; en_US sits at position 2, so it alone is marked checked because it
		// matches defaultLanguageCode.
		assertEquals(6, list.getAdapter().getCount());
		assertTrue(((NameCodeOption) list.getAdapter().getItem(2)).isChecked());
		assertFalse(((NameCodeOption) list.getAdapter().getItem(0)).isChecked());
		// A null view with position 3 and id 3 is enough. The picker finishes at once, returning
		// both the code and the display name of the entry at position 3.
		list.performItemClick(null, 3, 3);
		assertTrue(picker.isFinishing());
		assertEquals("fr_FR", shadowOf(picker).getResultIntent().getStringExtra("languageCode"));
		assertEquals("Français", shadowOf(picker).getResultIntent().getStringExtra("languageName"));
	}

	@Test
	public void feedbackRefusesAnEmptyTextAndSubmits() throws Exception {
		LoginSupport.logInBuyer();
		UserSuggestionsActivity form = start(UserSuggestionsActivity.class, new Intent());
		((EditText) form.findViewById(R.id.UserSuggestionsET)).setText("   ");
		// Whitespace-only text counts as empty: the toast appears and no insert request reaches
		// the server, so lastRequest stays null.
		form.findViewById(R.id.UserSuggestSubmitBtn).performClick();
		assertEquals(form.getString(R.string.mail_box_content_isnull_error), ShadowToast.getTextOfLatestToast());
		assertNull(server.get().lastRequest("/cmsHelpSuggestComplainInsert"));

		((EditText) form.findViewById(R.id.UserSuggestionsET)).setText("Please add a dark theme");
		((EditText) form.findViewById(R.id.UserSuggestContactET)).setText("13800000001");
		form.findViewById(R.id.UserSuggestSubmitBtn).performClick();
		waitUntil("the submit", finishing(form));
		assertEquals(form.getString(R.string.submitted_support), ShadowToast.getTextOfLatestToast());
		// Exactly one stored row, holding the buyer's member id 10001 and the submitted text.
		List<JSONObject> rows = server.data().all("center_suggestions");
		assertEquals(1, rows.size());
		assertEquals("10001", rows.get(0).optString("memberid"));
		assertEquals("Please add a dark theme", rows.get(0).optString("contentdesc"));
	}

	// ---------------------------------------------------------------------------------------------

	/** MainActivity on the centre tab; its setting entry starts MoreActivity for result. */
	private MoreActivity openSettings() throws Exception {
		// showPage set to the centre radio button opens MainActivity on the tab that holds the
		// setting entry; setup() runs the lifecycle up to resume.
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					MainActivity.class).putExtra("showPage", R.id.main_center_rb)).setup().get();
		}
		// Runs main-looper tasks queued by MainActivity's start or by an earlier result before the
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the queue makes the lookup below see only the setting click's intent.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.setting).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
		return start(MoreActivity.class, intent);
	}

	/** A finger's tap at the middle of the view, as the window dispatches it. */
	private static void tap(View view) {
		// The window location plus half the width and height gives the view's centre in window
		// coordinates. DOWN and UP are dispatched to the root view, so the touch goes through
		// normal hit testing, unlike performClick. The tap therefore only works if the label is
		// laid out under that point.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
		}
		// Lets click handlers posted during the touch run before the caller checks toasts or
		// started intents.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops the next intent started without a result and fails unless it targets type. A null
	 * intent is compared as a null class name, so the assertion reports the problem instead of a
	 * NullPointerException.
	 */
	private static Intent next(Activity from, Class<?> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	/**
	 * Takes the latest android.app AlertDialog, requires it to be showing, presses its positive
	 * button, then drains the main looper so the button's work runs.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Condition for waitUntil that compares only the latest toast; earlier toasts with the same
	 * text do not count.
	 */
	private static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}
}
