/*
 * Drives the main screen's channel tab under Robolectric against the stub server. It first clears
 * the app's first-start flags, then runs the application's start-up loading and waits for its
 * callback. Only after that does it open MainActivity, switch to the channel tab, check the
 * channel grid, and tap one tile to see which screen and channel code it starts.
 */
package com.dramelor.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.base.MyApplication;
import com.dramelor.section.channel.ChannelFragment;
import com.dramelor.section.channel.activity.ChannelExhibitionActivity;
import com.dramelor.stub.StubServerRule;
import com.dramelor.view.vo.ChannelInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The channel tab: the channel grid over the channels loaded at the start, and the
 * home tab's routing of a channel.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void channelTabShowsTheChannelsAndOpensTheExhibitionChannel() throws Exception {
		// Both flags are written false with a synchronous commit, so they are on disk before the
		// start-up loading or any activity reads the "config" preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
				.putBoolean("firstStart", false).putBoolean("isFirstEnterHome", false).commit();
		// what Splash does before it opens the main screen
		final boolean[] loaded = { false };
		// The callback sets a one-element array because an anonymous class can only capture final
		// locals; waitUntil below keeps asking for that flag until it turns true.
		MyApplication.getInstance().startLoading(new MyApplication.ReloadCallback() {
			@Override
			public void onReload() {
				loaded[0] = true;
			}
		});
		LoginSupport.waitUntil("the start's loading", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return loaded[0];
			}
		});
		// showPage picks the home tab first, so the channel tab is reached by a click just as a
		// user would reach it.
		FragmentActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra("showPage", R.id.main_home_rb)).setup().get();

		((RadioButton) main.findViewById(R.id.main_channel_rb)).performClick();
		// Idling the main looper runs the work the click posted, so the channel fragment is
		// attached and has a view before it is searched for.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The last ChannelFragment found wins; if none is attached, tab stays null and the
		// findViewById below throws.
		View tab = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChannelFragment) {
				tab = f.getView();
			}
		}
		GridView grid = (GridView) tab.findViewById(R.id.channel_gv);
		assertEquals(View.GONE, tab.findViewById(R.id.noDataRootRL).getVisibility());
		assertEquals(7, grid.getChildCount()); // tiles: all but purchase and sale ("03"), as on the home tab
		// getView with no recycled view inflates the tile at position 5 afresh, whatever the grid
		// itself has laid out.
		View exhibitions = grid.getAdapter().getView(5, null, grid);
		assertEquals("展会", ((TextView) exhibitions.findViewById(R.id.channel_name)).getText().toString());

		// The item id passed equals the position; the started intent is only recorded by the
		// shadow, never launched.
		grid.performItemClick(exhibitions, 5, 5);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelExhibitionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("09", ((ChannelInfo) next.getSerializableExtra("channel")).getCode());
	}
}
