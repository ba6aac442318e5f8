package com.dramelor;

import static com.dramelor.StartScreens.GUIDE;
import static com.dramelor.StartScreens.MAIN;
import static com.dramelor.StartScreens.SPLASH;
import static com.dramelor.StartScreens.SUB_GUIDE;
import static com.dramelor.StartScreens.nextStarted;
import static com.dramelor.StartScreens.screenshot;
import static com.dramelor.StartScreens.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.dramelor.stub.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The start as a user sees it: starts the stand-in servers, launches SplashActivity the way the
 * launcher does (first run, SIM of China Mobile), follows each screen it opens (Guide, its four pages,
 * Main with the sub-guide over home, then the other tabs) and writes a screenshot of each screen to
 * target/screens (or the folder in -Dscreens.dir):
 * <pre>mvn -B test -Dtest=StartTour</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTour {

	@Rule
	public StubServerRule server = new StubServerRule();

	private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
	private int shot;

	@Test
	public void firstRunFromSplashToMain() throws Exception {
		StartScreens.freshProcess();
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");

		Activity splash = start(SPLASH, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		shoot(splash, "splash");

		Activity guide = start(GUIDE, nextStarted(splash, GUIDE));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guideActivityVP);
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page, false);
			shoot(guide, "guide-page" + (page + 1));
		}
		guide.findViewById(R.id.guideActivityBtn).performClick();

		Activity main = start(MAIN, nextStarted(guide, MAIN));
		Intent subGuideIntent = nextStarted(main, SUB_GUIDE);
		shoot(main, "main-home");
		Activity subGuide = start(SUB_GUIDE, subGuideIntent);
		shoot(subGuide, "sub-guide");
		subGuide.findViewById(R.id.sub_guide_iv).performClick();

		String[] names = { "category", "channel", "center", "home" };
		int[] tabs = { R.id.main_category_rb, R.id.main_channel_rb, R.id.main_center_rb, R.id.main_home_rb };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shoot(main, "main-" + names[i] + (i == 3 ? "-again" : ""));
		}
		System.out.println("StartTour: " + shot + " screenshots in " + dir.getAbsolutePath());
	}

	/**
	 * Lets the screen settle (replies, images), lets its view animations end (the host draws no
	 * frames, so a fade-in such as the guide's enter button would stay at its first frame), then
	 * draws its window.
	 */
	private void shoot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		endAnimations(decor);
		shot++;
		screenshot(decor, dir, String.format("%02d-%s", shot, name));
	}

	private static void endAnimations(View v) {
		v.clearAnimation();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				endAnimations(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
