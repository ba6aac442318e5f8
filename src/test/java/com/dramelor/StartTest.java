/*
 * Starts the app's screens under Robolectric against servers run by StubServerRule. Each test
 * checks the screen flow and the requests the servers recorded. Before each test, setUp clears the
 * static state the app keeps, and the default Locale is restored afterwards because some tests
 * change it. A test shapes the run by writing the "config" preferences and by setting the SIM
 * operator and network through shadows before it starts a screen. Replies arrive asynchronously,
 * so assertions come after waitUntil or nextStarted, which run the main looper for a bounded time.
 */
package com.dramelor;

import static com.dramelor.StartScreens.GUIDE;
import static com.dramelor.StartScreens.MAIN;
import static com.dramelor.StartScreens.SPLASH;
import static com.dramelor.StartScreens.SUB_GUIDE;
import static com.dramelor.StartScreens.UPDATE_SERVICE;
import static com.dramelor.StartScreens.find;
import static com.dramelor.StartScreens.nextStarted;
import static com.dramelor.StartScreens.start;
import static com.dramelor.StartScreens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNoException;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.stub.StubRequest;
import com.dramelor.stub.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The program's start under Robolectric, against the in-process stand-in servers: the first
 * run (country by SIM MCC and its fallbacks, the preloads, the guide), later runs, the main screen's
 * tabs, sub-guide and back keys, auto-login, the update check and download, and the reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * JUnit applies the rule to each test. server.get() gives the recorded requests that the
	 * assertions read through lastRequest, requests and count.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Saved so tearDown can undo Locale.setDefault calls. Otherwise a changed Locale would leak
	 * into later tests in the same JVM.
	 */
	private Locale oldLocale;

	@Before
	public void setUp() throws Exception {
		oldLocale = Locale.getDefault();
		// Statics such as LocaleManager.user and the station survive between tests in one JVM.
		// They are cleared so the app sees what a new process would.
		StartScreens.freshProcess();
	}

	@After
	public void tearDown() {
		Locale.setDefault(oldLocale);
	}

	// ---------------------------------------------------------------- first run and later runs

	@Test
	public void firstRunFindsCountryBySimPreloadsAndShowsGuide() throws Exception {
		// The first three digits of a SIM operator code are its MCC, so "23415" gives the "234"
		// that the country lookup must receive.
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("23415");

		// No firstStart preference is written, so Splash must take its first-run path to the
		// guide.
		Activity splash = start(SPLASH, launcherIntent());
		Intent next = nextStarted(splash, GUIDE);

		// The fallback is true, so this assertion also fails when the extra is missing, not only
		// when it is true.
		assertFalse(next.getBooleanExtra("isForNewUserHelp", true));
		// Splash must finish once it hands over to the guide.
		assertTrue(splash.isFinishing());
		// the first run also asks the launcher for a shortcut to Splash
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		// Taking broadcast 0 assumes the shortcut request is the first broadcast sent in the run.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(SPLASH, ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		// the MCC reached the country-by-MCC service (under the key the app's URL gives it)
		assertEquals("234", server.get().lastRequest("/getAllCountryByMCC").query.get(""));
		// country 121 from the bundled database -> its settings, then the preloads for it
		assertEquals("121", server.get().lastRequest("/findAllByCountryId").param("countryId"));
		// The country lookup has filled the LocaleManager statics, and the language has also been
		// saved under languageStation.
		assertEquals("en_US", LocaleManager.getLanguage());
		assertEquals("121", LocaleManager.getCountryCode());
		assertEquals("United Kingdom", LocaleManager.getCountryName());
		assertEquals("en_US", prefs().getString("languageStation", ""));
		assertEquals("121", server.get().lastRequest("/countryDetailsServletToMobile").param("countryId"));
		assertEquals("CHANNEL", server.get().lastRequest("/findListByTypeCode").param("typeCode"));
		// MyApplication's country code (44) is a separate value from LocaleManager's country code
		// (121), and both are checked.
		assertEquals("44", MyApplication.getInstance().getCountryCode());
		// Preloads checked here: 8 top categories after the CHANNEL type-code request, and 5
		// categories after the parentId 0 request.
		assertEquals(8, MyApplication.getInstance().getTopCategories().size());
		assertEquals("Worldwide sales", MyApplication.getInstance().getTopCategories().get(0).getName());
		assertEquals("United Kingdom", LocaleManager.getStation().getCountryName());
		assertEquals("0", server.get().lastRequest("/getClassifyByParentId").param("parentId"));
		assertEquals(5, MyApplication.getInstance().getCategories().size());
		assertEquals("Apparel", MyApplication.getInstance().getCategories().get(0).name);
		// The first run must write firstStart as false, which sends the next start straight to
		// Main.
		assertFalse(prefs().getBoolean("firstStart", true));
	}

	@Test
	public void firstRunWithoutSimUsesThePhoneLocale() throws Exception {
		// No SIM operator is set, so the country must come from the default Locale. The assertions
		// also require that the MCC service was never called.
		Locale.setDefault(Locale.FRANCE);

		Activity splash = start(SPLASH, launcherIntent());
		nextStarted(splash, GUIDE);

		assertNull(server.get().lastRequest("/getAllCountryByMCC"));
		assertEquals("122", LocaleManager.getCountryCode());
		assertEquals("fr_FR", LocaleManager.getLanguage());
		assertEquals("France", LocaleManager.getCountryName());
		assertEquals("33", MyApplication.getInstance().getCountryCode());
	}

	@Test
	public void firstRunWithUnknownMccAndLocaleUsesTheDefaultStation() throws Exception {
		// Neither MCC 999 nor pt_BR matches a country, so the run must fall back to station 110,
		// with country code 86 in MyApplication.
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("99901");
		Locale.setDefault(new Locale("pt", "BR"));

		Activity splash = start(SPLASH, launcherIntent());
		nextStarted(splash, GUIDE);

		assertEquals("999", server.get().lastRequest("/getAllCountryByMCC").query.get(""));
		assertEquals("110", LocaleManager.getCountryCode());
		assertEquals("110", server.get().lastRequest("/countryDetailsServletToMobile").param("countryId"));
		assertEquals("86", MyApplication.getInstance().getCountryCode());
	}

	@Test
	public void guideHasFourPagesDotsAndEnterOnTheLastPage() throws Exception {
		// Builds the Intent that Splash sends on a first run, so the guide can be started
		// directly.
		Intent fromSplash = new Intent().putExtra("isForNewUserHelp", false)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Activity guide = start(GUIDE, fromSplash);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guideActivityVP);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.guideActivityDotLL);
		Button enter = (Button) guide.findViewById(R.id.guideActivityBtn);

		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// Before each page change the enter button must still be invisible. After setCurrentItem,
		// idling runs the page listener, so the dot of the new page shows as focused.
		for (int page = 1; page <= 3; page++) {
			assertEquals(View.INVISIBLE, enter.getVisibility());
			pager.setCurrentItem(page);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertDot(dots, page);
		}
		// After the loop, page 3, the last of four, is shown, so the button has appeared with an
		// animation.
		assertEquals(View.VISIBLE, enter.getVisibility());
		assertNotNull(enter.getAnimation()); // alpha_appear
		// Going back to page 2 hides the button again. The pager then returns to page 3 before the
		// click.
		pager.setCurrentItem(2);
		assertEquals(View.INVISIBLE, enter.getVisibility());
		pager.setCurrentItem(3);

		enter.performClick();
		// Robolectric records the Intent passed to startActivity without launching anything, so
		// the test reads it back from the guide.
		assertEquals(MAIN, nextStarted(guide, MAIN).getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterRunGoesFromSplashStraightToMain() throws Exception {
		// Only firstStart is set, so this checks Splash alone. isFirstEnterHome is left unset.
		prefs().edit().putBoolean("firstStart", false).commit();

		Activity splash = start(SPLASH, launcherIntent());
		Intent next = nextStarted(splash, MAIN);

		// The showPage extra tells Main which tab to select; Splash must pick the home tab.
		assertEquals(R.id.main_home_rb, next.getIntExtra("showPage", 0));
		assertNull(server.get().lastRequest("/getAllCountryByMCC"));
		// A later run skips the MCC lookup but still loads the type-code list.
		assertNotNull(server.get().lastRequest("/findListByTypeCode"));
	}

	@Test
	public void laterRunOfflineStillReachesMain() throws Exception {
		prefs().edit().putBoolean("firstStart", false).commit();
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as offline. Splash must still reach Main without any
		// request reaching the servers.
		shadowOf(cm).setActiveNetworkInfo(null);

		Activity splash = start(SPLASH, launcherIntent());
		nextStarted(splash, MAIN);
		assertTrue(server.get().requests().isEmpty());
	}

	// ---------------------------------------------------------------- main screen

	@Test
	public void firstEntryShowsSubGuideOverHomeAndATapClosesIt() throws Exception {
		// laterRun is not called, so isFirstEnterHome is unset and Main must open the sub-guide
		// and then store the flag as false.
		Activity main = start(MAIN, fromSplash(R.id.main_home_rb));
		Intent sub = nextStarted(main, SUB_GUIDE);
		assertEquals(R.drawable.jackaroo1, sub.getIntExtra("imgRid", 0));
		assertFalse(prefs().getBoolean("isFirstEnterHome", true));

		// The recorded Intent is started by hand, because Robolectric does not launch started
		// activities.
		Activity subGuide = start(SUB_GUIDE, sub);
		ImageView image = (ImageView) subGuide.findViewById(R.id.sub_guide_iv);
		assertEquals(R.drawable.jackaroo1, shadowOf(image.getDrawable()).getCreatedFromResId());
		image.performClick();
		assertTrue(subGuide.isFinishing());

		// the next entry shows no sub-guide
		Activity again = start(MAIN, fromSplash(R.id.main_home_rb));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Nothing may have been started. Idling first lets any posted start run before the check.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void fourTabsSwitchAndKeepTheirFragments() throws Exception {
		// Marks the run as past the sub-guide, so it cannot take the place of the tab fragment
		// being checked.
		laterRun();
		FragmentActivity main = (FragmentActivity) start(MAIN, fromSplash(R.id.main_home_rb));
		// shown() requires exactly one fragment that is added and not hidden.
		Fragment home = shown(main);
		assertEquals("HomeContentFragment", home.getClass().getSimpleName());

		String[] expected = { "CategoryFragment", "ChannelFragment", "CenterFragment" };
		int[] tabs = { R.id.main_category_rb, R.id.main_channel_rb, R.id.main_center_rb };
		Fragment[] first = new Fragment[3];
		for (int i = 0; i < 3; i++) {
			((RadioButton) main.findViewById(tabs[i])).performClick();
			// Each tab's fragment must be created on its first click while home is hidden, not
			// removed.
			first[i] = shown(main);
			assertEquals(expected[i], first[i].getClass().getSimpleName());
			assertTrue(home.isHidden());
		}
		((RadioButton) main.findViewById(R.id.main_home_rb)).performClick();
		// Home must come back as the same instance, which shows that tabs are hidden and shown
		// rather than replaced.
		assertSame(home, shown(main));
		for (int i = 0; i < 3; i++) {
			((RadioButton) main.findViewById(tabs[i])).performClick();
			// A second visit to each tab must reuse its first fragment.
			assertSame(first[i], shown(main));
		}
		// Four fragments in total, one per tab, with no duplicates created by revisits.
		assertEquals(4, main.getSupportFragmentManager().getFragments().size());
		// No Wi-Fi was set in this test. The update tests call onWifi to get the check.
		assertNull("no update check off Wi-Fi", server.get().lastRequest("/getNewVersion"));
	}

	@Test
	public void doubleBackExits() throws Exception {
		laterRun();
		Activity main = start(MAIN, fromSplash(R.id.main_home_rb));

		// The first back press only shows the exit toast and leaves the activity running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// The second back press calls System.exit. NoExit turns that call into an ExitCalled
		// exception instead of ending the JVM.
		SecurityManager old = System.getSecurityManager();
		try {
			System.setSecurityManager(new NoExit());
		} catch (UnsupportedOperationException e) {
			// On a JVM that refuses setSecurityManager, the test is skipped instead of failing.
			assumeNoException("this JVM cannot catch System.exit", e);
		}
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the second back did not exit");
		} catch (ExitCalled e) {
			assertEquals(0, e.status);
		} finally {
			// The previous manager is restored in finally, so later tests run with normal exits.
			System.setSecurityManager(old);
		}
		// ExitCalled aborts the code after exit. Because of that, this assertion requires that
		// finish ran before the exit call.
		assertTrue(main.isFinishing());
	}

	// ---------------------------------------------------------------- auto-login

	@Test
	public void autoLoginByEmailFillsTheMemberAndTheCentreShowsIt() throws Exception {
		laterRun();
		// The LoginMessage preferences hold the auto-login flags and the encrypted credentials.
		// Because of the request assertion, the username that goes out must be the plain e-mail.
		context().getSharedPreferences("LoginMessage", Context.MODE_PRIVATE).edit()
				.putBoolean("isCanLogin", true).putBoolean("isOtherThirdPartyLogin", false)
				.putString("email", ParamEncryptor.encrypt("buyer@example.com"))
				.putString("password", ParamEncryptor.encrypt("secret01")).commit();

		// Starts on the centre tab, so the centre's views exist for the checks below.
		Activity main = start(MAIN, fromSplash(R.id.main_center_rb));
		waitUntil("the member from the auto-login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LocaleManager.user != null;
			}
		});
		assertEquals("buyer@example.com", server.get().lastRequest("/userLoginForB2B").param("username"));
		assertEquals("10001", LocaleManager.getUserIdString());

		// message 358 (sent by the login screens) refreshes the centre
		Message.obtain(MyApplication.getInstance().getHandler(), 358).sendToTarget();
		// Runs the queued message so the centre refreshes before its views are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Once a member is known, the login entry must be gone and the balance must show two
		// decimals followed by the currency string.
		assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
		assertEquals("Li Wei", ((TextView) main.findViewById(R.id.mail)).getText().toString());
		assertEquals("12.50" + main.getString(R.string.lao_yuan),
				((TextView) main.findViewById(R.id.laoyuan)).getText().toString());
	}

	@Test
	public void autoLoginByOpenIdFillsTheMember() throws Exception {
		laterRun();
		// With isOtherThirdPartyLogin set to true, the stored openid is used and no password is
		// stored.
		context().getSharedPreferences("LoginMessage", Context.MODE_PRIVATE).edit()
				.putBoolean("isCanLogin", true).putBoolean("isOtherThirdPartyLogin", true)
				.putString("openid", "QQ-OPENID-10002").commit();

		start(MAIN, fromSplash(R.id.main_home_rb));
		waitUntil("the member from the openId login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LocaleManager.user != null;
			}
		});
		StubRequest login = server.get().lastRequest("/queryMemberInfoByOpenId");
		// The openId login must be a POST, with the openId sent as a parameter.
		assertEquals("POST", login.method);
		assertEquals("QQ-OPENID-10002", login.param("openId"));
		assertEquals("10002", LocaleManager.getUserIdString());
		assertEquals("Anna Berg", LocaleManager.user.getNickname());
	}

	// ---------------------------------------------------------------- update

	@Test
	public void updateDialogDontRemindAndCancelStoresTheChoice() throws Exception {
		laterRun();
		// The update check runs only on Wi-Fi, so the connection is switched before Main starts.
		onWifi();
		start(MAIN, fromSplash(R.id.main_home_rb));
		// Waits until a dialog exists and is showing, because the version reply arrives
		// asynchronously.
		Dialog dialog = waitForUpdateDialog();
		assertEquals("andriod", server.get().lastRequest("/getNewVersion").param("mobileSystem"));
		assertNotNull(find(decor(dialog), TextView.class, "1. Faster search\n2. Fixes in the member centre"));

		// find returns the first CheckBox in the dialog. Ticking it and then pressing Cancel must
		// store is_auto_update as false.
		find(decor(dialog), CheckBox.class, null).performClick();
		find(decor(dialog), Button.class, context().getString(android.R.string.cancel)).performClick();

		assertFalse(dialog.isShowing());
		assertFalse(prefs().getBoolean("is_auto_update", true));

		// the next start of the program asks no more
		MyApplication.getInstance().setEnabled(true);
		// A second start of Main. The count must stay at one version request.
		start(MAIN, fromSplash(R.id.main_home_rb));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, count("/getNewVersion"));
	}

	@Test
	public void updateOkDownloadsFromTheStandInWithProgressThenInstalls() throws Exception {
		laterRun();
		onWifi();
		final Activity main = start(MAIN, fromSplash(R.id.main_home_rb));
		Dialog dialog = waitForUpdateDialog();
		// OK must close the dialog and start the download service. The service is only recorded,
		// so the test builds and runs it itself.
		find(decor(dialog), Button.class, context().getString(android.R.string.ok)).performClick();
		assertFalse(dialog.isShowing());
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(UPDATE_SERVICE, service.getComponent().getClassName());

		final ProgressBar bar = (ProgressBar) main.findViewById(R.id.update_progressbar);
		// Each broadcast adds its type, except type 362, which adds its progress value instead.
		final List<Integer> seen = new ArrayList<Integer>(); // what the service broadcasts: type, or progress
		context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				int type = i.getIntExtra("type", 0);
				seen.add(type == 362 ? i.getIntExtra("progress", -1) : type);
			}
		}, new IntentFilter(service.getComponent().getClassName() + ".UPDATE_TYPE_ACTION"));
		Class<? extends Service> serviceClass = Class.forName(UPDATE_SERVICE).asSubclass(Service.class);
		ServiceController<? extends Service> controller = Robolectric.buildService(serviceClass, service).create();
		// Must run before startCommand, so every broadcast sent during the download passes through
		// the copying context.
		copyBroadcasts(controller.get());
		// Robolectric's startCommand takes flags and a startId: here no flags and start id 1.
		controller.startCommand(0, 1);
		// The download ends with an ACTION_VIEW activity start, which is the install step.
		waitUntil("the install intent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(main).peekNextStartedActivity();
				return next != null && Intent.ACTION_VIEW.equals(next.getAction());
			}
		});
		// start, progress up to 100, done; the bar showed the progress and is gone again
		assertEquals(Integer.valueOf(359), seen.get(0));
		// Progress 100 must come just before the last type. With size > 3, at least two entries
		// lie between the first and the last.
		assertEquals(Integer.valueOf(100), seen.get(seen.size() - 2));
		assertEquals(Integer.valueOf(360), seen.get(seen.size() - 1));
		assertTrue(seen.size() > 3);
		// The bar must have reached 100 and then been hidden.
		assertEquals(100, bar.getProgress());
		assertEquals(View.GONE, bar.getVisibility());
		Intent install = shadowOf(main).getNextStartedActivity();
		// The install Intent carries the APK MIME type, with the data URI pointing at the
		// downloaded file.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getPath().endsWith("/download/lao1818.apk"));
		// The file must exceed 64 KiB (65536 bytes), so a truncated download fails the test.
		assertTrue(apk.length() > 64 * 1024); // the stand-in's package, whole
		assertEquals("m.tradeportal.example", server.get().lastRequest("/Mobile/tradeportal.apk").host);
	}

	// ---------------------------------------------------------------- reloads

	@Test
	public void tryConnectNetOfflineTellsAndOnlineReloadsAndRestartsOnTheSameTab() throws Exception {
		laterRun();
		final Activity main = start(MAIN, fromSplash(R.id.main_home_rb));
		((RadioButton) main.findViewById(R.id.main_category_rb)).performClick();
		// Idling lets the category tab finish its loads, so the baseline count below is stable.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		int loadsBefore = count("/findListByTypeCode");

		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		// A null active network makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		View retry = main.findViewById(R.id.categoryNotNetContentRL); // android:onClick="tryConnectNet"
		retry.performClick();
		// Offline, the retry must show the network error toast and start nothing.
		assertEquals(main.getString(R.string.net_error_tip), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// Puts back the network info saved above, so the next retry sees a connection again.
		shadowOf(cm).setActiveNetworkInfo(mobile);
		retry.performClick();
		// Online, the retry must restart Main on the tab that was showing, the category tab.
		Intent restart = nextStarted(main, MAIN);
		assertEquals(R.id.main_category_rb, restart.getIntExtra("showPage", 0));
		assertTrue(main.isFinishing());
		// Exactly one more type-code request since the baseline, which proves the reload happened.
		assertEquals(loadsBefore + 1, count("/findListByTypeCode"));
	}

	@Test
	public void stationChangeResultReloadsAndRestartsOnTheSameTab() throws Exception {
		laterRun();
		Activity main = start(MAIN, fromSplash(R.id.main_home_rb));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Baseline count, taken after idling so the initial country-details request is included.
		int loadsBefore = count("/countryDetailsServletToMobile");

		main.findViewById(R.id.countrySelectTV).performClick(); // android:onClick="goChangeCountryStation"
		// The click is recorded as a start of the country selection screen and not run. The result
		// is delivered by hand below.
		Intent select = shadowOf(main).getNextStartedActivity();
		assertEquals("com.dramelor.section.home.activity.CountrySelectActivity", select.getComponent().getClassName());
		// the country screen saved a new station and answers RESULT_OK
		LocaleManager.saveLocale(new LocaleManager.LocaleInfo("126", "en_US"), "Japan");
		// Delivers RESULT_OK for that Intent to Main's onActivityResult.
		shadowOf(main).receiveResult(select, Activity.RESULT_OK, new Intent());

		// Main must restart on home. Exactly one new country-details request goes out, for station
		// 126, and the station and country code must update.
		Intent restart = nextStarted(main, MAIN);
		assertEquals(R.id.main_home_rb, restart.getIntExtra("showPage", 0));
		assertEquals(loadsBefore + 1, count("/countryDetailsServletToMobile"));
		assertEquals("126", server.get().lastRequest("/countryDetailsServletToMobile").param("countryId"));
		assertEquals("Japan", LocaleManager.getStation().getCountryName());
		assertEquals("81", MyApplication.getInstance().getCountryCode());
	}

	// ---------------------------------------------------------------- helpers

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		// The "config" preferences hold the start flags that these tests write and read.
		return context().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** What the launcher sends. */
	private static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** What Splash sends on a later run. */
	private static Intent fromSplash(int showPage) {
		// showPage holds the id of a tab's RadioButton, for example R.id.main_home_rb.
		return new Intent().putExtra("showPage", showPage).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/** A later run, past the home sub-guide. */
	private static void laterRun() {
		// Sets both flags, so Splash and the home sub-guide are both skipped.
		prefs().edit().putBoolean("firstStart", false).putBoolean("isFirstEnterHome", false).commit();
	}

	private static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Arguments: a connected detailed state, the Wi-Fi type, subtype 0, available, and a
		// connected state.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static Dialog waitForUpdateDialog() throws Exception {
		waitUntil("the update dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getLatestDialog is null until a dialog has been created, so it is checked before
				// isShowing.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * On a device each broadcast reaches the receivers as a copy of the Intent (Binder); Robolectric
	 * hands on the object itself, and the service refills one Intent for every broadcast. The service
	 * gets a base context that sends a copy, as the device would.
	 */
	private static void copyBroadcasts(Service service) throws Exception {
		// The service's base context is replaced by reflection with a wrapper. Only the
		// one-argument sendBroadcast is overridden; every other call reaches the old base context
		// unchanged.
		Field base = ContextWrapper.class.getDeclaredField("mBase");
		base.setAccessible(true);
		base.set(service, new ContextWrapper((Context) base.get(service)) {
			@Override
			public void sendBroadcast(Intent intent) {
				super.sendBroadcast(new Intent(intent));
			}
		});
	}

	private static View decor(Dialog dialog) {
		return dialog.getWindow().getDecorView();
	}

	/** The one fragment of the tab host that is shown. */
	private static Fragment shown(FragmentActivity main) {
		// Idling first runs any pending fragment transactions, so hidden and added states are
		// current.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Fragment shown = null;
		List<Fragment> all = main.getSupportFragmentManager().getFragments();
		for (Fragment f : all) {
			// Null entries in the fragment list are skipped. A second visible fragment fails the
			// test.
			if (f != null && f.isAdded() && !f.isHidden()) {
				assertNull("two tabs shown at once", shown);
				shown = f;
			}
		}
		assertNotNull(shown);
		return shown;
	}

	/**
	 * Counts every request recorded in this test whose path ends with the suffix.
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

	private static void assertDot(LinearLayout dots, int page) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// The shadow reports which resource each dot's drawable was loaded from. Only the dot
			// at the page index may use the focused image.
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			assertEquals("dot " + i, i == page ? R.drawable.img_indicator_focused : R.drawable.img_indicator_unfocused, res);
		}
	}

	/**
	 * Extends SecurityException so that checkExit can throw it. status holds the exit code passed
	 * to System.exit.
	 */
	static class ExitCalled extends SecurityException {
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	/** Turns System.exit into an exception the test can see. */
	static class NoExit extends SecurityManager {
		/**
		 * Left empty so every other permission check passes; only checkExit throws.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new ExitCalled(status);
		}
	}
}
