package com.dramelor.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dramelor.LoginSupport;
import com.dramelor.MainActivity;
import com.dramelor.common.activity.SplashActivity;
import com.dramelor.common.config.LocaleManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The program's start for the home and category tests: a later run (past the guides) from the
 * launcher's SplashActivity, which loads the station, channels and categories from the stand-in and
 * then opens MainActivity with the Intent it sends. Needs a running StubServerRule.
 */
final class HomeSupport {

	private HomeSupport() {
	}

	/** Splash -> MainActivity on a later run, the station as given (countryCode, language). */
	static MainActivity startMain(String countryCode, String language) throws Exception {
		freshProcess();
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("firstStart", false).putBoolean("isFirstEnterHome", false)
				.putString("countryCode", countryCode).putString("languageStation", language).commit();
		Activity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		Intent main = next(splash);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	/** The next screen the activity starts (waits for it). */
	static Intent next(final Activity from) throws Exception {
		LoginSupport.waitUntil("a screen started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// lets delayed posts (the splash's wait) come due as well
				shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** A screen started with the Intent its caller sent. */
	static <T extends Activity> T start(Class<T> type, Intent sent) {
		return Robolectric.buildActivity(type, sent).setup().get();
	}

	/** Clears what a new process would not have (LocaleManager's statics). */
	static void freshProcess() throws Exception {
		LocaleManager.user = null;
		LocaleManager.clearStation();
		LocaleManager.clearRegion();
		for (String name : new String[] { "countryCode", "language", "countryName" }) {
			Field f = LocaleManager.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
