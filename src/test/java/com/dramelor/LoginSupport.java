package com.dramelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.dramelor.common.config.LocaleManager;
import com.dramelor.section.center.activity.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Logs a seeded member of the stand-in in the way the app does: LoginActivity, its two fields and its
 * login button; LoginActivity's success path fills LocaleManager.user. Needs a running StubServerRule.
 * Seeded members (stubs/server/data/members.json): buyer@example.com / secret01 (id 10001),
 * seller@example.com / secret02 (id 10002).
 */
public final class LoginSupport {

	/** The buyer (member 10001). */
	public static final String BUYER = "buyer@example.com";
	public static final String BUYER_PASSWORD = "secret01";
	/** The seller (member 10002). */
	public static final String SELLER = "seller@example.com";
	public static final String SELLER_PASSWORD = "secret02";

	private LoginSupport() {
	}

	/** Logs the member in through LoginActivity and waits (10 s at most) until LocaleManager.user is filled. */
	public static void logIn(String email, String password) throws Exception {
		LocaleManager.user = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.login_cet_user_name)).setText(email);
		((EditText) login.findViewById(R.id.login_cet_enter_password)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		waitUntil("the login of " + email, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return LocaleManager.user != null && LocaleManager.user.getUserId() != null;
			}
		});
	}

	/** Idles the main looper (server threads reply meanwhile) until the condition holds; fails after 10 s. */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** What a pull-down on the layout does: its refresh listener runs. */
	public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
	}

	/** Logs the buyer (10001) in. */
	public static void logInBuyer() throws Exception {
		logIn(BUYER, BUYER_PASSWORD);
	}

	/** Logs the seller (10002) in. */
	public static void logInSeller() throws Exception {
		logIn(SELLER, SELLER_PASSWORD);
	}

	/** Holds once the activity is finishing. */
	public static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/** Holds once the view shows the text. */
	public static Callable<Boolean> textIs(final TextView view, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		};
	}
}
