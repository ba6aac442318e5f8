/*
 * Drives the category tab and its level screens against a StubServerRule seeded with categories.
 * Locale statics are reset first, through startMain or freshProcess from HomeSupport. Each step
 * taps a list row and reads the started Intent with next, which waits until one exists.
 * waitForRows polls until an adapter holds an exact count. categoryRequests counts
 * /getClassifyByParentId calls to show that the Chinese screen keeps children it has already
 * loaded.
 */
package com.dramelor.home;

import static com.dramelor.home.HomeSupport.next;
import static com.dramelor.home.HomeSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dramelor.LoginSupport;
import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.section.category.activity.CategoryLevelActivity;
import com.dramelor.section.category.activity.CategoryLevelCNActivity;
import com.dramelor.stub.StubRequest;
import com.dramelor.stub.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** The category tab and its level screens, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own rule
	 * instance.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * The product list is only compared by getClassName(), so its class name is enough.
	 */
	private static final String PRODUCTS = "com.dramelor.search.product.ProductsListActivity";

	@Test
	public void categoryTabListsFirstLevelOpensLevelScreenAndConfirmsProductList() throws Exception {
		// An en_US station leads to the English CategoryLevelActivity, while the zh_CN test below
		// reaches CategoryLevelCNActivity.
		MainActivity main = startMain("121", "en_US");
		((RadioButton) main.findViewById(R.id.main_category_rb)).performClick();
		// Idling the main looper runs the work posted by the tab switch before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(R.id.lv_category);
		// Once the five first-level rows are in, the loading layout must be hidden.
		waitForRows(list, 5);
		assertEquals(View.GONE, main.findViewById(R.id.categoryLoadingRL).getVisibility());

		list.performItemClick(null, 1, 0); // Electronics
		Intent level = next(main);
		assertEquals(CategoryLevelActivity.class.getName(), level.getComponent().getClassName());
		assertEquals("1002", level.getStringExtra("id"));
		assertEquals("Electronics", level.getStringExtra("classifyName"));
		// The level screen is asked for the next level down from the tapped first-level row.
		assertEquals("2", level.getStringExtra("classificationLevle"));

		// A long press on row 0 asks for confirmation, and the positive button opens the product
		// list for that row's category.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent products = next(main);
		assertEquals(PRODUCTS, products.getComponent().getClassName());
		assertEquals("1001", products.getStringExtra("parID"));
		assertEquals("Apparel", products.getStringExtra("ctgName"));
		assertEquals("CategoryLevelActivity", products.getStringExtra("from"));
	}

	@Test
	public void levelScreenNestsWhereAnItemHasChildrenElseOpensProductsAndGoesHome() throws Exception {
		// This test builds the level screen directly and does not go through startMain, so the
		// static locale state is reset here.
		HomeSupport.freshProcess();
		// a second-level item with a third level below it
		server.data().insert("categories", "classId", new JSONObject("{\"classId\":\"2007\",\"parentId\":\"1002\","
				+ "\"name\":\"Components\",\"level\":\"2\",\"ishavenext\":\"1\",\"channelType\":\"01\"}"));
		Intent sent = new Intent().putExtra("id", "1002").putExtra("classifyName", "Electronics")
				.putExtra("classificationLevle", "2"); // what CategoryFragment sends
		CategoryLevelActivity level = HomeSupport.start(CategoryLevelActivity.class, sent);
		ListView list = (ListView) level.findViewById(R.id.lv_level_category);
		// Three rows are the two seeded children of 1002 plus the inserted Components row, and the
		// request must have asked for parentId 1002.
		waitForRows(list, 3);
		assertEquals("1002", server.get().lastRequest("/getClassifyByParentId").param("parentId"));

		list.performItemClick(null, 0, 0); // Phones: a leaf
		Intent products = next(level);
		assertEquals(PRODUCTS, products.getComponent().getClassName());
		assertEquals("2003", products.getStringExtra("parID"));
		// Components has ishavenext "1", so a tap opens one more level screen in place of the
		// product list.
		list.performItemClick(null, 2, 0); // Components: one more level
		Intent nested = next(level);
		assertEquals(CategoryLevelActivity.class.getName(), nested.getComponent().getClassName());
		assertEquals("2007", nested.getStringExtra("id"));

		shadowOf(level).clickMenuItem(R.id.category_toolbar_right); // no region: back to the main screen
		assertEquals(MainActivity.class.getName(), next(level).getComponent().getClassName());
		assertTrue(level.isFinishing());
	}

	@Test
	public void chineseLevelScreenLoadsChildrenOnTapKeepsThemAndOpensProducts() throws Exception {
		MainActivity main = startMain("110", "zh_CN");
		// The row is inserted before the tab opens, so the later request for 2002's children
		// returns Dresses.
		server.data().insert("categories", "classId", new JSONObject("{\"classId\":\"3001\",\"parentId\":\"2002\","
				+ "\"name\":\"Dresses\",\"nameZh\":\"连衣裙\",\"level\":\"3\",\"ishavenext\":\"0\",\"channelType\":\"01\"}"));
		((RadioButton) main.findViewById(R.id.main_category_rb)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView first = (ListView) main.findViewById(R.id.lv_category);
		waitForRows(first, 5);
		first.performItemClick(null, 0, 0); // 服装
		Intent sent = next(main);
		assertEquals(CategoryLevelCNActivity.class.getName(), sent.getComponent().getClassName());

		// The level screen is built from the exact Intent the main screen sent.
		final CategoryLevelCNActivity level = HomeSupport.start(CategoryLevelCNActivity.class, sent);
		ListView left = (ListView) level.findViewById(R.id.category_lv2);
		final ListView right = (ListView) level.findViewById(R.id.category_lv3);
		waitForRows(left, 2); // 男装, 女装; the first one's children load at start: none
		// At start the screen asks for the first item's children (2001); none come back, so the
		// no-data view shows.
		LoginSupport.waitUntil("the first item's children", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "2001".equals(server.get().lastRequest("/getClassifyByParentId").param("parentId"))
						&& level.findViewById(R.id.no_data_category_lv3).getVisibility() == View.VISIBLE;
			}
		});
		left.performItemClick(null, 1, 0); // 女装
		waitForRows(right, 1);
		// The request count is taken before the repeated tap so that the tap can be shown to add
		// none.
		int asked = categoryRequests();
		left.performItemClick(null, 1, 0); // kept once loaded: no new request
		assertEquals(asked, categoryRequests());

		// In zh_CN the product list gets the nameZh value as ctgName.
		right.performItemClick(null, 0, 0);
		Intent products = next(level);
		assertEquals(PRODUCTS, products.getComponent().getClassName());
		assertEquals("3001", products.getStringExtra("parID"));
		assertEquals("连衣裙", products.getStringExtra("ctgName"));
	}

	/**
	 * Counts every recorded request whose path ends with /getClassifyByParentId.
	 */
	private int categoryRequests() {
		int n = 0;
		for (StubRequest r : server.get().requests()) {
			n += r.path.endsWith("/getClassifyByParentId") ? 1 : 0;
		}
		return n;
	}

	/**
	 * Rows load asynchronously, so this polls until the adapter exists and holds exactly the given
	 * count, not merely at least that many.
	 */
	private static void waitForRows(final ListView list, final int rows) throws Exception {
		LoginSupport.waitUntil(rows + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}
}
