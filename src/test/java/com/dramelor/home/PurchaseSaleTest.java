/*
 * Tests the purchase-and-sale screens for a station or a picked region: the category rows, the
 * shop sections, the introductions, the store page with its favourite toggle, the category list
 * and the business-trip enrollment. setUp clears LocaleManager's user, region and station, so each
 * test sets the station, region or login it needs before starting a screen. The helpers start
 * activities through Robolectric.buildActivity(...).setup() and take started Intents with a class
 * check, either at once or after waiting. They also bind RecyclerView items by hand, read a
 * private swipe-menu listener by reflection, and wait for a server request or a toast.
 */
package com.dramelor.home;

import static com.dramelor.LoginSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.R;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.search.product.ProductsListActivity;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.search.shop.ShopDetailActivity;
import com.dramelor.search.shop.ShopListActivity;
import com.dramelor.search.specialtopic.CostumeSpecialTopicActivity;
import com.dramelor.section.category.activity.CategoryLevelActivity;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.channel.activity.ChannelExhibitionActivity;
import com.dramelor.section.channel.activity.WorldwideSaleActivity;
import com.dramelor.section.home.model.AreaInfo;
import com.dramelor.section.home.model.CategoryAdItem;
import com.dramelor.section.purchase_sale.BusinessDetailActivity;
import com.dramelor.section.purchase_sale.BusinessTripEnrollActivity;
import com.dramelor.section.purchase_sale.PurchaseSaleActivity;
import com.dramelor.section.purchase_sale.PurchaseSaleActivity2;
import com.dramelor.section.purchase_sale.SelectCountryActivity;
import com.dramelor.section.purchase_sale.SelectMainBusinessActivity;
import com.dramelor.section.purchase_sale.XXCategoryActivity;
import com.dramelor.section.purchase_sale.activity.IntroductionAvtivity;
import com.dramelor.stub.StubRequest;
import com.dramelor.view.swipemenulistview.SwipeMenuListView;
import com.dramelor.stub.StubServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Purchase and sale by region. The region is chosen the way the home tab's channels and
 * WorldwideSaleActivity do (LocaleManager's region, then the screen with the Intent they send); the
 * stand-in servers answer from stubs/server/data (purchase_*.json and the shared tables).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseSaleTest {

	/**
	 * Each test gets its own server; tests edit its data tables, read the requests it received and
	 * check rows it stored.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@Before
	public void setUp() {
		// LocaleManager keeps its state in static fields that live on across tests, so user,
		// region and station are cleared before each one.
		LocaleManager.user = null;
		LocaleManager.clearRegion();
		LocaleManager.clearStation();
	}

	/** China's purchase home: rows of four products, banners, channels, bottom targets. */
	@Test
	public void purchaseSaleShowsCategoryRowsBannersAndChannels() throws Exception {
		// Runs the app's start-up loading for station "110", so the station data is in place
		// before the screen starts.
		station("110");
		LocaleManager.setRegion(LocaleManager.getStation()); // the home tab's own-station channel
		final PurchaseSaleActivity psa = start(PurchaseSaleActivity.class, new Intent());
		final ListView list = (ListView) psa.findViewById(R.id.purchaseSale_LV);
		waitUntil("the category rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getVisibility() == View.VISIBLE;
			}
		});
		// header + Apparel and Electronics (four products each); Home and garden has three: left out
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Apparel", ((CategoryAdItem) list.getAdapter().getItem(1)).getName());
		assertEquals("Electronics", ((CategoryAdItem) list.getAdapter().getItem(2)).getName());
		// The category rows come from a search request, checked here by the host it went to.
		StubRequest search = server.get().lastRequest("/search/search");
		assertEquals("search2.shop.example", search.host);

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Apparel", ((TextView) row.findViewById(R.id.xxAdListTitleTV)).getText().toString());
		assertEquals("Linen trousers", ((TextView) row.findViewById(R.id.xxAdListItemTV4)).getText().toString());
		row.findViewById(R.id.xxAdListItemIV4).performClick();
		// The product opens in grab mode, with the product id and its shop id as extras.
		Intent product = next(psa, ProductActivity.class);
		assertEquals("403", product.getStringExtra("id"));
		assertEquals("302", product.getStringExtra("shopId"));
		assertTrue(product.getBooleanExtra("isGrab", false));
		// The row title opens the whole category's product list, keyed by parID.
		row.findViewById(R.id.xxAdListTitleLL).performClick();
		assertEquals("1001", next(psa, ProductsListActivity.class).getStringExtra("parID"));

		View header = list.getAdapter().getView(0, null, list);
		header.findViewById(R.id.iv_Android_GX_HOME2_0).performClick();
		assertEquals("classOne=10&classId=a@1001",
				next(psa, CostumeSpecialTopicActivity.class).getStringExtra("remark"));
		GridView channels = (GridView) header.findViewById(R.id.xxHomeChannelGV);
		assertEquals(6, channels.getAdapter().getCount()); // introduction, 04, 05, 06, 09, 10
		// Position 0 is the introduction entry that comes before the channels.
		channels.performItemClick(null, 0, 0);
		final TextView intro = (TextView) start(IntroductionAvtivity.class, next(psa, IntroductionAvtivity.class))
				.findViewById(R.id.tv_introduction);
		// The picture is first shown as a 4:3 placeholder; the wait ends when there is exactly one
		// ImageSpan and its drawable is square.
		waitUntil("the introduction's picture in place of the 4:3 placeholder", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ImageSpan[] pictures = ((Spanned) intro.getText()).getSpans(0, intro.length(), ImageSpan.class);
				// With no span or several spans an empty Rect is used, whose width of 0 keeps the
				// wait going.
				Rect shown = pictures.length == 1 ? pictures[0].getDrawable().getBounds() : new Rect();
				return shown.width() > 0 && shown.height() == shown.width(); // the square picture
			}
		});
		channels.performItemClick(null, 1, 1);
		Intent products = next(psa, ProductsListActivity.class);
		// The channel code "04" is sent as "4".
		assertEquals("4", products.getStringExtra("channel"));
		// the channel's products in the station's region, with one of my own
		server.data().insert("search_products", "id", new JSONObject().put("id", "9101").put("title", "My teapot")
				.put("channel", "04").put("continentId", "1").put("countryId", "110").put("shopId", "301"));
		final RecyclerView rv = (RecyclerView) start(ProductsListActivity.class, products).findViewById(R.id.searchProductsRV);
		waitUntil("China's products of the channel", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 12);
		assertEquals("My teapot", ((TextView) bind(rv, 11).findViewById(R.id.pdl_tv_title)).getText().toString());
		// Position 4 of "introduction, 04, 05, 06, 09, 10" is "09", which opens the exhibition
		// screen.
		channels.performItemClick(null, 4, 4);
		assertNotNull(next(psa, ChannelExhibitionActivity.class).getSerializableExtra("channel"));

		// The bottom and search handlers are layout onClick methods, so they are called directly
		// with a null View.
		psa.xxHomeTopSearch(null);
		next(psa, com.dramelor.search.SearchActivity.class);
		psa.xxHomeBottomLeft(null);
		next(psa, XXCategoryActivity.class);
		psa.xxHomeBottomRight(null);
		// The bottom-right target is started for a result with request code 500.
		assertEquals(500, shadowOf(psa).getNextStartedActivityForResult().requestCode);
	}

	/** Another region: sections of six shops; a shop opens as its type decides. */
	@Test
	public void purchaseSale2ShowsSixShopSectionsAndOpensShops() throws Exception {
		// The station is China ("110") while the region is "121", so station and region differ on
		// purpose.
		LocaleManager.applyLocale(new LocaleManager.LocaleInfo("110", "en_US"), "China"); // station China
		LocaleManager.setRegion(region("121")); // picked in WorldwideSaleActivity
		final PurchaseSaleActivity2 psa = start(PurchaseSaleActivity2.class, new Intent());
		final RecyclerView rv = (RecyclerView) psa.findViewById(R.id.recycleV);
		waitUntil("the shop sections", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rv.getAdapter() != null;
			}
		});
		// the header image (station China) + Apparel: six UK shops; Electronics has two: left out
		assertEquals(2, rv.getAdapter().getItemCount());
		// The search body is encrypted; decrypting it shows that the region's countryId, not the
		// station's, was sent.
		assertEquals("121", new JSONObject(com.dramelor.crypto.ParamEncryptor.decrypt(
				server.get().lastRequest("/search/search").bodyText())).getString("countryId"));

		// Item 0 is the header image, so item 1 is the first shop section.
		View section = bind(rv, 1);
		assertEquals("Apparel", ((TextView) section.findViewById(R.id.purchase_rv_item_title_tv)).getText().toString());
		assertEquals("Thames Apparel", ((TextView) section.findViewById(R.id.purchase_rv_item_title_tv_1)).getText().toString());
		section.findViewById(R.id.purchase_rv_item_title).performClick();
		assertEquals("1001", next(psa, ShopListActivity.class).getStringExtra("id"));
		section.findViewById(R.id.purchase_rv_item_2).performClick(); // a store of its own
		assertFalse(next(psa, ShopDetailActivity.class).getBooleanExtra("isGrab", true));
		section.findViewById(R.id.purchase_rv_item_1).performClick(); // a grabbed store without goods
		// A grabbed store without goods is first checked through /queryPageGrab, so the detail
		// screen starts only after that reply.
		assertEquals("311", nextAsync(psa, BusinessDetailActivity.class).getStringExtra("id"));
		assertEquals("311", server.get().lastRequest("/queryPageGrab").param("shopId"));

		// The header image opens the enrollment screen.
		bind(rv, 0).performClick();
		next(psa, BusinessTripEnrollActivity.class);
		psa.purchase2GoIntroducte(null);
		next(psa, IntroductionAvtivity.class);
		psa.purchase2GoWorldWideSale(null);
		assertEquals(WorldwideSaleActivity.class.getName(),
				shadowOf(psa).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** The purchase-sale category list: a tap opens the next level, a long press the products. */
	@Test
	public void categoryListOpensLevelAndProducts() throws Exception {
		LocaleManager.applyLocale(new LocaleManager.LocaleInfo("110", "en_US"), "China");
		final XXCategoryActivity xx = start(XXCategoryActivity.class, new Intent());
		final ListView list = (ListView) xx.findViewById(R.id.lv_level_xxcategory);
		waitUntil("the categories", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 5;
			}
		});
		// Row 1 is Electronics ("1002"), opened as a level-2 category.
		list.performItemClick(null, 1, 1);
		Intent level = next(xx, CategoryLevelActivity.class);
		assertEquals("1002", level.getStringExtra("id"));
		assertEquals("Electronics", level.getStringExtra("classifyName"));
		assertEquals("2", level.getStringExtra("classificationLevle"));

		// The long press on row 0 only has to show a dialog; it is dismissed, and the swipe menu's
		// confirm is used to open the products instead.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		swipeMenuListener(list).onMenuItemClick(2, null, 0); // the swiped row's "confirm"
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming opens the products of the category at position 2 ("1003") after the app's own
		// work, so the start is awaited.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent products = nextAsync(xx, ProductsListActivity.class);
		assertEquals("1003", products.getStringExtra("parID"));
		assertEquals("Home and garden", products.getStringExtra("ctgName"));
	}

	/** A continent's introduction, its cover countries, and a country's introduction. */
	@Test
	public void continentIntroductionAndCoverCountry() throws Exception {
		LocaleManager.applyLocale(new LocaleManager.LocaleInfo("110", "en_US"), "China");
		// An AreaInfo holding only a name and an id stands for a whole continent rather than a
		// country.
		LocaleManager.setRegion(new AreaInfo("Europe", "3")); // a continent, as WorldwideSaleActivity groups it
		final IntroductionAvtivity intro = start(IntroductionAvtivity.class, new Intent());
		final TextView summary = (TextView) intro.findViewById(R.id.tv_summary);
		waitUntil("the continent introduction", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return summary.getText().length() > 0;
			}
		});
		// The continent's countries are requested with its id "3" as the parent.
		assertEquals("3", server.get().lastRequest("/findNextLevels").param("parentId"));
		assertEquals("Europe is a market of many countries.", summary.getText().toString().trim());
		// The country-only views stay hidden for a continent.
		assertEquals(View.GONE, intro.findViewById(R.id.tv_introduction).getVisibility());
		assertEquals(View.GONE, intro.findViewById(R.id.tv_national_total_population_title).getVisibility());

		shadowOf(intro).clickMenuItem(R.id.xxcountry_introduction_toolbar_right);
		AlertDialog cover = ShadowAlertDialog.getLatestAlertDialog();
		// The cover menu lists five countries of Europe.
		assertEquals(5, shadowOf(cover).getItems().length);
		shadowOf(cover).clickOnItem(0);
		// A country opens the same introduction screen again, with the country's name as an extra.
		Intent self = next(intro, IntroductionAvtivity.class);
		assertEquals("United Kingdom", self.getStringExtra("name"));

		final IntroductionAvtivity uk = start(IntroductionAvtivity.class, self);
		final TextView economy = (TextView) uk.findViewById(R.id.tv_national_economy_title);
		waitUntil("the country introduction", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return economy.getText().length() > 0;
			}
		});
		// The country page is loaded with the UK's countryId, "121".
		assertEquals("121", server.get().lastRequest("/countryDetailsServletToMobile").param("countryId"));
		assertTrue(economy.getText().toString().endsWith("3.1 trillion USD"));
		assertEquals("The United Kingdom trades across Europe and beyond.",
				((TextView) uk.findViewById(R.id.tv_summary)).getText().toString().trim());
	}

	/** Error path: offline shows the no-network view; its retry loads once online. */
	@Test
	public void purchaseSaleOfflineRetriesWhenOnline() throws Exception {
		LocaleManager.applyLocale(new LocaleManager.LocaleInfo("110", "en_US"), "China");
		LocaleManager.setRegion(region("110"));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that it can be restored before the retry.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		PurchaseSaleActivity psa = start(PurchaseSaleActivity.class, new Intent());
		assertEquals(View.VISIBLE, psa.findViewById(R.id.purchaseSale_NotNetContentRL).getVisibility());
		// No request is sent while the app sees itself as offline.
		assertTrue(server.get().requests().isEmpty());

		// Restoring the network alone does not reload; the retry button must be pressed.
		shadowOf(cm).setActiveNetworkInfo(online);
		psa.findViewById(R.id.purchaseSale_TryNoNetBtn).performClick();
		final ListView list = (ListView) psa.findViewById(R.id.purchaseSale_LV);
		waitUntil("the category rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, psa.findViewById(R.id.purchaseSale_NotNetContentRL).getVisibility());
	}

	/** A store's texts and related shops; favourite after login, then off with a confirm. */
	@Test
	public void businessDetailShowsStoreAndTogglesFavouriteAfterLogin() throws Exception {
		// Only the region is set; the store page needs no station.
		LocaleManager.setRegion(region("121"));
		final BusinessDetailActivity bda = start(BusinessDetailActivity.class, new Intent().putExtra("id", "311"));
		final ViewTexts t = new ViewTexts(bda);
		waitUntil("the store, its about-us text and related shops", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return t.text(R.id.about_us_tv).length() > 0
						&& ((android.view.ViewGroup) bda.findViewById(R.id.you_like_more_add_ll)).getChildCount() > 0;
			}
		});
		assertEquals("Thames Apparel", t.text(R.id.tv_company_name));
		assertEquals("Thames Apparel trades in workwear.", t.text(R.id.about_us_tv));
		android.view.ViewGroup related = (android.view.ViewGroup) bda.findViewById(R.id.you_like_more_add_ll);
		assertEquals(4, related.getChildCount()); // "Apparel" shops of the region, first page
		related.getChildAt(1).performClick();
		// The second related shop opens ShopDetailActivity with a StoreInfo whose shopId is "312".
		assertEquals("312", ((com.dramelor.search.model.StoreInfo) next(bda, ShopDetailActivity.class)
				.getSerializableExtra("shopMsgVo")).shopId);

		// Without a login the favourite button starts the login screen for a result instead of
		// sending anything.
		bda.findViewById(R.id.iv_collect).performClick(); // not logged in
		Intent login = shadowOf(bda).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginSupport.logInBuyer();
		// The login result makes the page ask for the favourite state of member "10001".
		shadowOf(bda).receiveResult(login, Activity.RESULT_OK, new Intent());
		waitFor("the favourite state", "/memberFavoritesServiceWs/query");
		assertEquals("10001", server.get().lastRequest("/memberFavoritesServiceWs/query").param("tbMemberId"));

		bda.findViewById(R.id.iv_collect).performClick();
		// The first click adds the favourite, which the server stores as a row in
		// "search_favorites".
		waitToast(bda.getString(R.string.favorite_sucess));
		List<JSONObject> favs = server.data().where("search_favorites", "itemId", "311");
		assertEquals("10001", favs.get(0).getString("tbMemberId"));

		bda.findViewById(R.id.iv_collect).performClick();
		// Removing a favourite needs a confirm; the positive button deletes the stored row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(bda.getString(R.string.mail_box_delete_ok));
		assertTrue(server.data().where("search_favorites", "itemId", "311").isEmpty());
	}

	/** Rule: a member cannot favourite a shop of their own. */
	@Test
	public void ownShopIsRefusedAsFavourite() throws Exception {
		// The seller owns shop "316", which opens below.
		LoginSupport.logInSeller();
		final BusinessDetailActivity bda = start(BusinessDetailActivity.class, new Intent().putExtra("id", "316"));
		final ViewTexts t = new ViewTexts(bda);
		waitUntil("the store", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return t.text(R.id.tv_company_name).length() > 0;
			}
		});
		bda.findViewById(R.id.iv_collect).performClick();
		assertEquals(bda.getString(R.string.not_to_own_shop_favorite), ShadowToast.getTextOfLatestToast());
		// A null last request shows that the refusal happens before any insert is sent.
		assertNull(server.get().lastRequest("/memberFavoritesServiceWs/insert"));
	}

	/** The business-trip enrollment with its country and main-business choices. */
	@Test
	public void businessTripEnrollPicksCountriesAndBusinessThenSends() throws Exception {
		LocaleManager.applyLocale(new LocaleManager.LocaleInfo("110", "en_US"), "China");
		BusinessTripEnrollActivity enroll = start(BusinessTripEnrollActivity.class, new Intent());

		enroll.selectCountries(null);
		Intent toCountries = shadowOf(enroll).getNextStartedActivityForResult().intent;
		final SelectCountryActivity countries = start(SelectCountryActivity.class, toCountries);
		final ListView cl = (ListView) countries.findViewById(R.id.sc_lv);
		waitUntil("the countries", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cl.getAdapter() != null;
			}
		});
		// Each tap toggles a row: 0 and 4 end up picked, while 3 is picked and then unpicked,
		// which gives "110,121".
		cl.performItemClick(null, 0, 0);
		cl.performItemClick(null, 4, 4);
		cl.performItemClick(null, 3, 3);
		cl.performItemClick(null, 3, 3); // off again
		// The toolbar's confirm sets the result that is handed to the enrollment below.
		shadowOf(countries).clickMenuItem(R.id.select_country_toolbar_right);
		assertEquals("110,121", shadowOf(countries).getResultIntent().getStringExtra("country"));
		shadowOf(enroll).receiveResult(toCountries, Activity.RESULT_OK, shadowOf(countries).getResultIntent());

		enroll.selectMainBusiness(null);
		Intent toBusiness = shadowOf(enroll).getNextStartedActivityForResult().intent;
		final SelectMainBusinessActivity business = start(SelectMainBusinessActivity.class, toBusiness);
		final ListView bl = (ListView) business.findViewById(R.id.smb_lv);
		waitUntil("the main businesses", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bl.getAdapter() != null;
			}
		});
		assertEquals(5, bl.getAdapter().getCount());
		// A single tap picks the main business and sets the result at once.
		bl.performItemClick(null, 1, 1);
		assertEquals("1002", shadowOf(business).getResultIntent().getStringExtra("id"));
		shadowOf(enroll).receiveResult(toBusiness, Activity.RESULT_OK, shadowOf(business).getResultIntent());
		assertEquals("Electronics", new ViewTexts(enroll).text(R.id.bte_business_tv));

		// Submitting without a login opens the login screen; the enrollment is sent only after its
		// result arrives.
		enroll.submitEnroll(null); // not logged in
		Intent login = shadowOf(enroll).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginSupport.logInBuyer();
		shadowOf(enroll).receiveResult(login, Activity.RESULT_OK, new Intent());
		final View done = enroll.findViewById(R.id.bte_result_tv);
		waitUntil("the enrollment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done.getVisibility() == View.VISIBLE;
			}
		});
		// The server stores the enrollment with the member, the countries picked and the business
		// picked.
		JSONObject app = server.data().all("purchase_enrolls").get(0);
		assertEquals("10001", app.getString("tbMemberId"));
		assertEquals("110,121", app.getString("country"));
		assertEquals("1002", app.getString("classifyId"));
	}

	// ---------------------------------------------------------------- helpers

	/** The station the program's start loads (station detail, channels, categories) for the country. */
	private static void station(String countryId) throws Exception {
		// Sets the station with an empty name, then runs the app's start-up loading and waits
		// until it calls back.
		LocaleManager.applyLocale(new LocaleManager.LocaleInfo(countryId, "en_US"), "");
		// A one-element array lets the anonymous callback set a flag that the wait can read.
		final boolean[] done = new boolean[1];
		MyApplication.getInstance().startLoading(new MyApplication.ReloadCallback() {
			@Override
			public void onReload() {
				done[0] = true;
			}
		});
		waitUntil("the start's loading", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** A country as WorldwideSaleActivity's list holds it (HomeJsonParser.parseCountryDetails). */
	private AreaInfo region(String countryId) {
		// Builds the region from the server's "countries" table; both id and continentId take the
		// continent's id.
		JSONObject c = server.data().find("countries", "countryId", countryId);
		AreaInfo a = new AreaInfo();
		a.setId(c.optString("continentId"));
		a.setCountryId(countryId);
		a.setCountryName(c.optString("name"));
		a.setContinentId(c.optString("continentId"));
		a.setContinentName(c.optString("continentName"));
		return a;
	}

	private static SwipeMenuListView.OnMenuItemClickListener swipeMenuListener(ListView list) throws Exception {
		// The listener is a private field of SwipeMenuListView, so it is read by reflection and
		// its confirm is called directly.
		Field f = SwipeMenuListView.class.getDeclaredField("onMenuItemClickListener");
		f.setAccessible(true);
		return (SwipeMenuListView.OnMenuItemClickListener) f.get(list);
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views and
		// first requests exist when it returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity from, Class<?> expected) {
		// getNextStartedActivity takes the Intent out of the queue, so each call returns the next
		// screen started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started, expected " + expected.getSimpleName(), i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The next screen the activity starts once the main looper (and the server) had their turn. */
	private static Intent nextAsync(final Activity from, Class<?> expected) throws Exception {
		// peekNextStartedActivity leaves the Intent queued, so next can still take it and check
		// its class.
		waitUntil("a screen started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return next(from, expected);
	}

	/** The item view of the RecyclerView's adapter at position, bound as the list would. */
	@SuppressWarnings("unchecked")
	private static View bind(RecyclerView rv, int position) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
		// The holder is created for the view type at that position and then bound, without any
		// layout pass of the RecyclerView.
		RecyclerView.ViewHolder h = a.onCreateViewHolder(rv, a.getItemViewType(position));
		a.onBindViewHolder(h, position);
		return h.itemView;
	}

	private void waitFor(String what, final String pathSuffix) throws Exception {
		waitUntil(what, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.get().lastRequest(pathSuffix) != null;
			}
		});
		// the reply reaches the main looper a moment after the request reached the server
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	private static void waitToast(final String text) throws Exception {
		waitUntil("the toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Comparing from the expected text keeps a null latest toast a plain false.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Reads the text of a view by id in one activity; every id passed must be a TextView.
	 */
	private static final class ViewTexts {
		private final Activity a;

		ViewTexts(Activity a) {
			this.a = a;
		}

		String text(int id) {
			return ((TextView) a.findViewById(id)).getText().toString();
		}
	}
}
