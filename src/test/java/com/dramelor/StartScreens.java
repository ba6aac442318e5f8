package com.dramelor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelor.common.config.LocaleManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Helpers of the start tests: the start's screens by name, following the Intent a screen sends, waiting for async replies by running the
 * main looper with a bound, and screenshots.
 */
final class StartScreens {

	static final String SPLASH = "com.dramelor.common.activity.SplashActivity";
	static final String GUIDE = "com.dramelor.common.activity.GuideActivity";
	static final String MAIN = "com.dramelor.MainActivity";
	static final String SUB_GUIDE = "com.dramelor.common.activity.SubGuideActivity";
	static final String UPDATE_SERVICE = "com.dramelor.common.update.UpdateDownloadService";

	private StartScreens() {
	}

	/** The screen's class. */
	@SuppressWarnings("unchecked")
	static Class<? extends Activity> screen(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(name + " is not in the build", e);
		}
	}

	/** Starts the screen with the Intent (created, started, resumed, visible). */
	static Activity start(String name, Intent intent) {
		Intent i = intent == null ? new Intent() : new Intent(intent);
		i.setClassName("com.dramelor", name);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen(name), i);
		return c.setup().get();
	}

	/** Runs the main looper (and lets server threads reply) until cond holds; fails after the bound. */
	static void waitUntil(String what, Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(cond.call())) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		fail("timed out waiting for: " + what);
	}

	/** Waits for the next screen the activity starts, and returns its Intent. */
	static Intent nextStarted(final Activity from, String expectedClass) throws Exception {
		waitUntil("a screen started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		if (expectedClass != null && !expectedClass.equals(next.getComponent().getClassName())) {
			fail("expected " + expectedClass + " but " + next.getComponent().getClassName() + " was started");
		}
		return next;
	}

	/** The first view below root of the type whose text is text (any text when null). */
	static <T extends View> T find(View root, Class<T> type, CharSequence text) {
		if (type.isInstance(root) && (text == null
				|| (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clears the app's process-wide state that a new process would not have (statics). */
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

	/** Draws the view (a window's decor view) into a PNG; needs @GraphicsMode(NATIVE). */
	static File screenshot(View decor, File dir, String name) throws Exception {
		int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
		int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		assertNotNull(file);
		return file;
	}
}
