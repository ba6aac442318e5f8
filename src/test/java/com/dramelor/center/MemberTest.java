/*
 * Drives the member centre, login, registration and profile screens under Robolectric against a
 * stub HTTP server, checking views, toasts, started intents and the requests the server recorded.
 * Before each test, setUp clears the static user, fixes the locale and station, and clears
 * first-run flags, so MainActivity opens straight onto its tabs. Most steps go through a few
 * helpers: clickTarget clicks a view and captures the Intent it started, start from CenterScreens
 * turns that Intent into a live activity, and toastAfterClick clicks and waits for the toast that
 * follows. LoginSupport logs users in directly so the tests can check how an already open centre
 * refreshes. idle and idleFor drain or advance the paused main looper between steps.
 */
package com.dramelor.center;

import static com.dramelor.LoginSupport.waitUntil;
import static com.dramelor.center.CenterScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.util.VerificationCodeUtil;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.section.center.activity.account.UserAccountManagerActivity;
import com.dramelor.section.center.activity.app.BuyerEnquiriesSendActivity;
import com.dramelor.section.center.activity.app.SellerEnquiriesActivity;
import com.dramelor.section.center.activity.app.SellerQuoteActivity;
import com.dramelor.section.center.activity.collection.UserCollectionActivity;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.center.activity.login.UserDetailedMessage;
import com.dramelor.section.center.activity.mail.UserMailActivity;
import com.dramelor.section.center.activity.more.AboutDetailActivity;
import com.dramelor.section.center.activity.more.MoreActivity;
import com.dramelor.section.center.activity.regist.GetVerificationCodeActivity;
import com.dramelor.section.center.activity.regist.MobileRegistActivity;
import com.dramelor.section.center.activity.regist.RegistActivity;
import com.dramelor.section.center.activity.seekbuy.PurchaseManagementActivity;
import com.dramelor.section.center.activity.subscribe.UserSubsribeActivity;
import com.dramelor.section.center.activity.supply.SupplyMerchantInvestManagerActivity;
import com.dramelor.section.center.activity.supply.SupplyProductManagerMentActivity;
import com.dramelor.stub.StubRequest;
import com.dramelor.stub.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;

