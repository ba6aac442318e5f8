/*
 * Drives the investment and join screens under Robolectric against a StubServerRule whose seeded
 * channel_invest rows a test may extend with inserts. Each test builds an activity from the Intent
 * its caller would send, uses waitUntil to wait for asynchronous loads to reach the adapters, then
 * clicks and checks the Intent of the next started activity. The helpers item and texts lay out
 * one RecyclerView row and flatten its text so assertions can match substrings. The helper field
 * reads private members by reflection where a screen exposes no getter. tearDown clears the static
 * login user so one test's login is not seen by the next.
 */
package com.dramelor.channel;

import static com.dramelor.LoginSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.search.product.product_detail.MyImageSurfaceActivity;
import com.dramelor.search.shop.ShopDetailActivity;
import com.dramelor.section.center.activity.app.BuyerEnquiriesSendActivity;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.channel.activity.ApplyJoinActivity;
import com.dramelor.section.channel.activity.ChannelOthersLevelActivity;
import com.dramelor.section.channel.activity.InvestmentProductActivity;
import com.dramelor.section.channel.activity.InvestmentToJoinProductsListActivity;
import com.dramelor.section.channel.activity.InvestmentToJoinSearchActivity;
import com.dramelor.section.channel.view.ScrollViewContainer3;
import com.dramelor.stub.StubServerRule;
import com.dramelor.view.MySlideShowView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The investment / join items (search item "League"), started with the intents their
 * callers send. Seeded (stubs/server/data/channel_invest.json): 701 (Berg, the seller's shop 201,
 * United Kingdom), 702 (ACME, the buyer's shop 202, China, the newest), 703 (expired).
 */
@RunWith(RobolectricTestRunner.class)
public class InvestTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own rule
	 * instance.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@After
	public void tearDown() {
		// LocaleManager.user is static and LoginSupport's logins set it, so it is cleared here to
		// let the next test start logged out.
		LocaleManager.user = null;
	}

	/** An empty keyword is refused; a search opens the League list and is kept in the history, whose row searches again. */
	@Test
	public void searchKeepsHistory() throws Exception {
		// An empty Intent is enough for the search screen, and setup() runs it through resume so
		// its toolbar menu exists.
		Activity a = Robolectric.buildActivity(InvestmentToJoinSearchActivity.class, new Intent()).setup().get();
		// With no keyword, the right toolbar item only shows the keyword_is_null toast and starts
		// no activity.
		shadowOf(a).clickMenuItem(R.id.search_toolbar_right);
		assertEquals(a.getString(R.string.keyword_is_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		((EditText) a.findViewById(R.id.in_searchContentET)).setText(" berg");
		shadowOf(a).clickMenuItem(R.id.search_toolbar_right);
		Intent list = shadowOf(a).getNextStartedActivity();
		assertEquals(InvestmentToJoinProductsListActivity.class.getName(), list.getComponent().getClassName());
		// The keyword was typed as " berg" but arrives as "berg", so surrounding spaces are
		// trimmed before it is sent and stored.
		assertEquals("berg", list.getStringExtra("keyword"));
		assertEquals("League", list.getStringExtra("SearchItem"));
		assertEquals("InvestmentToJoinSearchActivity", list.getStringExtra("from"));

		// A second instance shows the first search in its history, so the history is kept outside
		// the first activity instance.
		Activity again = Robolectric.buildActivity(InvestmentToJoinSearchActivity.class, new Intent()).setup().get();
		ListView history = (ListView) again.findViewById(R.id.in_searchHistoryLV);
		// performItemClick needs a row view, so the adapter builds one for position 0, the stored
		// "berg".
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		assertEquals("berg", shadowOf(again).getNextStartedActivity().getStringExtra("keyword"));
	}

	/** The list from purchase-sale; newest first; the region filter; an item opens its detail. */
	@Test
	public void listSortsFiltersAndOpensItem() throws Exception {
		// The list is started with only the "from" extra and no keyword, as the XXHomeFragment
		// caller starts it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestmentToJoinProductsListActivity.class)
				.putExtra("from", "XXHomeFragment");
		final Activity a = Robolectric.buildActivity(InvestmentToJoinProductsListActivity.class, intent).setup().get();
		final RecyclerView rv = (RecyclerView) a.findViewById(R.id.ITJ_searchProductsRV);
		// The adapter can be null until the first response arrives, so the null check comes before
		// the count of three seeded rows.
		waitUntil("three items", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
		// The request body is encrypted, so it is decrypted with ParamEncryptor to read the
		// searchItem sent to /search/search.
		assertEquals("League", new JSONObject(ParamEncryptor.decrypt(server.get().lastRequest("/search/search").bodyText()))
				.getString("searchItem"));
		// In the default order, 701 is the first row.
		assertTrue(texts(item(rv, 0)).contains("Berg Textiles franchise"));

		// The second filter title changes the sort, not the set: three rows remain and 702, the
		// newest, moves to the top.
		a.findViewById(R.id.ITJ_productsListFilterTitleTV_2).performClick();
		waitUntil("newest first", () -> rv.getAdapter().getItemCount() == 3
				&& texts(item(rv, 0)).contains("ACME Trading agency"));

		// The third filter title opens a region picker, and receiveResult hands back the result
		// that picker would return.
		a.findViewById(R.id.ITJ_productsListFilterTitleTV_3).performClick();
		Intent region = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(region, Activity.RESULT_OK, new Intent().putExtra("currentLevel", 2)
				.putExtra("id", "121").putExtra("area", "United Kingdom"));
		// With the region result, only 701 remains, and the filter title shows the returned area
		// name in place of its label.
		waitUntil("the United Kingdom only", () -> rv.getAdapter().getItemCount() == 1);
		assertEquals("United Kingdom", ((TextView) a.findViewById(R.id.ITJ_productsListFilterTitleTV_3)).getText().toString());

		// Tapping the row root opens the detail screen with the item id, its shop id and isGrab.
		item(rv, 0).findViewById(R.id.ipl_searchProductItemRootRL).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(InvestmentProductActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("701", detail.getStringExtra("id"));
		assertEquals("201", detail.getStringExtra("shopId"));
		// The default of true makes this assertion fail if isGrab is absent, so it cannot pass on
		// the default alone.
		assertFalse(detail.getBooleanExtra("isGrab", true));
	}

	/** An added item's detail (photos, seller card, detail page); apply: login first, own shop refused, then the form; home. */
	@Test
	@SuppressWarnings("unchecked")
	public void itemDetailAndApply() throws Exception {
		// The 701 row is copied as 799 through a JSON string, so the seeded row is left unchanged,
		// and the copy gets its own detail HTML.
		server.data().insert("channel_invest", "id", new JSONObject(server.data().find("channel_invest", "id", "701").toString())
				.put("id", "799").put("detail", "<p>A <b>Berg knitwear</b> shop of my own</p>"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestmentProductActivity.class)
				.putExtra("isGrab", false).putExtra("id", "799").putExtra("shopId", "201");
		// The title and the seller card load asynchronously, so the test waits for both before any
		// click.
		final Activity a = Robolectric.buildActivity(InvestmentProductActivity.class, intent).setup().get();
		final View shop = a.findViewById(R.id.shop_ll);
		waitUntil("the item and its seller", () -> "Berg Textiles franchise: knitwear shop".equals(
				((TextView) a.findViewById(R.id.investment_productDetailTitleTV)).getText().toString())
				&& texts(shop).contains("Berg Textiles|"));

		((List<View>) field(a.findViewById(R.id.investment_productDetailTopicMySlideVP), MySlideShowView.class, "pageViews"))
				.get(1).performClick();
		// Tapping the second slide page (index 1) of the private pageViews list opens the photo
		// viewer with both photo URLs and position 1.
		Intent photos = shadowOf(a).getNextStartedActivity();
		assertEquals(MyImageSurfaceActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(2, photos.getStringArrayListExtra("urlList").size());
		assertEquals(1, photos.getIntExtra("position", -1));

		((ScrollViewContainer3.OnPageChangeListener) field(a.findViewById(R.id.investment_productDraglayout),
				ScrollViewContainer3.class, "onPageChangeListener")).onPageChange(1);
		// Calling the private page-change listener with 1, as a drag to the lower page would,
		// loads the detail HTML into this WebView through loadDataWithBaseURL.
		final WebView page = (WebView) a.findViewById(R.id.investment_product_bottom_wv);
		waitUntil("the detail page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
				&& shadowOf(page).getLastLoadDataWithBaseURL().data.contains("shop of my own"));

		// The seller card opens the shop's detail screen.
		shop.performClick();
		assertEquals(ShopDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		View apply = a.findViewById(R.id.investment_product_bottom_btn);
		// No one is logged in, so the apply button opens the login screen first.
		apply.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The seller owns shop 201, so applying to this item is refused with a toast.
		LoginSupport.logInSeller();
		apply.performClick();
		waitUntil("own shop refused", () -> a.getString(R.string.not_to_own_shop_inquiry).equals(ShadowToast.getTextOfLatestToast()));
		// As the buyer, applying opens the form with the item id and the ids checked below.
		LoginSupport.logInBuyer();
		apply.performClick();
		Intent form = shadowOf(a).getNextStartedActivity();
		assertEquals(ApplyJoinActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("799", form.getStringExtra("id"));
		assertEquals("10002", form.getStringExtra("tbMemberId"));
		assertEquals("201", form.getStringExtra("tbStoreId"));

		// The second right toolbar item opens MainActivity and finishes this screen.
		shadowOf(a).clickMenuItem(R.id.product_toolbar_right_2);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** The investment channel's category level: a tapped category lists its items only. */
	@Test
	public void categoryListsItsItems() throws Exception {
		// Inserts a new row in category 2002, so the list below must show both this row and the
		// seeded one in that category.
		server.data().insert("channel_invest", "id", new JSONObject().put("id", "798").put("title", "My tea room franchise")
				.put("ctgId", "2002").put("shopId", "201").put("isGrab", "1").put("releaseTime", "2026-12-01 10:00:00"));
		// The extras are those the channel screen sends for its category level.
		Intent sent = new Intent(RuntimeEnvironment.getApplication(), ChannelOthersLevelActivity.class)
				.putExtra("parId", "1001").putExtra("name", "Apparel").putExtra("channelCode", "05");
		Activity level = Robolectric.buildActivity(ChannelOthersLevelActivity.class, sent).setup().get();
		ListView categories = (ListView) level.findViewById(R.id.channelOthersLV);
		waitUntil("the categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
		categories.performItemClick(null, 1, 0); // Women's clothing, 2002
		// The Intent the level screen started becomes the list's start Intent, so its extras reach
		// the list unchanged.
		Activity a = Robolectric.buildActivity(InvestmentToJoinProductsListActivity.class,
				shadowOf(level).getNextStartedActivity()).setup().get();
		RecyclerView rv = (RecyclerView) a.findViewById(R.id.ITJ_searchProductsRV);
		// Only the two rows in category 2002 are listed, so 702 and 703 are left out.
		waitUntil("the category's items", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
		assertTrue(texts(item(rv, 0)).contains("Berg Textiles franchise"));
		assertTrue(texts(item(rv, 1)).contains("My tea room franchise"));
	}

	/** The company form: checks, a wrong captcha sends nothing; sent, the buyer's join list shows it. */
	@Test
	public void applyJoinSendsAndTheCentreShowsIt() throws Exception {
		// The form sends as the logged-in buyer, so the login comes before the screen is built.
		LoginSupport.logInBuyer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyJoinActivity.class).putExtra("id", "701")
				.putExtra("title", "Berg Textiles franchise: knitwear shop").putExtra("tbMemberId", "10002")
				.putExtra("tbStoreId", "201");
		final Activity a = Robolectric.buildActivity(ApplyJoinActivity.class, intent).setup().get();
		View send = a.findViewById(R.id.applyJoin_join_btn);
		// With every field empty, the first check to fail is the company name.
		send.performClick();
		assertEquals(a.getString(R.string.join_company_name_ismull_error), ShadowToast.getTextOfLatestToast());
		set(a, R.id.applyJoin_company_or_person_name_edt, "ACME Trading Co.");
		set(a, R.id.applyJoin_company_adds_edt, "1 Harbour Road, Shenzhen");
		set(a, R.id.applyJoin_company_or_person_email_edt, "buyer@example.com");
		set(a, R.id.applyJoin_mobile_number_edt, "13800000001");
		set(a, R.id.applyJoin_leave_title_edt, "A knitwear shop in Shenzhen");
		set(a, R.id.applyJoin_leave_content_edt, "We would like to open one.");
		set(a, R.id.applyJoin_verification_code_edt, "wrong!");
		// A wrong captcha shows its toast, and no insert request reaches the server.
		send.performClick();
		assertEquals(a.getString(R.string.verification_code_is_error), ShadowToast.getTextOfLatestToast());
		assertNull(server.get().lastRequest("inquiryServiceWs/insert"));

		set(a, R.id.applyJoin_verification_code_edt, " " + ((String) field(a, ApplyJoinActivity.class, "verificationCode")).toLowerCase() + " ");
		// The private verificationCode is entered lowercased and padded with spaces, so the check
		// ignores case and surrounding whitespace.
		send.performClick();
		// The screen finishes only after the insert succeeds, so waiting for isFinishing waits for
		// the send.
		waitUntil("sent", a::isFinishing);
		assertEquals(a.getString(R.string.submit_join_success), ShadowToast.getTextOfLatestToast());
		// The buyUserId is the logged-in buyer's id, and inquiryType 2 with flag 1 is what marks
		// the request as a join.
		JSONObject sent = server.get().lastRequest("inquiryServiceWs/insert").param();
		assertEquals(2, sent.getInt("inquiryType"));
		assertEquals(1, sent.getInt("flag"));
		assertEquals("10001", sent.getString("buyUserId"));

		// The buyer's sent-enquiries screen, opened with the same inquiryType 2, lists the new
		// join first.
		Activity joins = Robolectric.buildActivity(BuyerEnquiriesSendActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				BuyerEnquiriesSendActivity.class).putExtra("inquiryType", 2)).setup().get();
		final RecyclerView rows = (RecyclerView) joins.findViewById(R.id.enquiries_receive_rv);
		waitUntil("the new join first", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0
				&& texts(item(rows, 0)).contains("Berg Textiles franchise: knitwear shop"));
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * getDeclaredField looks only at the given class, so callers pass the class that declares the
	 * private field, not the object's runtime class.
	 */
	private static Object field(Object o, Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The item's view, laid out. */
	private static View item(RecyclerView rv, int position) {
		// A RecyclerView makes no view holders until it is laid out, so an exact 480x4000 layout
		// binds the rows; a row beyond that height has no holder, and the call below then throws a
		// NullPointerException.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 4000);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The texts of the view and its children. */
	private static String texts(View v) {
		// The walk is depth-first and each TextView's text is followed by '|'; a title view
		// reading "Berg Textiles" adds "Berg Textiles|", which is what the seller-card check
		// matches.
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
