package com.dramelor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.common.activity.SubGuideActivity;
import com.dramelor.search.product.ProductsListActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Issue 7: search from the home tab's search bar, the product results from the search server, their
 * price sort and the way on to the product detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void searchBarKeywordResultsSortAndProduct() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("firstStart", false)
				.putBoolean("isFirstEnterHome", false).commit();
		Activity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("showPage", R.id.main_home_rb)).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.homeSearchBarTV).performClick(); // android:onClick="goSearchActivity"
		Intent toSearch = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), toSearch.getComponent().getClassName());

		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
		assertEquals(search.getString(R.string.product), text(search, R.id.searchTypeTV));
		shadowOf(search).clickMenuItem(R.id.search_toolbar_right);
		assertEquals(search.getString(R.string.keyword_is_null), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(search).getNextStartedActivity());

		((EditText) search.findViewById(R.id.searchContentET)).setText(" cotton ");
		shadowOf(search).clickMenuItem(R.id.search_toolbar_right);
		Intent toList = shadowOf(search).getNextStartedActivity();
		assertEquals(ProductsListActivity.class.getName(), toList.getComponent().getClassName());
		assertEquals("cotton", toList.getStringExtra("keyword"));
		assertEquals("Product", toList.getStringExtra("SearchItem"));
		assertEquals("SearchActivity", toList.getStringExtra("from"));

		final ProductsListActivity list = Robolectric.buildActivity(ProductsListActivity.class, toList).setup().get();
		assertEquals(SubGuideActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName()); // first entry
		final RecyclerView rv = (RecyclerView) list.findViewById(R.id.searchProductsRV);
		waitForRows(rv, 2);
		JSONObject sent = sent();
		assertEquals("cotton", sent.getString("searchStr"));
		assertEquals("Product", sent.getString("searchItem"));
		assertEquals(20, sent.getInt("pageSize"));
		assertEquals("Cotton T-shirt", rowTitle(rv, 0));

		list.findViewById(R.id.productsListFilterTitleTV_2).performClick(); // price, rising
		waitUntilFirst(rv, "Cotton work gloves");
		assertEquals("price", sent().getString("sortItem"));
		list.findViewById(R.id.productsListFilterTitleTV_2).performClick(); // price, falling
		waitUntilFirst(rv, "Cotton T-shirt");

		rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.searchProductItemRootRL).performClick();
		Intent toProduct = shadowOf(list).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), toProduct.getComponent().getClassName());
		assertEquals("103", toProduct.getStringExtra("id"));
		assertEquals("202", toProduct.getStringExtra("shopId"));
		assertFalse(toProduct.getBooleanExtra("isGrab", true));

		// back on the search screen: the keyword is in the history, newest first
		shadowOf(search).receiveResult(toList, Activity.RESULT_OK, new Intent());
		assertEquals("", text(search, R.id.searchContentET));
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchHistoryTitleTV).getVisibility());
		assertEquals("cotton", ((android.widget.ListView) search.findViewById(R.id.searchHistoryLV))
				.getItemAtPosition(0));
	}

	@Test
	public void nothingFoundShowsTheNoDataView() throws Exception {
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
		assertEquals("search2.market.example", r.host);
		return new JSONObject(ParamEncryptor.decrypt(r.bodyText()));
	}

	private static void waitForRows(final RecyclerView rv, final int n) throws Exception {
		LoginSupport.waitUntil(n + " result rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n
						&& rv.findViewHolderForAdapterPosition(n - 1) != null;
			}
		});
	}

	private static void waitUntilFirst(final RecyclerView rv, final String title) throws Exception {
		LoginSupport.waitUntil("first row " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rv.findViewHolderForAdapterPosition(0) != null && title.equals(rowTitle(rv, 0));
			}
		});
	}

	private static String rowTitle(RecyclerView rv, int position) {
		return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.pdl_tv_title))
				.getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