/**
 * Member centre, login and registration against the stand-in: the centre as the fourth tab
 * of MainActivity, LoginActivity, email and mobile registration, and the member profile.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

	/**
	 * JUnit builds a new test instance, and so a new rule, for each test; server.get() exposes the
	 * requests recorded so far, and the tests treat a null lastRequest as proof that a screen sent
	 * nothing to that path.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@Before
	public void setUp() {
		// LocaleManager.user is static and outlives a test, so a login left over from another test
		// would make the centre start signed in.
		LocaleManager.user = null;
		// The label saved here is what the country field shows at the first check of the centre,
		// and the station code is the one the registration test relies on for the mobile link.
		LocaleManager.saveLocale(new LocaleManager.LocaleInfo("110", "zh_CN"), "China");
		// commit writes synchronously, so the flags are in place before any activity built later
		// in the test reads the config file.
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("firstStart", false).putBoolean("isFirstEnterHome", false).commit();
	}

	@Test
	public void centreTabSignedOutSendsToLoginThenShowsTheSupplierOrTheBuyer() throws Exception {
		MainActivity main = centre();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mail).getVisibility());
		assertEquals("China", text(main, R.id.center_select_country_tv));
		// While signed out, each of these five entries leads to LoginActivity instead of its own
		// screen; clickTarget fails the test outright if a click starts nothing.
		for (int id : new int[] { R.id.login, R.id.circle_img, R.id.collect, R.id.xunpan_msg, R.id.account }) {
			assertEquals(LoginActivity.class.getName(), clickTarget(main, id).getComponent().getClassName());
		}

		// the supplier: LoginActivity's success refreshes the centre (message 358)
		LoginSupport.logInSeller();
		// The refresh after a login is posted to the main looper, so it must be drained before the
		// centre's views are read.
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
		assertEquals("Anna Berg", text(main, R.id.mail));
		// The balance is shown with two decimals followed by the unit text from resources, so a
		// zero balance reads "0.00" plus that unit.
		assertEquals("0.00" + main.getString(R.string.lao_yuan), text(main, R.id.laoyuan));
		assertEquals(View.VISIBLE, main.findViewById(R.id.supply).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.account).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.buyer_qiugou_mng).getVisibility());
		// Each row pairs a view id with the activity its click must open; the loop below casts by
		// position, so the order within a row matters.
		Object[][] entries = { { R.id.circle_img, UserDetailedMessage.class }, { R.id.collect, UserCollectionActivity.class },
				{ R.id.inner_mail, UserMailActivity.class }, { R.id.account, UserAccountManagerActivity.class },
				{ R.id.subscribe, UserSubsribeActivity.class }, { R.id.baojia_msg, SellerQuoteActivity.class },
				{ R.id.product_mng, SupplyProductManagerMentActivity.class },
				{ R.id.jiameng_mng, SupplyMerchantInvestManagerActivity.class },
				{ R.id.qiugou_mng, PurchaseManagementActivity.class }, { R.id.setting, MoreActivity.class } };
		for (Object[] e : entries) {
			assertEquals(((Class<?>) e[1]).getName(), clickTarget(main, (Integer) e[0]).getComponent().getClassName());
		}
		// Getting the extra with a default of 0 means a missing inquiryType fails the check; the
		// seller's entry carries 2 and the buyer's carries 1.
		Intent enquiries = clickTarget(main, R.id.jiameng_msg);
		assertEquals(SellerEnquiriesActivity.class.getName(), enquiries.getComponent().getClassName());
		assertEquals(2, enquiries.getIntExtra("inquiryType", 0));

		// a buyer (memberLevel "-1"): no supply block, no account; the buyer's purchase card
		LoginSupport.logIn("sam.buyer@example.com", "secret04");
		idle();
		assertEquals("Sam Buyer", text(main, R.id.mail));
		assertEquals(View.GONE, main.findViewById(R.id.supply).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.account).getVisibility());
		// A buyer also loses the balance row, not only the supply block and the account entry.
		assertEquals(View.GONE, main.findViewById(R.id.laoyuan).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.buyer_qiugou_mng).getVisibility());
		enquiries = clickTarget(main, R.id.xunpan_msg);
		assertEquals(BuyerEnquiriesSendActivity.class.getName(), enquiries.getComponent().getClassName());
		assertEquals(1, enquiries.getIntExtra("inquiryType", 0));
		assertEquals(PurchaseManagementActivity.class.getName(),
				clickTarget(main, R.id.buyer_qiugou_mng).getComponent().getClassName());
	}

	@Test
	public void loginChecksTheInputAsksACaptchaAfterThreeFailuresAndSavesTheCredentials() throws Exception {
		MainActivity main = centre();
		// The login screen is started from the exact Intent the centre fired, so it receives
		// whatever extras the centre attached.
		LoginActivity login = start(LoginActivity.class, clickTarget(main, R.id.login));
		// Each row holds a username, a password and the expected toast id: empty user, empty
		// password, a user that is neither an email nor a phone number, and a password the screen
		// refuses by its type.
		Object[][] refused = { { "", "secret02", R.string.email_or_phone_number_null_error },
				{ "seller@example.com", "", R.string.password_null },
				{ "seller", "secret02", R.string.email_or_phone_number_format_error },
				{ "seller@example.com", "12345", R.string.password_type_wrong } };
		for (Object[] r : refused) {
			fill(login, (String) r[0], (String) r[1]);
			assertEquals(string((Integer) r[2]), toastAfterClick(login, R.id.login_btn_login));
		}
		// None of the four refusals above reached the server; they are all decided on the device.
		assertNull(server.get().lastRequest("/userLoginForB2B"));
		// These three attempts do reach the server, as unknown, locked and wrong-password answers,
		// which is why three login requests are counted later.
		fill(login, "nobody@example.com", "secret02");
		assertEquals(string(R.string.login_isnotexist), toastAfterClick(login, R.id.login_btn_login));
		fill(login, "locked@example.com", "secret03");
		assertEquals(string(R.string.login_lock), toastAfterClick(login, R.id.login_btn_login));
		fill(login, "seller@example.com", "wrong-pw");
		assertEquals(string(R.string.input_username_pwd_is_error), toastAfterClick(login, R.id.login_btn_login));
		// Three server failures alone have not yet shown the captcha row.
		assertEquals(View.GONE, login.findViewById(R.id.login_verification_code_ll).getVisibility());

		// the fourth try needs the captcha; a tap on it draws a new one
		fill(login, "seller@example.com", "secret02");
		// With the captcha now required and left empty, the fourth try is refused locally; the
		// count of 3 proves no fourth request was sent.
		assertEquals(string(R.string.verification_code_is_error), toastAfterClick(login, R.id.login_btn_login));
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_verification_code_ll).getVisibility());
		assertEquals(3, count("/userLoginForB2B"));
		ImageView captcha = (ImageView) login.findViewById(R.id.login_verification_code_img);
		// assertNotSame compares object identity, so the click must install a new drawable object,
		// not just redraw the old one.
		Object before = captcha.getDrawable();
		captcha.performClick();
		assertNotSame(before, captcha.getDrawable());
		((EditText) login.findViewById(R.id.login_verification_code_et)).setText(VerificationCodeUtil.getInstance().getCode());
		// The code typed comes from the VerificationCodeUtil singleton, which holds the code of
		// the image drawn last.
		assertEquals(string(R.string.login_sucess), toastAfterClick(login, R.id.login_btn_login));
		assertTrue(login.isFinishing());
		assertEquals("10002", LocaleManager.getUserIdString());

		// The password is stored encrypted; decrypt must give back exactly what was typed.
		SharedPreferences saved = context().getSharedPreferences("LoginMessage", Context.MODE_PRIVATE);
		assertEquals("secret02", ParamEncryptor.decrypt(saved.getString("password", "")));
		assertTrue(saved.getBoolean("isCanLogin", false));
		// The default is true, so an absent key fails the check as well as a stored true.
		assertFalse(saved.getBoolean("isOtherThirdPartyLogin", true));

		// the next login screen: the saved username, password visibility, the register link, QQ
		login = start(LoginActivity.class, new Intent());
		// A new login screen prefills the username from the saved credentials.
		assertEquals("seller@example.com", text(login, R.id.login_cet_user_name));
		EditText password = (EditText) login.findViewById(R.id.login_cet_enter_password);
		// Each click on the eye icon swaps the transformation method, so two clicks return the
		// field to masked input.
		login.findViewById(R.id.ic_visibility_img).performClick();
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		login.findViewById(R.id.ic_visibility_img).performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(RegistActivity.class.getName(), clickTarget(login, R.id.login_btn_regist).getComponent().getClassName());
		assertEquals(View.VISIBLE, login.findViewById(R.id.other_third_party_fast_login_ll).getVisibility());
		// A failed QQ authorization ends with a toast before any member lookup by openid is sent.
		assertEquals(string(R.string.authorization_failed), toastAfterClick(login, R.id.qq_login_ll));
		assertNull(server.get().lastRequest("/queryMemberInfoByOpenId"));
	}

	@Test
	public void emailRegistrationChecksRefusesAUsedEmailAndTheNewMemberLogsIn() throws Exception {
		LoginActivity login = start(LoginActivity.class, clickTarget(centre(), R.id.login));
		RegistActivity regist = start(RegistActivity.class, clickTarget(login, R.id.login_btn_regist));
		fillRegist(regist, "", "secret09");
		assertEquals(string(R.string.email_null), toastAfterClick(regist, R.id.regist_btn_regist));
		fillRegist(regist, "new.member@", "secret09");
		assertEquals(string(R.string.tip_wrong_mail_address), toastAfterClick(regist, R.id.regist_btn_regist));
		fillRegist(regist, "new.member@example.com", "secret09");
		// Clicking the agreement box unchecks it, which makes the next submission fail on the
		// agreement; the second click, after the empty-request check, checks it again.
		regist.findViewById(R.id.regist_cb_agree_agreement).performClick();
		assertEquals(string(R.string.tip_regist_agreement), toastAfterClick(regist, R.id.regist_btn_regist));
		// The empty, malformed and unagreed submissions never produced a registration request.
		assertNull(server.get().lastRequest("/registration"));
		regist.findViewById(R.id.regist_cb_agree_agreement).performClick();
		fillRegist(regist, "buyer@example.com", "secret09");
		assertEquals(string(R.string.email_has_used), toastAfterClick(regist, R.id.regist_btn_regist));

		fillRegist(regist, "new.member@example.com", "secret09");
		assertEquals(string(R.string.regist_suces), toastAfterClick(regist, R.id.regist_btn_regist));
		assertTrue(regist.isFinishing());
		// Registration tags the request with the source value checked here.
		assertEquals("android", server.get().lastRequest("/registration").param("registerSource"));
		LoginSupport.logIn("new.member@example.com", "secret09");
		assertEquals("new.member@example.com", LocaleManager.user.email);
		// isLoggedIn is false even though user is set, so it depends on more than the presence of
		// a user.
		assertFalse("a new member is a buyer", LocaleManager.isLoggedIn());

		// the links: agreement, mobile registration (station 110), login
		regist = start(RegistActivity.class, new Intent());
		// The extra's default is true, so it has to be present and false for this to pass.
		assertFalse(clickTarget(regist, R.id.agreement).getBooleanExtra("isHelpCenter", true));
		assertEquals(AboutDetailActivity.class.getName(), clickTarget(regist, R.id.agreement).getComponent().getClassName());
		assertEquals(View.VISIBLE, regist.findViewById(R.id.mobile_fast_regist_tv).getVisibility());
		assertEquals(MobileRegistActivity.class.getName(), clickTarget(regist, R.id.mobile_fast_regist_tv).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), clickTarget(regist, R.id.regist_login_tv).getComponent().getClassName());
	}

	@Test
	public void mobileRegistrationChecksTheNumberSendsTheCodeAndRegisters() throws Exception {
		centre();
		MobileRegistActivity mobile = start(MobileRegistActivity.class, new Intent()); // RegistActivity's link, no extras
		// The next button only becomes clickable once a number is typed.
		assertFalse(mobile.findViewById(R.id.regist_mobile_next_btn).isClickable());
		((EditText) mobile.findViewById(R.id.regist_mobile_cet)).setText("13800000002"); // the seller's
		assertTrue(mobile.findViewById(R.id.regist_mobile_next_btn).isClickable());
		// The refusal for a number already in use is compared as literal text rather than a
		// resource string, and no next screen is started.
		assertEquals("手机号被占用", toastAfterClick(mobile, R.id.regist_mobile_next_btn));
		assertNull(shadowOf(mobile).getNextStartedActivity());
		((EditText) mobile.findViewById(R.id.regist_mobile_cet)).setText("13900000009");
		mobile.findViewById(R.id.regist_mobile_next_btn).performClick();
		// The number check is asynchronous, so the next screen is polled for instead of read right
		// after the click.
		Intent next = waitForNext(mobile);
		assertEquals(GetVerificationCodeActivity.class.getName(), next.getComponent().getClassName());

		// The code screen sends the SMS as soon as it opens, so the toast count must start from
		// zero before it is started.
		ShadowToast.reset();
		GetVerificationCodeActivity code = start(GetVerificationCodeActivity.class, next);
		waitUntil("the SMS", () -> ShadowToast.shownToastCount() > 0);
		assertEquals(string(R.string.send_verification_code_success), ShadowToast.getTextOfLatestToast());
		StubRequest sms = server.get().lastRequest("/sendSms");
		assertEquals("13900000009", sms.param("mobileNo"));
		// The message travels URL-encoded; decoded, it starts with the hint text and ends in the
		// six-digit code, so for a message ending in 482913 the last six characters give 482913.
		String msg = URLDecoder.decode(sms.param("msg"), "UTF-8");
		assertTrue(msg.startsWith(string(R.string.sms_content_hint)));
		String sent = msg.substring(msg.length() - 6);
		// After one second the countdown is running: the label is not clickable and ends with the
		// seconds unit.
		idleFor(1);
		TextView countdown = (TextView) code.findViewById(R.id.gvc_time_count_tv);
		assertFalse(countdown.isClickable());
		assertTrue(text(code, R.id.gvc_time_count_tv).endsWith(string(R.string.second)));
		// Sixty more seconds, 61 in all, let the countdown finish, and the label turns back into a
		// clickable retrieve action.
		idleFor(60);
		assertEquals(string(R.string.retrieve), countdown.getText().toString());
		assertTrue(countdown.isClickable());

		((EditText) code.findViewById(R.id.gvc_pwd_cet)).setText("secret09");
		((EditText) code.findViewById(R.id.gvc_verification_code_cet)).setText(sent.equals("123456") ? "654321" : "123456");
		// The code typed above always differs from the sent one, 654321 when the sent code is
		// 123456 and 123456 otherwise; it is refused locally, and the next line shows no
		// registration was requested.
		assertEquals(string(R.string.verification_code_is_error), toastAfterClick(code, R.id.gvc_regist_btn));
		assertNull(server.get().lastRequest("/registration"));
		((EditText) code.findViewById(R.id.gvc_verification_code_cet)).setText(sent);
		assertEquals(string(R.string.regist_suces), toastAfterClick(code, R.id.gvc_regist_btn));
		// A successful mobile registration sends the user to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
		LoginSupport.logIn("13900000009", "secret09");
		// The new account can log in with the mobile number as username and receives a user id.
		assertNotNull(LocaleManager.user.getUserId());
	}

	@Test
	public void avatarOpensTheProfileFromTheServer() throws Exception {
		MainActivity main = centre();
		LoginSupport.logInSeller();
		idle();
		UserDetailedMessage profile = start(UserDetailedMessage.class, clickTarget(main, R.id.circle_img));
		// The progress view going away marks the end of the profile request and the filling of the
		// fields.
		waitUntil("the profile", () -> profile.findViewById(R.id.progress).getVisibility() == View.GONE);
		// The profile is queried by the member id that login stored.
		assertEquals("10002", server.get().lastRequest("/memberServiceWs/query").param("tbMemberId"));
		assertEquals("Anna Berg", text(profile, R.id.tv_user_name));
		assertEquals("seller@example.com", text(profile, R.id.tv_e_mail));
		assertEquals(string(R.string.verified), text(profile, R.id.tv_verified));
		assertEquals("1990-05-01", text(profile, R.id.tv_birthday));
		assertEquals("2012-2017", text(profile, R.id.tv_work_time));
		// The account row is visible for the seller.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_account).getVisibility());

		// a buyer has no account row; fields the server lacks show no_data
		LoginSupport.logIn("sam.buyer@example.com", "secret04");
		// The empty Intent means the profile shown comes from the login just made, not from any
		// extra.
		UserDetailedMessage buyer = start(UserDetailedMessage.class, new Intent());
		waitUntil("the profile", () -> buyer.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, buyer.findViewById(R.id.ll_account).getVisibility());
		assertEquals(string(R.string.no_data), text(buyer, R.id.tv_real_name));
	}

	// ---------------------------------------------------------------------------------------------

	private static Context context() {
		// The application context is where the app wrote its preferences, so reads through it see
		// the app's own values.
		return RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// idle runs everything due now without moving the clock; idleFor advances the clock so
		// delayed posts, such as countdown ticks, run too.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Clicks the view and returns the Intent of the screen it started. */
	private static Intent clickTarget(Activity activity, int id) {
		// Clearing first keeps a start left over from an earlier click from being returned as this
		// click's result.
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(id).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The failure message names the clicked view by its resource entry name.
		assertNotNull("nothing started by " + activity.getResources().getResourceEntryName(id), next);
		return next;
	}

	private static Intent waitForNext(final Activity activity) throws Exception {
		// A one-element array lets the lambda store the Intent; getNextStartedActivity consumes
		// it, so the condition must keep what it polled.
		final Intent[] next = new Intent[1];
		waitUntil("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Clicks the view and waits (requests included) for the toast that follows. */
	private static String toastAfterClick(Activity activity, int id) throws Exception {
		// After the reset, the count and the latest text refer only to toasts from this click;
		// waitUntil keeps polling while any request to the stub server completes.
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		waitUntil("a toast", () -> ShadowToast.shownToastCount() > 0);
		// If several toasts appear, only the last one is returned.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void fill(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_cet_user_name)).setText(user);
		((EditText) login.findViewById(R.id.login_cet_enter_password)).setText(password);
	}

	private static void fillRegist(Activity regist, String email, String password) {
		((EditText) regist.findViewById(R.id.regist_cet_email)).setText(email);
		((EditText) regist.findViewById(R.id.regist_cet_password)).setText(password);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return context().getString(id);
	}

	/** MainActivity as Splash starts it on a later run, then a click on the centre tab. */
	private static MainActivity centre() {
		// setup drives the activity through create, start and resume, opening on the home tab as a
		// later launch would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(context(), MainActivity.class).putExtra("showPage", R.id.main_home_rb)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
		// The click switches to the centre tab; idle lets the work it posts finish before the view
		// is handed back.
		main.findViewById(R.id.main_center_rb).performClick();
		idle();
		return main;
	}

	private int count(String pathSuffix) {
		// Counts every recorded request whose path ends with the suffix, so differing path
		// prefixes still match; it gives 0 when none was made.
		int n = 0;
		for (StubRequest r : server.get().requests()) {
			if (r.path.endsWith(pathSuffix)) {
				n++;
			}
		}
		return n;
	}
}
