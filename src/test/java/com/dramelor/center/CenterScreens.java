package com.dramelor.center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dramelor.MainActivity;
import com.dramelor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Screens of the centre as the centre tab of MainActivity starts them (for CollectionTest, SupplyTest). */
final class CenterScreens {

	private CenterScreens() {
	}

	/** MainActivity on the centre tab; clicks the entry and returns what it started (for result or not). */
	static Intent fromCentre(int entry, Class<?> expected) {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
				.putBoolean("firstStart", false).putBoolean("isFirstEnterHome", false).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra("showPage", R.id.main_center_rb)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(entry).performClick();
		return next(main, expected);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		Intent i = new Intent(intent).setClass(RuntimeEnvironment.getApplication(), type);
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static Intent next(Activity from, Class<?> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		};
	}
}
