/*
 * Drives the centre's favourites and subscriptions screens against the stub server, with a buyer
 * logged in by setUp, and checks both the intents the screens start and the records the stub holds
 * afterwards. Each test builds a screen with CenterScreens.start, waits with waitUntil for a row
 * count or a finishing screen, and then hands results back itself with receiveResult. It has to,
 * because every screen is built on its own and nothing links a started activity's result to its
 * caller. The private helpers at the end find a loaded fragment, pick from a choice dialog, read
 * the first row's category and watch for a started activity.
 */
package com.dramelor.center;

import static com.dramelor.LoginSupport.waitUntil;
import static com.dramelor.center.CenterScreens.clickRow;
import static com.dramelor.center.CenterScreens.confirm;
import static com.dramelor.center.CenterScreens.fromCentre;
import static com.dramelor.center.CenterScreens.next;
import static com.dramelor.center.CenterScreens.rows;
import static com.dramelor.center.CenterScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.search.shop.ShopDetailActivity;
import com.dramelor.section.center.activity.collection.ProductCollectionFragment;
import com.dramelor.section.center.activity.collection.ShopCollectionFragment;
import com.dramelor.section.center.activity.collection.UserCollectionActivity;
import com.dramelor.section.center.activity.subscribe.AddSubcribeActivity;
import com.dramelor.section.center.activity.subscribe.SubsrcibeCategoryActivity;
import com.dramelor.section.center.activity.subscribe.SubsrcibeFirstCategoryActivity;
import com.dramelor.section.center.activity.subscribe.UserSubsribeActivity;
import com.dramelor.section.purchase_sale.BusinessDetailActivity;
import com.dramelor.stub.StubServerRule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Favourites and subscriptions against the stand-in, as the buyer (member 10001): the
 * product and shop favourites from the centre's collect entry, and the subscriptions from its
 * subscribe entry with the add/edit screen and both category pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	/**
	 * JUnit makes a new instance of the class for each test, so each test gets its own rule;
	 * server.data() is the store the tests seed and query.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@Before
	public void setUp() throws Exception {
		// The locale is saved before logging in, and the tests pick choices by their Chinese names
		// (店铺, 每周, 德语), which rely on it.
		LocaleManager.saveLocale(new LocaleManager.LocaleInfo("110", "zh_CN"), "China");
		LoginSupport.logInBuyer();
	}

	@Test
	public void favouriteProductsPageOpenDetailAndDelete() throws Exception {
		UserCollectionActivity collection = start(UserCollectionActivity.class,
				fromCentre(R.id.collect, UserCollectionActivity.class));
		// Only a fragment whose view already exists is returned, so getView() below is not null.
		ProductCollectionFragment fragment = fragment(collection, ProductCollectionFragment.class);
		ListView list = (ListView) fragment.getView().findViewById(R.id.swf_pro);
		// The first page fills ten rows; loadMore adds one more, giving eleven.
		waitUntil("the first page", rows(list, 10));
		fragment.loadMore();
		waitUntil("the second page", rows(list, 11));

		clickRow(list, 0);
		// The detail is started for result, so it is read from the result queue and not with
		// next().
		Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
		assertEquals(ProductActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("9011", detail.getStringExtra("id")); // newest first
		assertEquals("55", detail.getStringExtra("shopId"));
		assertTrue(detail.getBooleanExtra("isGrab", false)); // ISGRAB "0"
		fragment.onActivityResult(1063, Activity.RESULT_CANCELED, null); // back reloads page 1
		// After the back result the list is back to ten rows, and the second page is dropped.
		waitUntil("the reload", rows(list, 10));

		// The listener is called directly with position 0 and id 0, and confirm() then taps the
		// dialog's positive button.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		confirm();
		waitUntil("the delete", rows(list, 9));
		// Row 0's favourite, id 511, must be gone from the stub and not only from the list.
		assertNull(server.data().find("center_fav_products", "tbMemberFavoritesId", "511"));
	}

	@Test
	public void favouriteShopOpensShopOrBusinessDetailAndDeletes() throws Exception {
		// A plain intent is enough here; the shop tab needs nothing from the centre.
		UserCollectionActivity collection = start(UserCollectionActivity.class, new Intent());
		ShopCollectionFragment fragment = fragment(collection, ShopCollectionFragment.class);
		ListView list = (ListView) fragment.getView().findViewById(R.id.swf_shop);
		waitUntil("the shops", rows(list, 3));

		clickRow(list, 0); // isCrawl "1": the shop at once
		Intent shop = next(collection, ShopDetailActivity.class);
		assertFalse(shop.getBooleanExtra("isGrab", true));
		clickRow(list, 1); // grabbed shop with grab products: the shop in grab mode
		// Rows 1 and 2 start their screen only after a grab check is answered, so the test waits
		// for a started activity before next() takes it; row 0 starts its screen at once.
		waitUntil("the grab check", started(collection));
		shop = next(collection, ShopDetailActivity.class);
		assertTrue(shop.getBooleanExtra("isGrab", false));
		clickRow(list, 2); // grabbed shop without: the business detail
		waitUntil("the grab check", started(collection));
		assertEquals("78", next(collection, BusinessDetailActivity.class).getStringExtra("id"));

		// Deletes the third row (position 2), which drops the list from three rows to two and
		// removes favourite 603.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
		confirm();
		waitUntil("the delete", rows(list, 2));
		assertNull(server.data().find("center_fav_shops", "tbMemberFavoritesId", "603"));
	}

	@Test
	public void subscriptionsEditWithThePickedCategoryAndDelete() throws Exception {
		UserSubsribeActivity subscriptions = start(UserSubsribeActivity.class,
				fromCentre(R.id.subscribe, UserSubsribeActivity.class));
		ListView list = (ListView) subscriptions.findViewById(R.id.changeLocalLanguageLV);
		waitUntil("the subscriptions", rows(list, 2));

		// edit the first: pick a category two levels down, save
		list.getAdapter().getView(0, null, list).findViewById(R.id.motify_ll).performClick();
		Intent edit = shadowOf(subscriptions).getNextStartedActivityForResult().intent;
		// An id of 1 marks an edit of the first subscription; an add has no such extra.
		assertEquals(1, edit.getIntExtra("tbSubscribeInfoId", -1));
		AddSubcribeActivity add = start(AddSubcribeActivity.class, edit);
		add.findViewById(R.id.subscribe_category_tv).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		SubsrcibeCategoryActivity picker = start(SubsrcibeCategoryActivity.class, pick);
		ListView levels = (ListView) picker.findViewById(R.id.region_lv);
		// Any first-level row will do here, because only positions 1 and then 0 are clicked.
		waitUntil("the first level", new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return levels.getAdapter() != null && levels.getAdapter().getCount() > 0;
			}
		});
		clickRow(levels, 1); // 电子: has children
		waitUntil("the second level", rows(levels, 2));
		clickRow(levels, 0); // 手机: a leaf, picked
		// Picking a leaf finishes the picker with its result intent, whose id is 2003.
		assertTrue(picker.isFinishing());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals("2003", picked.getStringExtra("id"));
		// receiveResult finds the request code from the same pick intent, so that intent must be
		// passed back unchanged.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, picked);
		// The category row shows the picked levelName.
		assertEquals(picked.getStringExtra("levelName"), ((TextView) add.findViewById(R.id.subscribe_category_tv)).getText().toString());
		shadowOf(add).clickMenuItem(R.id.user_account_filter_toolbar_right);
		waitUntil("the update", new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return add.isFinishing();
			}
		});
		// The stub record after the update has category 2003 and still frequency "1".
		JSONObject saved = server.data().find("center_subscriptions", "tbSubscribeInfoId", "1");
		assertEquals(picked.getStringExtra("id"), saved.optString("category"));
		assertEquals("1", saved.optString("frequency")); // kept
		// The edit result is handed back so that the list reloads and its first row shows 手机.
		shadowOf(subscriptions).receiveResult(edit, Activity.RESULT_OK, new Intent());
		waitUntil("the reload", new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return categoryShown(list, "手机");
			}
		});

		// edit it again, the frequency only: the category keeps the level it was picked at
		list.getAdapter().getView(0, null, list).findViewById(R.id.motify_ll).performClick();
		AddSubcribeActivity again = start(AddSubcribeActivity.class, shadowOf(subscriptions).getNextStartedActivityForResult().intent);
		choose(again, R.id.subscribe_frequency_tv, "每周");
		shadowOf(again).clickMenuItem(R.id.user_account_filter_toolbar_right);
		waitUntil("the second update", LoginSupport.finishing(again));
		// After the second save the record reads category 2003 at level 3, and frequency "2" has
		// replaced "1" once 每周 was picked.
		assertEquals("2003 3 2", saved.optString("category") + " " + saved.optString("categoryLevel") + " " + saved.optString("frequency"));

		// delete the second, with confirm
		list.getAdapter().getView(1, null, list).findViewById(R.id.delete_ll).performClick();
		// The delete asks first; after confirm the list falls from two rows to one, and
		// subscription 2 leaves the stub.
		confirm();
		waitUntil("the delete", rows(list, 1));
		assertNull(server.data().find("center_subscriptions", "tbSubscribeInfoId", "2"));
	}

	@Test
	public void subscriptionAddedWithPickedTypeFrequencyLanguageAndTopCategory() throws Exception {
		// Seeds the language that the language choice later offers as 德语.
		server.data().insert("center_account_languages", "code", new JSONObject().put("code", "de_DE").put("name", "Deutsch")
				.put("nameZh", "德语"));
		UserSubsribeActivity subscriptions = start(UserSubsribeActivity.class,
				fromCentre(R.id.subscribe, UserSubsribeActivity.class));
		ListView list = (ListView) subscriptions.findViewById(R.id.changeLocalLanguageLV);
		waitUntil("the subscriptions", rows(list, 2));
		shadowOf(subscriptions).clickMenuItem(R.id.subscribe_add);
		Intent adding = shadowOf(subscriptions).getNextStartedActivityForResult().intent;
		// No subscription id in the intent means the screen adds instead of edits.
		assertFalse(adding.hasExtra("tbSubscribeInfoId"));
		AddSubcribeActivity add = start(AddSubcribeActivity.class, adding);
		choose(add, R.id.subscribe_type_tv, "店铺"); // shops: categories of the first level only
		choose(add, R.id.subscribe_frequency_tv, "每周");
		choose(add, R.id.subscribe_language_tv, "德语"); // a language of my own, named in the app's language

		add.findViewById(R.id.subscribe_category_tv).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// With the type set to 店铺, the category row opens the first-level picker, not the
		// multi-level one.
		assertEquals(SubsrcibeFirstCategoryActivity.class.getName(), pick.getComponent().getClassName());
		Activity picker = start(SubsrcibeFirstCategoryActivity.class, pick);
		ListView levels = (ListView) picker.findViewById(R.id.region_lv);
		waitUntil("the top categories", rows(levels, 5));
		clickRow(levels, 1); // 电子
		// The picker's own result intent is passed to the add screen through the same pick
		// request.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		shadowOf(add).clickMenuItem(R.id.user_account_filter_toolbar_right);
		waitUntil("the insert", LoginSupport.finishing(add));

		// The new record is looked up by id 4.
		JSONObject saved = server.data().find("center_subscriptions", "tbSubscribeInfoId", "4");
		// Traced: member 10001, type 3 named 店铺, category 1002 (电子) at level 1, frequency 2 named
		// 每周, site de_DE.
		assertEquals("10001 3 店铺 1002 1 2 每周 de_DE", saved.optString("tbMemberId") + " " + saved.optString("infoType")
				+ " " + saved.optString("infoTypeName") + " " + saved.optString("category") + " "
				+ saved.optString("categoryLevel") + " " + saved.optString("frequency") + " "
				+ saved.optString("frequencyName") + " " + saved.optString("site"));
		shadowOf(subscriptions).receiveResult(adding, Activity.RESULT_OK, new Intent());
		// The reload shows three rows; the new one comes last, at position 2.
		waitUntil("the reload", rows(list, 3));
		assertEquals("店铺", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.type_tv)).getText()
				.toString());
	}

	// ---------------------------------------------------------------------------------------------

	private static <F extends Fragment> F fragment(UserCollectionActivity activity, Class<F> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// A fragment without a view is skipped, since the tests read their list from its view.
			if (type.isInstance(f) && f.getView() != null) {
				return type.cast(f);
			}
		}
		// Fails the test when neither tab's fragment has a view yet.
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Taps the row until its loaded choices show, then picks the one named. */
	private static void choose(final Activity add, final int row, String name) throws Exception {
		waitUntil("the choices", new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The row is tapped again on each check, because the dialog opens only once its
				// choices have loaded.
				add.findViewById(row).performClick();
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// The item is found by its text in the dialog's order of choices, then clicked at that
		// index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(java.util.Arrays.asList(items).indexOf(name));
		// Once the choice is made, the row shows the chosen name.
		assertEquals(name, ((TextView) add.findViewById(row)).getText().toString());
	}

	private static boolean categoryShown(ListView list, String category) {
		// Builds row 0 afresh from the adapter, so the text follows the adapter's data and not a
		// view on screen.
		return category.equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.category_tv))
				.getText().toString());
	}

	private static java.util.concurrent.Callable<Boolean> started(final Activity activity) {
		return new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peek leaves the intent queued, so next() can still take and check it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		};
	}
}
