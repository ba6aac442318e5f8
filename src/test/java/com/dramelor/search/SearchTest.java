/*
 * Covers search from the home tab's search bar into SearchActivity, on to the product, shop and
 * seek-buy result screens, the area picker and filters that narrow product results, paging and the
 * empty result. Product searches go to the search host as an encrypted JSON body; sent() decrypts
 * the last one so tests can assert on its fields. count() derives expected row counts from the
 * server's own tables, so they follow its data. Results load outside the test's own steps, so list
 * checks go through LoginSupport.waitUntil inside helpers such as waitForRows, waitForCount and
 * waitForList. Results move between screens by handing recorded intents back with receiveResult.
 */
package com.dramelor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.common.activity.SubGuideActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.search.adapter.ProductGridAdapter;
import com.dramelor.search.product.ProductFiltrateActivity;
import com.dramelor.search.product.ProductsListActivity;
import com.dramelor.search.product.RegionBelongActivity;
import com.dramelor.search.model.ProductDetail;
import com.dramelor.search.model.SearchResultItem;
import com.dramelor.search.seekbuy.SeekBuyListActivity;
import com.dramelor.search.shop.ShopListActivity;
import com.dramelor.section.home.model.CountryInfo;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.stub.StubRequest;
import com.dramelor.stub.StubServerRule;
import com.dramelor.crypto.ParamEncryptor;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Search from the home tab's search bar, the product results from the search server, their
 * price sort and the way on to the product detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * A new rule for each test gives every test fresh server data and an empty request log.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void searchBarKeywordResultsSortAndProduct() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Setting the first-start flags in the "config" preferences skips the intro screens, so
		// MainActivity opens directly on the home tab.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("firstStart", false)
				.putBoolean("isFirstEnterHome", false).commit();
		Activity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("showPage", R.id.main_home_rb)).setup().get();
		// Idling the main looper runs the work the home tab posted during setup before the search
		// bar is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.homeSearchBarTV).performClick(); // android:onClick="goSearchActivity"
		Intent toSearch = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());

		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
		assertEquals(search.getString(R.string.product), text(search, R.id.searchTypeTV));
		shadowOf(search).clickMenuItem(R.id.search_toolbar_right);
		// An empty box is refused with a toast and starts no activity.
		assertEquals(search.getString(R.string.keyword_is_null), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.searchContentET)).setText(" cotton ");
		shadowOf(search).clickMenuItem(R.id.search_toolbar_right);
		Intent toList = shadowOf(search).getNextStartedActivity();
		assertEquals(ProductsListActivity.class.getName(), toList.getComponent().getClassName());
		// The typed " cotton " arrives trimmed, so the surrounding spaces are dropped before the
		// search starts.
		assertEquals("cotton", toList.getStringExtra("keyword"));
		assertEquals("Product", toList.getStringExtra("SearchItem"));
		assertEquals("SearchActivity", toList.getStringExtra("from"));

		final ProductsListActivity list = Robolectric.buildActivity(ProductsListActivity.class, toList).setup().get();
		// The first visit to the list also starts the guide screen; taking its intent here lets
		// later getNextStartedActivity calls return the list's own starts.
		assertEquals(SubGuideActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName()); // first entry
		final RecyclerView rv = (RecyclerView) list.findViewById(R.id.searchProductsRV);
		waitForRows(rv, 2);
		JSONObject sent = sent();
		assertEquals("cotton", sent.getString("searchStr"));
		assertEquals("Product", sent.getString("searchItem"));
		// A page holds 20 rows; the paging test relies on this when 22 matches split into 20 and
		// 2.
		assertEquals(20, sent.getInt("pageSize"));
		assertEquals("Cotton T-shirt", rowTitle(rv, 0));

		// The first click on the price header sorts rising and the second falling; each one
		// resends the search with sortItem "price" and changes which row comes first.
		list.findViewById(R.id.productsListFilterTitleTV_2).performClick(); // price, rising
		waitUntilFirst(rv, "Cotton work gloves");
		assertEquals("price", sent().getString("sortItem"));
		list.findViewById(R.id.productsListFilterTitleTV_2).performClick(); // price, falling
		waitUntilFirst(rv, "Cotton T-shirt");

		// After the falling sort, row 1 must be product 103 of shop 202.
		rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.searchProductItemRootRL).performClick();
		Intent toProduct = shadowOf(list).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), toProduct.getComponent().getClassName());
		assertEquals("103", toProduct.getStringExtra("id"));
		assertEquals("202", toProduct.getStringExtra("shopId"));
		// The default of true means this passes only if isGrab was put as false.
		assertFalse(toProduct.getBooleanExtra("isGrab", true));

		// back on the search screen: the keyword is in the history, newest first
		shadowOf(search).receiveResult(toList, Activity.RESULT_OK, new Intent());
		assertEquals("", text(search, R.id.searchContentET));
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchHistoryTitleTV).getVisibility());
		assertEquals("cotton", ((ListView) search.findViewById(R.id.searchHistoryLV))
				.getItemAtPosition(0));
	}

	@Test
	public void typePopupResultScreensHistoryOfFiveAndClearing() throws Exception {
		// Opened directly with a type extra of 1 and no history yet, so the history title starts
		// hidden.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("type", 1);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		EditText box = (EditText) search.findViewById(R.id.searchContentET);
		ListView history = (ListView) search.findViewById(R.id.searchHistoryLV);
		assertEquals(View.GONE, search.findViewById(R.id.searchHistoryTitleTV).getVisibility());
		// Seven searches with "c" repeated: history keeps five, newest first, and a repeat moves
		// to the front; after a to f it holds f e d c b, and the second c makes it c f e d b.
		String[] words = { "a", "b", "c", "d", "e", "f", "c" };
		for (String w : words) {
			box.setText(w);
			shadowOf(search).clickMenuItem(R.id.search_toolbar_right);
			Intent sent = shadowOf(search).getNextStartedActivity();
			// Each started search is answered with RESULT_CANCELED before the next one, so the
			// screen passes through its return path every time.
			shadowOf(search).receiveResult(sent, Activity.RESULT_CANCELED, null);
		}
		assertEquals("c f e d b", historyText(history)); // five, newest first, no repeats

		// The delete button shows while the box has text and becomes INVISIBLE, not GONE, once
		// cleared.
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchEtDelBtn).getVisibility());
		search.findViewById(R.id.searchEtDelBtn).performClick();
		assertEquals("", box.getText().toString());
		assertEquals(View.INVISIBLE, search.findViewById(R.id.searchEtDelBtn).getVisibility());

		// the type popup: shop, then seek-buy; a history row searches again with the chosen type
		search.findViewById(R.id.searchTypeTV).performClick();
		// The latest popup is read from the application's shadow, and picking the shop entry must
		// also dismiss it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.searchShopTV).performClick();
		assertFalse(popup.isShowing());
		// Position 3 of "c f e d b" is "d", searched again now as a shop search.
		history.performItemClick(null, 3, 0);
		Intent shops = shadowOf(search).getNextStartedActivity();
		assertEquals(ShopListActivity.class.getName(), shops.getComponent().getClassName());
		assertEquals("d", shops.getStringExtra("keyword"));
		assertEquals("Shop", shops.getStringExtra("SearchItem"));
		ListView shopList = (ListView) Robolectric.buildActivity(ShopListActivity.class, shops).setup().get()
				.findViewById(R.id.searchShopLV);
		// The expected count is the number of center_enquiry_stores rows whose loveStoreName
		// contains "d", so it follows the server's data.
		waitForCount(shopList, count("center_enquiry_stores", "loveStoreName", "d")); // the shops named with a "d"
		assertEquals("ACME Trading Co.", ((SearchResultItem) shopList.getItemAtPosition(0)).title);
		search.findViewById(R.id.searchTypeTV).performClick();
		popup.getContentView().findViewById(R.id.searchBuyTV).performClick();
		assertEquals(search.getString(R.string.buy), text(search, R.id.searchTypeTV));
		// Position 0 is "c", searched again now as a seek-buy search.
		history.performItemClick(null, 0, 0);
		Intent seeks = shadowOf(search).getNextStartedActivity();
		assertEquals(SeekBuyListActivity.class.getName(), seeks.getComponent().getClassName());
		ListView seekList = (ListView) Robolectric.buildActivity(SeekBuyListActivity.class, seeks).setup().get()
				.findViewById(R.id.seekBuyLV);
		waitForCount(seekList, 3); // "c": the seek-buys with a "c" in their title
		assertEquals("301", ((ProductDetail) seekList.getItemAtPosition(0)).productId);

		// the footer clears the history
		history.performItemClick(null, history.getCount() - 1, 0);
		assertNull(shadowOf(search).getNextStartedActivity());
		search.findViewById(R.id.searchHistoryFooterLL).performClick();
		assertEquals("", historyText(history));
		assertEquals(View.GONE, search.findViewById(R.id.searchHistoryTitleTV).getVisibility());
	}

	/** Rows of the stand-in's table whose key holds text (the tables other areas' data join too). */
	private int count(String table, String key, String text) {
		int n = 0;
		for (JSONObject row : server.get().data().all(table)) {
			// optString gives "" for a missing key, so rows without the key count as no match
			// instead of failing.
			n += row.optString(key).contains(text) ? 1 : 0;
		}
		return n;
	}

	private static void waitForCount(final ListView lv, final int n) throws Exception {
		LoginSupport.waitUntil(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter's count includes header and footer views, so both are subtracted to
				// compare only the data rows.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount()
						- lv.getHeaderViewsCount() == n;
			}
		});
	}

	private static String historyText(ListView history) {
		StringBuilder sb = new StringBuilder();
		// Stops before the footer and joins the words with single spaces, giving "" when the
		// history is empty.
		for (int i = 0; i < history.getAdapter().getCount() - history.getFooterViewsCount(); i++) {
			sb.append(i > 0 ? " " : "").append(history.getItemAtPosition(i));
		}
		return sb.toString();
	}

	@Test
	public void categoryResultsNarrowedByAreaAndFilters() throws Exception {
		// Clearing any saved region makes the first category search go out without a country
		// filter.
		LocaleManager.clearRegion();
		Intent fromCategory = new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class)
				.putExtra("from", "CategoryLevelActivity").putExtra("parID", "1001").putExtra("ctgName", "Apparel");
		final ProductsListActivity list = Robolectric.buildActivity(ProductsListActivity.class, fromCategory).setup()
				.get();
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.searchProductsRV);
		// The expected count is the search_products rows whose 1stCtgId is 1001, from every
		// seller.
		waitForRows(rv, count("search_products", "1stCtgId", "1001")); // the category's products of every seller
		assertEquals("1001", sent().getString("ctgId"));
		// The toolbar's right picture switches the list to a grid with ProductGridAdapter; the
		// second click switches it back.
		list.findViewById(R.id.product_list_toolbar_rightPic_RL).performClick(); // list -> grid
		assertTrue(rv.getLayoutManager() instanceof GridLayoutManager);
		assertTrue(rv.getAdapter() instanceof ProductGridAdapter);
		list.findViewById(R.id.product_list_toolbar_rightPic_RL).performClick(); // and back

		// area (names in the station's language, zh_CN): continents -> Europe -> long press on United Kingdom
		list.findViewById(R.id.productsListFilterTitleTV_3).performClick();
		Intent toRegion = shadowOf(list).getNextStartedActivity();
		assertEquals(RegionBelongActivity.class.getName(), toRegion.getComponent().getClassName());
		assertTrue(toRegion.getBooleanExtra("isAllArea", false));
		final RegionBelongActivity region = Robolectric.buildActivity(RegionBelongActivity.class, toRegion).setup()
				.get();
		final ListView regions = (ListView) region.findViewById(R.id.region_lv);
		// The region screen first starts a guide, told apart by its imgRid extra; taking it here
		// leaves later starts clear.
		assertEquals(R.drawable.jackaroo2, shadowOf(region).getNextStartedActivity().getIntExtra("imgRid", 0)); // guide
		// Names are in zh_CN; the top level must list its first entry before position 2 opens the
		// next level down.
		waitForList(regions, "亚洲");
		regions.performItemClick(null, 2, 0);
		waitForList(regions, "英国");
		// Back must go up one level instead of finishing, so the top level returns and is opened
		// again.
		region.onBackPressed(); // up a level
		waitForList(regions, "亚洲");
		regions.performItemClick(null, 2, 0);
		waitForList(regions, "英国");
		// A long press picks the entry at position 0, and the screen must finish with currentLevel
		// 2, id 121 and the joined area path.
		regions.getOnItemLongClickListener().onItemLongClick(regions, null, 0, 0);
		assertTrue(region.isFinishing());
		Intent picked = shadowOf(region).getResultIntent();
		assertEquals(2, picked.getIntExtra("currentLevel", 0));
		assertEquals("121", picked.getStringExtra("id"));
		assertEquals("欧洲 英国", picked.getStringExtra("area"));
		assertEquals("英国", picked.getStringExtra("countryName"));
		shadowOf(list).receiveResult(toRegion, Activity.RESULT_OK, picked);
		waitForRows(rv, 2);
		// The area comes back as the string id "121" but must be sent to the search host as the
		// number 121.
		assertEquals(121, sent().getInt("countryId"));

		// more filters: the groups of the results, a price range, reset, a colour, then commit
		list.findViewById(R.id.productsListFilterTitleTV_4).performClick();
		Intent toFilter = shadowOf(list).getNextStartedActivity();
		assertEquals(ProductFiltrateActivity.class.getName(), toFilter.getComponent().getClassName());
		ProductFiltrateActivity filter = Robolectric.buildActivity(ProductFiltrateActivity.class, toFilter).setup()
				.get();
		ListView groups = (ListView) filter.findViewById(R.id.features_lv);
		// The header rows are subtracted so that only the three attribute groups are counted.
		assertEquals(3, groups.getAdapter().getCount() - groups.getHeaderViewsCount()); // brand, Colour, Material
		EditText from = (EditText) filter.findViewById(R.id.price_from_et);
		from.setText("99");
		// The reset menu item must clear the price already typed, so only the later "3" is
		// committed.
		shadowOf(filter).clickMenuItem(R.id.resert);
		assertEquals("", from.getText().toString());
		from.setText("3");
		groups.performItemClick(null, 2, 0); // Colour -> its values, "All" first
		ListView values = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
		// The colour's values dialog must list three rows, "All" first, so position 1 is the first
		// real colour.
		assertEquals(3, values.getCount());
		values.performItemClick(null, 1, 0); // White
		// Commit returns priceBegin as text and the chosen colour encoded in fq; the list must
		// then send fq unchanged and priceBegin as a number.
		shadowOf(filter).clickMenuItem(R.id.commit);
		Intent chosen = shadowOf(filter).getResultIntent();
		assertEquals("3", chosen.getStringExtra("priceBegin"));
		assertEquals("attr_Colour@White###", chosen.getStringExtra("fq"));
		shadowOf(list).receiveResult(toFilter, Activity.RESULT_OK, chosen);
		waitForRows(rv, 1);
		assertEquals("Cotton T-shirt", rowTitle(rv, 0));
		assertEquals(3.0, sent().getDouble("priceBegin"), 0);
		assertEquals("attr_Colour@White###", sent().getString("fq"));
	}

	@Test
	public void resultsLoadTheNextPageOnAFlingAtTheEnd() throws Exception {
		// Copies product 101's row 22 times with ids 900 to 921 and "bolt" titles, so a "bolt"
		// search returns 20 rows on page 1 and 2 on page 2.
		JSONObject model = server.get().data().find("search_products", "id", "101");
		for (int i = 0; i < 22; i++) {
			server.get().data().insert("search_products", "id",
					new JSONObject(model.toString()).put("title", "Steel bolt " + i).put("id", String.valueOf(900 + i)));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class)
				.putExtra("keyword", "bolt").putExtra("SearchItem", "Product").putExtra("from", "SearchActivity");
		ProductsListActivity list = Robolectric.buildActivity(ProductsListActivity.class, intent).setup().get();
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.searchProductsRV);
		waitForRows(rv, 20);

		// a pull-down reloads page 1 (a reply that comes before the screen is shown leaves the
		// spinner on, and no next page loads while it spins)
		final SwipeRefreshLayout pull = (SwipeRefreshLayout) list.findViewById(R.id.searchProductsRefreshL);
		// The spinner is turned on before the pull so that the wait below ends only once the
		// reload has turned it off.
		pull.setRefreshing(true);
		LoginSupport.pullToRefresh(pull);
		LoginSupport.waitUntil("the reload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
		waitForRows(rv, 20);
		// A pull-down must ask again for page 1, not the next page.
		assertEquals(1, sent().getInt("currPage"));

		// a fling that ends on the last row
		rv.scrollToPosition(19);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// setScrollState is private in RecyclerView, so reflection sets SETTLING as a fling would;
		// with the last row shown, that should load the next page.
		Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
		state.setAccessible(true);
		state.invoke(rv, RecyclerView.SCROLL_STATE_SETTLING);
		final RecyclerView.Adapter rows = rv.getAdapter();
		LoginSupport.waitUntil("the next page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// 20 rows from page 1 plus the 2 left on page 2 give 22.
				return rows.getItemCount() == 22;
			}
		});
		assertEquals(2, sent().getInt("currPage"));
		assertEquals("bolt", sent().getString("searchStr"));
	}

	@Test
	public void nothingFoundShowsTheNoDataView() throws Exception {
		// No product matches "zeppelin", so the screen must show its no-data view naming the
		// keyword and hide the result list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class)
				.putExtra("keyword", "zeppelin").putExtra("SearchItem", "Product").putExtra("from", "SearchActivity");
		final ProductsListActivity list = Robolectric.buildActivity(ProductsListActivity.class, intent).setup().get();
		LoginSupport.waitUntil("the no-data view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.findViewById(R.id.findNoDataRL).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(text(list, R.id.findNoDataTV).contains("zeppelin"));
		assertEquals(View.GONE, list.findViewById(R.id.searchProductsRV).getVisibility());
	}

	private JSONObject sent() throws Exception {
		StubRequest r = server.get().lastRequest("/search/search");
		// Checks that the last /search/search request went to the search host, then decrypts its
		// body, which is sent encrypted with ParamEncryptor.
		assertEquals("search2.market.example", r.host);
		return new JSONObject(ParamEncryptor.decrypt(r.bodyText()));
	}

	private static void waitForRows(final RecyclerView rv, final int n) throws Exception {
		LoginSupport.waitUntil(n + " result rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Also requires a view holder at position 0, so layout has run and rowTitle can
				// read the first row.
				return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n
						&& rv.findViewHolderForAdapterPosition(0) != null;
			}
		});
	}

	private static void waitForList(final ListView lv, final String first) throws Exception {
		LoginSupport.waitUntil("the list starting with " + first, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter's items are CountryInfo, and the wait ends when the first one's name
				// matches the expected level.
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0
						&& first.equals(((CountryInfo) lv.getAdapter().getItem(0)).getName());
			}
		});
	}

	private static void waitUntilFirst(final RecyclerView rv, final String title) throws Exception {
		LoginSupport.waitUntil("first row " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The holder check comes first because the first row may not be laid out yet while
				// the new sort loads.
				return rv.findViewHolderForAdapterPosition(0) != null && title.equals(rowTitle(rv, 0));
			}
		});
	}

	/**
	 * findViewHolderForAdapterPosition gives null for rows not laid out, so this works only for
	 * rows on screen.
	 */
	private static String rowTitle(RecyclerView rv, int position) {
		return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pdl_tv_title))
				.getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
