package com.dramelor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.MainActivity;
import com.dramelor.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Screens of the centre as the centre tab of MainActivity starts them; each screen and list row reads as labels and values. */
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
		T activity = Robolectric.buildActivity(type, i).setup().get();
		labelled(activity.getWindow().getDecorView());
		return activity;
	}

	/** Fails where a text or hint is a view's id name (the id of the view or of its parent, spaces for underscores). */
	static void labelled(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				labelled(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView) {
			for (Object named : new Object[] {view, view.getParent()}) {
				if (named instanceof View && ((View) named).getId() >>> 24 == 0x7f) {
					String id = view.getResources().getResourceEntryName(((View) named).getId()).replace('_', ' ');
					assertNotEquals(id, String.valueOf(((TextView) view).getText()));
					assertNotEquals(id, String.valueOf(((TextView) view).getHint()));
				}
			}
		}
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

	/** The list's adapter rows (a header of the list not counted) reach n; then each row is checked as labelled. */
	static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (list.getAdapter() == null || list.getAdapter().getCount() - list.getHeaderViewsCount() != n) {
					return false;
				}
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					labelled(list.getAdapter().getView(i, null, list));
				}
				return true;
			}
		};
	}
}
