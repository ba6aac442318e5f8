/*
 * Drives MainActivity's home tab under Robolectric and follows each screen it opens, asserting
 * both the views bound from the server rule's data and the requests the app sent. Each test starts
 * the main activity through HomeSupport.startMain with a station id and a locale, then polls with
 * LoginSupport.waitUntil until the asynchronous replies are bound. It then taps views and takes
 * the Intent that was started through HomeSupport.next. A screen opened from the home tab is
 * started on its own with HomeSupport.start from that captured Intent, so a chain of screens is
 * followed one Intent at a time, and results are handed back with receiveResult.
 */
package com.dramelor.home;

import static com.dramelor.home.HomeSupport.next;
import static com.dramelor.home.HomeSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.search.specialtopic.CostumeSpecialTopicActivity;
import com.dramelor.search.specialtopic.MostCategorySpecialTopicActivity;
import com.dramelor.section.channel.activity.ChannelOthersActivity;
import com.dramelor.section.channel.activity.ChannelOthersLevelActivity;
import com.dramelor.section.channel.activity.WorldwideSaleActivity;
import com.dramelor.view.ChannelSecondLevelTopImgView;
import com.dramelor.view.ExpandSearchTextView;
import com.dramelor.view.vo.ChannelInfo;
import com.dramelor.section.home.activity.CountrySelectActivity;
import com.dramelor.stub.StubRequest;
import com.dramelor.stub.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The home tab and the screens it opens, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Each test gets its own server: its data can be edited before a screen starts
	 * (server.data()), and the requests it received are read afterwards
	 * (server.get().lastRequest).
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Fully qualified class name compared against the component of every Intent that should open a
	 * product page.
	 */
	private static final String PRODUCT = "com.dramelor.search.product.product_detail.ProductActivity";

	@Test
	public void homeTabShowsChannelsAdsAndHotPanelAndRoutesTaps() throws Exception {
		final MainActivity main = startMain("110", "zh_CN");
		final LinearLayout banners = (LinearLayout) main.findViewById(R.id.top_news_viewpager);
		// The banner ViewPager is added to this container only once the ad reply is bound, so one
		// child means the reply has arrived and been laid in.
		LoginSupport.waitUntil("the home ads", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return banners.getChildCount() == 1;
			}
		});
		assertEquals("zh_CN", server.get().lastRequest("/queryTopicList").param("lc"));
		assertEquals(5, ((LinearLayout) main.findViewById(R.id.dots_ll)).getChildCount());
		ViewPager pager = (ViewPager) banners.getChildAt(0);
		assertEquals(7, pager.getAdapter().getCount()); // 5 looped: [5,1,2,3,4,5,1]
		// Index 1 is the first real banner, because index 0 holds the copy of the last banner that
		// lets the pager wrap backwards.
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS); // auto-scroll
		// Three seconds of main-looper time move the auto-scroll forward exactly one page, from 1
		// to 2.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("中国", ((TextView) main.findViewById(R.id.countrySelectTV)).getText().toString());
		// station 110: every channel but "03", four columns
		GridView channels = (GridView) main.findViewById(R.id.homeChannelGV);
		// Station "110" gets seven channels in four columns; the station "121" test at the end
		// expects five channels in three columns.
		assertEquals(7, channels.getAdapter().getCount());
		assertEquals(4, channels.getNumColumns());

		// a grid image opens its product, a top image its special topic
		main.findViewById(R.id.home_android_8_2).performClick();
		// The click is expected to have started the product screen already, so its Intent is read
		// right after the click without waiting.
		Intent product = next(main);
		assertEquals(PRODUCT, product.getComponent().getClassName());
		assertEquals("5012", product.getStringExtra("id"));
		assertEquals("302", product.getStringExtra("shopId"));
		main.findViewById(R.id.home_android_2_1).performClick();
		Intent topic = next(main);
		assertEquals("com.dramelor.search.specialtopic.CostumeSpecialTopicActivity", topic.getComponent().getClassName());
		// The top image's remark is forwarded unchanged; the special-topic test below starts
		// CostumeSpecialTopicActivity with this same string.
		assertEquals("classOne=10&classId=a@2001,b@2002,c@2003,d@2004,e@2005", topic.getStringExtra("remark"));
		main.findViewById(R.id.home_android_2_2).performClick();
		assertEquals("com.dramelor.search.specialtopic.MostCategorySpecialTopicActivity",
				next(main).getComponent().getClassName());

		// the search bar collapses once the content scrolls and expands back at the top
		ExpandSearchTextView bar = (ExpandSearchTextView) main.findViewById(R.id.homeSearchBarTV);
		// A 60 px scroll is enough to collapse the bar, and scrolling back to 0 has to expand it
		// again.
		main.findViewById(R.id.homeContentLazySV).scrollTo(0, 60);
		assertTrue(bar.isCollapsed());
		main.findViewById(R.id.homeContentLazySV).scrollTo(0, 0);
		assertFalse(bar.isCollapsed());

		// pulling up at the bottom slides in the hot-ad panel; its items open their products
		final View panel = main.findViewById(R.id.homeContentHotProductLL);
		// The panel appears only after a pull at the very bottom, so pullUp first scrolls to the
		// end.
		pullUp(main.findViewById(R.id.homeContentLazySV));
		final ListView hot = (ListView) main.findViewById(R.id.homeContentHotProductPullLV);
		// The panel must be visible and its list bound with at least three rows before a row can
		// be read by position.
		LoginSupport.waitUntil("the hot ads", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return panel.getVisibility() == View.VISIBLE && hot.getAdapter() != null
						&& hot.getAdapter().getCount() >= 3;
			}
		});
		assertEquals("HOME", server.get().lastRequest("/findByCode").param("forumCode"));
		// The list is not laid out, so the row is built with getView; header views come first in
		// adapter positions, so header count + 1 is the second data row.
		View row = hot.getAdapter().getView(hot.getHeaderViewsCount() + 1, null, hot);
		assertEquals("Silk dress", ((TextView) row.findViewById(R.id.homeHotAdListItemTV)).getText().toString());
		row.findViewById(R.id.homeHotAdListItemLL).performClick();
		Intent hotProduct = next(main);
		assertEquals("5002", hotProduct.getStringExtra("id"));
		assertEquals("302", hotProduct.getStringExtra("shopId"));
		// its close button slides it out again
		main.findViewById(R.id.homeHotProductPageCloseIV).performClick();
		// The slide-out animation only advances when the main looper runs, so each poll moves it
		// on by 100 ms until the panel is GONE.
		LoginSupport.waitUntil("the panel slid out", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				return panel.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.VISIBLE, main.findViewById(R.id.homeContentLazySV).getVisibility());
		// the promotion of station 110 and the search bar
		main.findViewById(R.id.go_active_iv).performClick(); // android:onClick="goActive1"
		assertEquals("com.dramelor.section.purchase_sale.BusinessTripEnrollActivity", next(main).getComponent().getClassName());
		main.findViewById(R.id.homeSearchBarTV).performClick(); // android:onClick="goSearchActivity"
		Intent search = next(main);
		assertEquals("com.dramelor.search.SearchActivity", search.getComponent().getClassName());
		// The default of 0 makes a missing "type" extra fail the check rather than pass by
		// accident.
		assertEquals(1, search.getIntExtra("type", 0));
	}

	@Test
	public void aProductLinkWithOtherKeysAndTheStoreIdLastOpensItsProduct() throws Exception {
		// The second "Android_9" topic row gets a product URL whose id sits among other keys and
		// whose store id comes last; the click must still produce id 5012 and shopId 302.
		server.data().where("home_topics", "code", "Android_9").get(1)
				.put("url", "http://m.tradeportal.example/product.html?lang=zh&id=5012&tbStoreId=302");
		final MainActivity main = startMain("110", "zh_CN");
		// The grid image carries its target in its tag once bound; clicking before that would find
		// nothing to open.
		LoginSupport.waitUntil("the grid images", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.home_android_8_2).getTag() != null;
			}
		});
		main.findViewById(R.id.home_android_8_2).performClick();
		Intent product = next(main);
		assertEquals(PRODUCT, product.getComponent().getClassName());
		assertEquals("5012", product.getStringExtra("id"));
		assertEquals("302", product.getStringExtra("shopId"));
	}

	@Test
	public void countrySelectListsContinentsSearchesAndSavesThePickedStation() throws Exception {
		MainActivity main = startMain("121", "en_US");
		main.findViewById(R.id.countrySelectTV).performClick(); // android:onClick="goChangeCountryStation"
		Intent sent = next(main);
		// Robolectric does not start the screen named in the Intent, so CountrySelectActivity is
		// built here from the captured Intent.
		final CountrySelectActivity select = HomeSupport.start(CountrySelectActivity.class, sent);
		final ListView continents = (ListView) select.findViewById(R.id.continent);
		LoginSupport.waitUntil("the continents", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return continents.getAdapter() != null && continents.getAdapter().getCount() == 3;
			}
		});
		// The continents are requested with address level "21".
		assertEquals("21", server.get().lastRequest("/findAddress").param("addrLevel"));
		View europe = continents.getAdapter().getView(2, null, continents);
		assertEquals("Europe", ((TextView) europe.findViewById(R.id.continent_item)).getText().toString());
		ListView countries = (ListView) select.findViewById(R.id.country);
		// Until a continent is picked, the country list shows the first continent's countries.
		assertEquals(4, countries.getAdapter().getCount()); // Asia first: China, Taiwan, Hong Kong, Japan
		shadowOf(continents).performItemClick(2); // Europe
		assertEquals(5, countries.getAdapter().getCount());
		// Row 0 of Europe is the station already set ("121"), so the screen only toasts and stays
		// open.
		shadowOf(countries).performItemClick(0); // the current station
		assertEquals(select.getString(R.string.is_the_station), ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());

		((SearchView) select.findViewById(R.id.countrySelectSV)).setQuery("Jap", false);
		final ListView found = (ListView) select.findViewById(R.id.country_search_result_lv);
		LoginSupport.waitUntil("the search result", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return found.getVisibility() == View.VISIBLE && found.getAdapter().getCount() == 1;
			}
		});
		shadowOf(found).performItemClick(0);
		// Saving the pick first asks /findAllByCountryId, so the screen finishes only after that
		// reply.
		LoginSupport.waitUntil("the station saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return select.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("126", server.get().lastRequest("/findAllByCountryId").param("countryId"));
		assertEquals("126", LocaleManager.getCountryCode());
		assertEquals("Japan", LocaleManager.getCountryName());
	}

	@Test
	public void worldwideSaleGroupsStationsByContinentAndThePickOpensItsPurchaseScreen() throws Exception {
		MainActivity main = startMain("110", "zh_CN");
		GridView channels = channels(main);
		// Position 0 of station "110"'s grid is channel "01", which opens WorldwideSaleActivity.
		channels.performItemClick(null, 0, 0); // "01"
		Intent sent = next(main);
		final WorldwideSaleActivity sale = HomeSupport.start(WorldwideSaleActivity.class, sent);
		final ExpandableListView groups = (ExpandableListView) sale.findViewById(R.id.world_sale_pELV);
		LoginSupport.waitUntil("the stations", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return groups.getExpandableListAdapter() != null;
			}
		});
		assertEquals("zh_CN", server.get().lastRequest("/storeTemplateServletToMobile").param("langtype"));
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount()); // 亚洲, 北美洲, 欧洲 by continent id
		assertEquals(4, adapter.getChildrenCount(0));
		// A child only has a flat list position once its group is expanded; getFlatListPosition
		// turns group 0, child 3 into the row index the click needs.
		groups.expandGroup(0);
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3)), 0);
		assertTrue(sale.isFinishing());
		// The picked station is kept as LocaleManager's region, not as the app's station.
		assertEquals("日本", LocaleManager.getRegion().getCountryName());

		// The main activity gets the sale screen's result for the same Intent and then opens
		// PurchaseSaleActivity2.
		shadowOf(main).receiveResult(sent, Activity.RESULT_OK, null);
		assertEquals("com.dramelor.section.purchase_sale.PurchaseSaleActivity2", next(main).getComponent().getClassName());
	}

	@Test
	public void channelOthersShowsStripAndCategoriesAndItsLevelScreenReturnsHome() throws Exception {
		MainActivity main = startMain("110", "zh_CN");
		GridView channels = channels(main);
		channels.performItemClick(null, 3, 0); // 01 04 05 [06] 08 09 10
		Intent sent = next(main);
		final ChannelOthersActivity others = HomeSupport.start(ChannelOthersActivity.class, sent);
		final ListView list = (ListView) others.findViewById(R.id.channelOthersLV);
		LoginSupport.waitUntil("the strip and the categories", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		// The strip asks for six items, which it shows as two pages of three.
		assertEquals("6", server.get().lastRequest("/findByCode").param("counts"));
		assertEquals("06", server.get().lastRequest("/findClassify").param("channelCode"));
		// the strip's second page holds items 4-6; a tap opens the product
		Field second = ChannelSecondLevelTopImgView.class.getDeclaredField("secondGrid");
		second.setAccessible(true);
		GridView page2 = (GridView) second.get(list.getAdapter().getView(0, null, list));
		assertEquals(3, page2.getAdapter().getCount());
		// Position 1 of the second page is the strip's fifth item, product 5011.
		page2.performItemClick(null, 1, 0);
		Intent product = next(others);
		assertEquals(PRODUCT, product.getComponent().getClassName());
		assertEquals("5011", product.getStringExtra("id"));
		assertEquals("302", product.getStringExtra("shopId"));

		list.performItemClick(null, 1, 0); // 服装, with its children
		Intent levelSent = next(others);
		assertEquals("1001", levelSent.getStringExtra("parId"));
		assertEquals("服装", levelSent.getStringExtra("name"));
		final ChannelOthersLevelActivity level = HomeSupport.start(ChannelOthersLevelActivity.class, levelSent);
		final ListView levelList = (ListView) level.findViewById(R.id.channelOthersLV);
		LoginSupport.waitUntil("the second level", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return levelList.getAdapter() != null && levelList.getAdapter().getCount() == 2;
			}
		});
		// Row 1 of the second level is the category whose ctgId is "2002".
		levelList.performItemClick(null, 1, 0);
		Intent products = next(level);
		assertEquals("com.dramelor.search.product.ProductsListActivity", products.getComponent().getClassName());
		assertEquals("2002", products.getStringExtra("ctgId"));
		// the home menu: back to the home tab through both screens
		shadowOf(level).clickMenuItem(R.id.category_toolbar_right);
		assertTrue(level.isFinishing());
		shadowOf(others).receiveResult(levelSent, shadowOf(level).getResultCode(), shadowOf(level).getResultIntent());
		assertTrue(others.isFinishing());
		assertTrue(shadowOf(others).getResultIntent().getBooleanExtra("isGoHome", false));
	}

	@Test
	public void forumChannelListsItsFlatCategories() throws Exception {
		MainActivity main = startMain("110", "zh_CN");
		GridView channels = channels(main);
		assertEquals("国家馆", ((TextView) channels.getAdapter().getView(1, null, channels)
				.findViewById(R.id.homeChannelGVItemTV)).getText().toString()); // 04: its categories open product lists
		channels.performItemClick(null, 1, 0); // 01 [04] 05 06 08 09 10
		ChannelOthersActivity others = HomeSupport.start(ChannelOthersActivity.class, next(main));
		final ListView list = (ListView) others.findViewById(R.id.channelOthersLV);
		LoginSupport.waitUntil("the strip and the channel's two categories", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three rows: the strip plus the channel's two categories.
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		// Channel "04" loads its flat categories from /getClassifyByParentId, where "06" above
		// used /findClassify.
		assertEquals("04", server.get().lastRequest("/getClassifyByParentId").param("channelCode"));
		// Row 2 is the second category; it opens a product list directly instead of a level
		// screen.
		list.performItemClick(null, 2, 0);
		assertEquals("com.dramelor.search.product.ProductsListActivity", next(others).getComponent().getClassName());
	}

	@Test
	public void specialTopicsShowTheirSectionsOpenProductsAndShowNoDataOffline() throws Exception {
		HomeSupport.freshProcess();
		String remark = "classOne=10&classId=a@2001,b@2002,c@2003,d@2004,e@2005"; // what the home top image sends
		final Activity costume = HomeSupport.start(CostumeSpecialTopicActivity.class, new Intent().putExtra("remark", remark));
		LoginSupport.waitUntil("the sections", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// sp_item_5_3 is the last slot filled in the fifth section, so its tag marks that
				// every section is bound.
				return costume.findViewById(R.id.sp_item_5_3).getTag() != null;
			}
		});
		assertEquals("a@2001,b@2002,c@2003,d@2004,e@2005",
				server.get().lastRequest("/findByClassifyProduct").param("classId"));
		// Slots with no product keep a null tag.
		assertEquals(null, costume.findViewById(R.id.sp_item_5_4).getTag()); // e has three products
		costume.findViewById(R.id.sp_item_1_2).performClick();
		Intent product = next(costume);
		assertEquals(PRODUCT, product.getComponent().getClassName());
		assertEquals("5004", product.getStringExtra("id"));
		assertEquals("301", product.getStringExtra("shopId"));

		final Activity most = HomeSupport.start(MostCategorySpecialTopicActivity.class,
				new Intent().putExtra("remark", "classOne=12&classId=a@2003,b@2004"));
		LoginSupport.waitUntil("the other topic's rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return most.findViewById(R.id.sp_item_1_3).getTag() != null;
			}
		});
		most.findViewById(R.id.sp_item_1_3).performClick(); // a: 5003, then b: 5005, 5012, in one row
		assertEquals("5012", next(most).getStringExtra("id"));

		ConnectivityManager cm = (ConnectivityManager) costume.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app treats the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The last request is kept so that assertSame can prove the offline screen sent no new
		// one.
		StubRequest asked = server.get().lastRequest("/findByClassifyProduct");
		Activity offline = HomeSupport.start(MostCategorySpecialTopicActivity.class,
				new Intent().putExtra("remark", "classOne=12&classId=a@2003,b@2004"));
		// The no-data view is checked at once, without waiting, because no request is made
		// offline.
		assertEquals(View.VISIBLE, offline.findViewById(R.id.noDataRootRL).getVisibility());
		assertEquals(View.GONE, offline.findViewById(R.id.scrollView).getVisibility());
		assertSame(asked, server.get().lastRequest("/findByClassifyProduct")); // nothing asked offline
	}

	@Test
	public void otherStationsShowThreeColumnsWithoutClubsPurchaseAndPavilions() throws Exception {
		MainActivity main = startMain("121", "en_US");
		GridView channels = channels(main);
		assertEquals(3, channels.getNumColumns());
		// Without a station the grid also shows "05", as the "110" test shows.
		assertEquals(5, channels.getAdapter().getCount()); // 01 04 06 09 10: a station is set, so no 05
		assertEquals(View.GONE, main.findViewById(R.id.go_active_iv).getVisibility());
		// Position 3 of "01 04 06 09 10" is "09", which opens the exhibition screen with the
		// channel as a Serializable extra.
		channels.performItemClick(null, 3, 0); // 09
		Intent sent = next(main);
		assertEquals("com.dramelor.section.channel.activity.ChannelExhibitionActivity", sent.getComponent().getClassName());
		assertEquals("09", ((ChannelInfo) sent.getSerializableExtra("channel")).getCode());
	}

	/** A finger moving up 300 px over the scroll view, scrolled to its end. */
	private static void pullUp(View scroll) {
		// Scrolling to a very large offset takes the view to its end, where a pull up opens the
		// hot panel.
		scroll.scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		// Down at y 400 and up at y 100 make a 300 px upward move, 10 ms after the down event.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
		// Idling the main looper runs the work the gesture posted, such as the panel's slide-in.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The home tab's channel grid, once the channels are bound. */
	private static GridView channels(MainActivity main) throws Exception {
		final GridView channels = (GridView) main.findViewById(R.id.homeChannelGV);
		// The adapter is set only once the channel reply is bound, so tests read positions only
		// after this wait.
		LoginSupport.waitUntil("the channels", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return channels.getAdapter() != null;
			}
		});
		return channels;
	}
}
