/*
 * Drives the seller's purchase, supply-product and franchise management screens. A counts screen
 * is started from a centre entry, one of its counts opens a list for result, checked rows get bulk
 * actions, and handing the list's result back makes the counts reload. Loads and actions answer
 * asynchronously, so every check waits through waitUntil, using rows or textIs conditions.
 * StubServerRule holds the stored rows that each action changes, and the tests read them back by
 * id to confirm the effect on the server side.
 */
package com.dramelor.center;

import static com.dramelor.LoginSupport.waitUntil;
import static com.dramelor.center.CenterScreens.confirm;
import static com.dramelor.center.CenterScreens.fromCentre;
import static com.dramelor.center.CenterScreens.rows;
import static com.dramelor.center.CenterScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.section.center.activity.seekbuy.PurchaseManagementActivity;
import com.dramelor.section.center.activity.seekbuy.PurchaseManagementIListActivity;
import com.dramelor.section.center.activity.supply.SupplyMerchantInvestListActivity;
import com.dramelor.section.center.activity.supply.SupplyMerchantInvestManagerActivity;
import com.dramelor.section.center.activity.supply.SupplyProductListActivity;
import com.dramelor.section.center.activity.supply.SupplyProductManagerMentActivity;
import com.dramelor.stub.StubServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Purchase, supply and franchise management against the stand-in, as the seller (member
 * 10002, store 55): counts per status from the centre's entries, one status's list, its actions and
 * the counts reloading after it.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplyTest {

	/**
	 * A new rule for each test, so rows closed or deleted in one test are present again in the
	 * next.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@Before
	public void setUp() throws Exception {
		// The locale is saved before the seller logs in; the purchase list intent later carries
		// zh_CN taken from it.
		LocaleManager.saveLocale(new LocaleManager.LocaleInfo("110", "zh_CN"), "China");
		LoginSupport.logInSeller();
	}

	@Test
	public void purchaseRequestsCountCloseOneAndReload() throws Exception {
		PurchaseManagementActivity counts = start(PurchaseManagementActivity.class,
				fromCentre(R.id.qiugou_mng, PurchaseManagementActivity.class));
		// The counts arrive asynchronously; the text matches only once posted_in_buy shows the
		// formatted count of 2.
		waitUntil("the counts", textIs(counts, R.id.posted_in_buy, counts.getString(R.string.posted_in_buy, "2")));
		counts.findViewById(R.id.posted_in_buy).performClick();
		Intent open = shadowOf(counts).getNextStartedActivityForResult().intent;
		// The list is started for result with the status in "key" and the app language in
		// "language", and it loads rows for that status.
		assertEquals(PurchaseManagementActivity.REQUEST_POSTED, open.getIntExtra("key", 0));
		assertEquals("zh_CN", open.getStringExtra("language"));

		PurchaseManagementIListActivity list = start(PurchaseManagementIListActivity.class, open);
		ListView lv = (ListView) list.findViewById(R.id.lv_purchase_info);
		waitUntil("the posted requests", rows(lv, 2));
		// The first row is checked, then closed after confirmation: the list drops from 2 rows to
		// 1 and stored row 12 gets state 1.
		row(lv, 0).findViewById(R.id.usercenter_puritem_checkbox).performClick();
		list.findViewById(R.id.tv_close).performClick();
		confirm();
		waitUntil("the close", rows(lv, 1));
		assertEquals("1", server.data().find("center_supply_mjb", "id", "12").optString("state")); // newest first

		// Home finishes the list with RESULT_OK; handing that result to counts makes the posted
		// count reload, falling from 2 to 1.
		shadowOf(list).clickMenuItem(android.R.id.home);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(counts).receiveResult(open, Activity.RESULT_OK, null);
		waitUntil("the new counts", textIs(counts, R.id.posted_in_buy, counts.getString(R.string.posted_in_buy, "1")));
	}

	@Test
	public void supplyProductsPutOnShelfOnlyExactlyOneAndDelete() throws Exception {
		SupplyProductManagerMentActivity counts = start(SupplyProductManagerMentActivity.class,
				fromCentre(R.id.product_mng, SupplyProductManagerMentActivity.class));
		waitUntil("the counts", textIs(counts, R.id.supply_wait, counts.getString(R.string.supply_wait, "2")));
		counts.findViewById(R.id.supply_wait).performClick();
		Intent open = shadowOf(counts).getNextStartedActivityForResult().intent;
		// Waiting products open with REQUEST_WAIT, and only this list shows the put-on-shelf
		// action.
		assertEquals(SupplyProductManagerMentActivity.REQUEST_WAIT, open.getIntExtra("key", 0));

		SupplyProductListActivity list = start(SupplyProductListActivity.class, open);
		ListView lv = (ListView) list.findViewById(R.id.lv_pro_info);
		waitUntil("the waiting products", rows(lv, 2));
		// The action bar stays hidden until a row's check box is clicked.
		View bar = list.findViewById(R.id.rl_pop_gy);
		assertEquals(View.GONE, bar.getVisibility());
		row(lv, 1).findViewById(R.id.usercenter_pro_checkbox).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(list.findViewById(R.id.tv_built).isShown()); // only the waiting list puts on shelf
		assertEquals(list.getString(R.string.onbuilt_buy), text(list, R.id.tv_built));
		assertEquals(list.getString(R.string.select_all), text(list, R.id.tv_select_all));
		// Put on shelf takes exactly one row. With all rows selected it is refused with
		// onbuilt_error; pressing select all again unchecks everything, and then the refusal is
		// onbuilt_nocheck.
		list.findViewById(R.id.tv_select_all).performClick();
		list.findViewById(R.id.tv_built).performClick();
		assertEquals(list.getString(R.string.onbuilt_error), ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.tv_select_all).performClick(); // cancel
		list.findViewById(R.id.tv_built).performClick();
		assertEquals(list.getString(R.string.onbuilt_nocheck), ShadowToast.getTextOfLatestToast());
		// The close icon hides the bar again.
		list.findViewById(R.id.close_iv).performClick();
		assertEquals(View.GONE, bar.getVisibility());

		// Row 1 alone goes on shelf: product 104 gets state 0 and leaves the waiting list, which
		// falls from 2 rows to 1.
		row(lv, 1).findViewById(R.id.usercenter_pro_checkbox).performClick();
		list.findViewById(R.id.tv_built).performClick();
		waitUntil("the shelf", rows(lv, 1));
		assertEquals("0", server.data().find("center_supply_goods", "id", "104").optString("state"));

		// The remaining row, product 105, is deleted through tv_close after confirmation; its
		// stored row disappears completely rather than changing state.
		row(lv, 0).findViewById(R.id.usercenter_pro_checkbox).performClick();
		list.findViewById(R.id.tv_close).performClick(); // "delete" outside the posted list
		confirm();
		waitUntil("the delete", rows(lv, 0));
		assertNull(server.data().find("center_supply_goods", "id", "105"));
	}

	@Test
	public void franchiseOffersCountAndCloseAll() throws Exception {
		SupplyMerchantInvestManagerActivity counts = start(SupplyMerchantInvestManagerActivity.class,
				fromCentre(R.id.jiameng_mng, SupplyMerchantInvestManagerActivity.class));
		// The franchise count uses supply_onpublish_join_msg in the same posted_in_buy view.
		waitUntil("the counts", textIs(counts, R.id.posted_in_buy, counts.getString(R.string.supply_onpublish_join_msg, "2")));
		counts.findViewById(R.id.posted_in_buy).performClick();
		Intent open = shadowOf(counts).getNextStartedActivityForResult().intent;
		assertEquals(SupplyMerchantInvestListActivity.class.getName(), open.getComponent().getClassName());

		SupplyMerchantInvestListActivity list = start(SupplyMerchantInvestListActivity.class, open);
		ListView lv = (ListView) list.findViewById(R.id.lv_pro_info);
		waitUntil("the posted offers", rows(lv, 2));
		// The franchise list never offers put on shelf.
		assertEquals(View.GONE, list.findViewById(R.id.tv_built).getVisibility());
		// The list query sends the seller's store 55 as shopId.
		assertEquals("55", server.get().lastRequest("/mjbServiceWs/queryPageShop").param("shopId"));
		row(lv, 0).findViewById(R.id.usercenter_mer_checkbox).performClick(); // shows the bar
		// Select all followed by close acts on both offers, so stored rows 21 and 22 both get
		// state 1 and the list empties.
		list.findViewById(R.id.tv_select_all).performClick();
		list.findViewById(R.id.tv_close).performClick();
		confirm();
		waitUntil("the close", rows(lv, 0));
		assertEquals("1", server.data().find("center_supply_mjb", "id", "21").optString("state"));
		assertEquals("1", server.data().find("center_supply_mjb", "id", "22").optString("state"));

		shadowOf(list).clickMenuItem(android.R.id.home);
		// The list's own result code is passed on, whatever it is, and the counts reload to 0.
		shadowOf(counts).receiveResult(open, shadowOf(list).getResultCode(), null);
		waitUntil("the new counts", textIs(counts, R.id.posted_in_buy, counts.getString(R.string.supply_onpublish_join_msg, "0")));
	}

	@Test
	public void franchiseOffersCountAndListInTheAppsLanguage() throws Exception {
		// With the app switched to en_US, and an en_US store 56 holding one open offer added for
		// the seller, the count reads 1 and the list holds one row.
		LocaleManager.saveLocale(new LocaleManager.LocaleInfo("120", "en_US"), "United States");
		server.data().insert("center_supply_stores", "id", new JSONObject().put("tbMemberId", "10002").put("languageId", "en_US")
				.put("tbStoreId", "56"));
		server.data().insert("center_supply_mjb", "id", new JSONObject().put("classifyType", "2").put("createPerson", "Anna Berg")
				.put("shopId", "56").put("dataSourceId", "en_US").put("title", "Franchise: tea rooms").put("state", "0"));
		SupplyMerchantInvestManagerActivity counts = start(SupplyMerchantInvestManagerActivity.class,
				fromCentre(R.id.jiameng_mng, SupplyMerchantInvestManagerActivity.class));
		waitUntil("the counts", textIs(counts, R.id.posted_in_buy, counts.getString(R.string.supply_onpublish_join_msg, "1")));
		counts.findViewById(R.id.posted_in_buy).performClick();
		SupplyMerchantInvestListActivity list = start(SupplyMerchantInvestListActivity.class,
				shadowOf(counts).getNextStartedActivityForResult().intent);
		waitUntil("the posted offer", rows((ListView) list.findViewById(R.id.lv_pro_info), 1));
	}

	/** A row as the list's adapter makes it (its check box reports its position). */
	private static View row(ListView lv, int position) {
		// A null convertView makes the adapter inflate a new row for position, whether or not the
		// ListView has laid that row out yet.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The view's text is read again on every poll, so the condition sees text set after the
	 * callable was built.
	 */
	private static Callable<Boolean> textIs(final Activity activity, final int id, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		};
	}
}
