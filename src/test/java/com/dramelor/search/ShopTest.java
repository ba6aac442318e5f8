/*
 * Robolectric tests that drive the shop list, shop page, company-info pages, story detail, web
 * page and the seek-buy list, detail and quote screens against a local server rule, checking both
 * what the screens show and the requests or stored rows they cause. Each test builds an activity
 * from an explicit Intent, acts on its views, then polls with waitUntil, because replies land
 * asynchronously. Launched activities queue on the activity's shadow, so each click is read back
 * with getNextStartedActivity before the next click. The private helpers at the end build the shop
 * intent, decrypt the last search body and wrap view, toast and adapter conditions as Callables
 * for waitUntil. Login state changes through LoginSupport between the steps of the quote test.
 */
package com.dramelor.search;

import static com.dramelor.LoginSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.R;
import com.dramelor.common.activity.WebActivity;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.model.SearchResultItem;
import com.dramelor.search.product.RegionBelongActivity;
import com.dramelor.search.seekbuy.SeekBuyListActivity;
import com.dramelor.search.seekbuy.SeekBuyQuoteActivity;
import com.dramelor.search.seekbuy.SeekDetailActivity;
import com.dramelor.search.shop.SearchShopProductActivity;
import com.dramelor.search.shop.ShopDetailActivity;
import com.dramelor.search.shop.ShopListActivity;
import com.dramelor.search.shop.ShopMessageActivity;
import com.dramelor.search.shop.ShopStoryDetailActivity;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.common.util.MoneyUtils;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.channel.activity.InvestmentProductActivity;
import com.dramelor.stub.StubRequest;
import com.dramelor.stub.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

/**
 * Shops (list, page, products / investment / seek-buy tabs, company info, stories, search in
 * the shop) and seek-buy (search results, detail, quote).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * JUnit creates a new instance of this class, and so a new rule, for each test method. Tests
	 * insert extra rows through server.data() before building the activity that loads them.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * Robolectric's application context, used only as the Context for the explicit Intents built
	 * below.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void shopListFromSearchNewestFilterAndOpenShop() throws Exception {
		// These extras reproduce a launch from the search screen with the Shop category and
		// keyword "t". The list forwards them as searchItem and searchStr, as asserted further
		// down.
		Intent fromSearch = new Intent(app, ShopListActivity.class).putExtra("from", "SearchActivity")
				.putExtra("SearchItem", "Shop").putExtra("keyword", "t");
		ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, fromSearch).setup().get();
		// Joining the four headings with spaces checks every label and their order in one
		// assertion.
		assertEquals("Default Newest Region Filter", text(list, R.id.shopListFilterTitleTV_1) + " " // as on the products list
				+ text(list, R.id.shopListFilterTitleTV_2) + " " + text(list, R.id.shopListFilterTitleTV_3) + " "
				+ text(list, R.id.shopListFilterTitleTV_4));
		ListView rows = (ListView) list.findViewById(R.id.searchShopLV);
		// The expected count comes from the server's own rows rather than a fixed number, so the
		// test stays valid when the data set changes. Lowercasing with Locale.ROOT keeps the match
		// independent of the device locale.
		int named = 0; // the shops with a "t" in their name
		for (JSONObject shop : server.get().data().all("center_enquiry_stores")) {
			named += shop.optString("loveStoreName").toLowerCase(java.util.Locale.ROOT).contains("t") ? 1 : 0;
		}
		// An exact count, not a minimum, so shops without a "t" must really be filtered out.
		waitForCount(rows, named);
		// Reads the parameters that were actually sent, not the screen's state.
		JSONObject sent = sentSearch();
		assertEquals("t", sent.getString("searchStr"));
		assertEquals("Shop", sent.getString("searchItem"));
		assertEquals(20, sent.getInt("pageSize"));

		list.findViewById(R.id.shopListFilterTitleTV_2).performClick(); // newest
		// The earlier search carries no releaseTime sort, so watching the last request tells the
		// reload apart. optString gives "" for a missing key, so polling does not throw before the
		// reload.
		waitUntil("the newest search", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return "releaseTime".equals(sentSearch().optString("sortItem"));
			}
		});
		// Waiting on the first row rather than on the request keeps the adapter from being read
		// before the reply arrives.
		waitUntil("the newest first", firstShopIs(rows, "202"));
		shadowOf(rows).performItemClick(1); // Berg Textiles: its own shop
		Intent toShop = shadowOf(list).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), toShop.getComponent().getClassName());
		assertEquals("201", ((StoreInfo) toShop.getSerializableExtra("shopMsgVo")).shopId);
		// The default of true makes the assertion fail when the extra is missing altogether.
		assertFalse(toShop.getBooleanExtra("isGrab", true));
		shadowOf(rows).performItemClick(2); // Locke Tools: grabbed, with goods
		// Anonymous classes capture only final or effectively final locals; this final copy is the
		// one the Callable reads.
		final ShopListActivity shops = list;
		// This start is only observed after the list's queryPageGrab request, so it is awaited.
		// peekNextStartedActivity leaves the Intent queued for getNextStartedActivity below.
		waitUntil("the grabbed shop", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(shops).peekNextStartedActivity();
				return next != null && next.getBooleanExtra("isGrab", false);
			}
		});
		Intent toGrabbed = shadowOf(list).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), toGrabbed.getComponent().getClassName());
		assertEquals("203", ((StoreInfo) toGrabbed.getSerializableExtra("shopMsgVo")).shopId);
		// Confirms that the grab lookup used the id of the clicked row.
		assertEquals("203", server.get().lastRequest("goodsServiceWs/queryPageGrab").param("shopId"));

		list.findViewById(R.id.shopListFilterTitleTV_3).performClick(); // region
		Intent toRegion = shadowOf(list).getNextStartedActivity();
		assertEquals(RegionBelongActivity.class.getName(), toRegion.getComponent().getClassName());
		// The region result is delivered through the shadow instead of running the region screen.
		// Level 2 with id "121" becomes cityId 121 in the next search.
		shadowOf(list).receiveResult(toRegion, Activity.RESULT_OK,
				new Intent().putExtra("currentLevel", 2).putExtra("id", "121").putExtra("area", "United Kingdom"));
		waitForCount(rows, 1);
		assertEquals(121, sentSearch().getInt("cityId"));
		assertEquals("201", ((SearchResultItem) rows.getAdapter().getItem(0)).shopId);

		// The default heading drops the region filter, so the count returns to the unfiltered
		// value.
		list.findViewById(R.id.shopListFilterTitleTV_1).performClick(); // default: all again
		waitForCount(rows, named);
		list.findViewById(R.id.shopListFilterTitleTV_4).performClick(); // business mode 2: trading company
		// The business-mode heading opens a popup window; the shadow application's latest popup is
		// where the mode option lives.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.shopListMode2TV).performClick();
		waitForCount(rows, 1);
		assertEquals(2, sentSearch().getInt("businessMode"));
		assertEquals("202", ((SearchResultItem) rows.getAdapter().getItem(0)).shopId);
	}

	@Test
	public void shopPageTabsAndWaysOn() throws Exception {
		// Only the shop id is set in StoreInfo; the page fetches the name and lists itself.
		ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, shopIntent("201")).setup().get();
		waitUntil("the shop name", textIs(shop, R.id.shopDetailNameTV, "Berg Textiles"));
		RecyclerView rv = (RecyclerView) shop.findViewById(R.id.shop_f_rcy);
		// The RecyclerView overload lays the view out, so view holders exist for the click below.
		waitForCount(rv, 2); // products 101, 102
		rv.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent toProduct = shadowOf(shop).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), toProduct.getComponent().getClassName());
		assertEquals("201", toProduct.getStringExtra("shopId"));

		// All tabs share the same RecyclerView id. Waiting for the queryPageShop request with
		// classifyType 2 keeps the count from reading the previous tab's items.
		shop.findViewById(R.id.shopDetailTabTV_2).performClick(); // investment: 701
		waitUntil("the investment tab", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				StubRequest r = server.get().lastRequest("mjbServiceWs/queryPageShop");
				return r != null && "2".equals(r.param("classifyType"));
			}
		});
		final RecyclerView bills = (RecyclerView) shop.findViewById(R.id.shop_f_rcy);
		waitForCount(bills, 1);
		bills.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent toBill = shadowOf(shop).getNextStartedActivity();
		assertEquals(InvestmentProductActivity.class.getName(), toBill.getComponent().getClassName());
		assertEquals("701", toBill.getStringExtra("id"));

		// Same guard for the seek-buy tab, keyed on classifyType 3. The first row opens 305, so
		// the adapter keeps the order of the reply.
		shop.findViewById(R.id.shopDetailTabTV_3).performClick(); // seek-buy: 303, 305
		waitUntil("the seek-buy tab", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				StubRequest r = server.get().lastRequest("mjbServiceWs/queryPageShop");
				return r != null && "3".equals(r.param("classifyType"));
			}
		});
		final RecyclerView seeks = (RecyclerView) shop.findViewById(R.id.shop_f_rcy);
		waitForCount(seeks, 2);
		seeks.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent toSeek = shadowOf(shop).getNextStartedActivity();
		assertEquals(SeekDetailActivity.class.getName(), toSeek.getComponent().getClassName());
		assertEquals("305", toSeek.getStringExtra("id"));

		// The company-info screen takes the id under "shopID", not the "shopId" key the product
		// page receives.
		shop.findViewById(R.id.shopDetailInfoTV).performClick();
		Intent toInfo = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopMessageActivity.class.getName(), toInfo.getComponent().getClassName());
		assertEquals("201", toInfo.getStringExtra("shopID"));
		((EditText) shop.findViewById(R.id.shopDetailSearchET)).setText("wool");
		// The typed text travels to the search screen as keyWords.
		shop.findViewById(R.id.shopDetailSearchBtn).performClick();
		Intent toSearch = shadowOf(shop).getNextStartedActivity();
		assertEquals(SearchShopProductActivity.class.getName(), toSearch.getComponent().getClassName());
		assertEquals("wool", toSearch.getStringExtra("keyWords"));

		// Reusing the captured Intent runs the search screen with exactly the extras the shop page
		// sent.
		SearchShopProductActivity found = Robolectric.buildActivity(SearchShopProductActivity.class, toSearch).setup().get();
		ListView products = (ListView) found.findViewById(R.id.product_rv_lv);
		waitForCount(products, 1); // Wool scarf
		shadowOf(products).performItemClick(0);
		assertEquals("102", shadowOf(found).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void shopMessageStoriesAndWebsite() throws Exception {
		// Only shopId is set; the screen is given the id both inside this object and as the
		// "shopID" extra.
		StoreInfo vo = new StoreInfo();
		vo.shopId = "201";
		for (int i = 1; i <= 10; i++) { // ten older stories: twelve in all, a full first page and two more
			server.data().insert("shop_stories", "tbDynamicId", new JSONObject().put("tbStoreId", "201")
					.put("title", "Older story " + i).put("publishDate", "2026-01-" + (10 + i)).put("isPass", "pass"));
		}
		Intent intent = new Intent(app, ShopMessageActivity.class).putExtra("shopID", "201").putExtra("shopMsgVo", vo);
		// Declared final so the later polling Callables can read it.
		final ShopMessageActivity info = Robolectric.buildActivity(ShopMessageActivity.class, intent).setup().get();
		waitUntil("the company info", textIs(info, R.id.tv_sma_title, "Berg Textiles"));
		assertEquals("——Long term", text(info, R.id.tv_operate_datelimit)); // no end date
		((ViewPager) info.findViewById(R.id.shop_message_viewager)).setCurrentItem(2);
		// Switching the pager to the stories page and idling the main looper runs that page's
		// pending setup, so its list exists and its first request goes out.
		shadowOf(Looper.getMainLooper()).idle();
		ListView stories = (ListView) info.findViewById(R.id.lv);
		waitForCount(stories, 10);
		// Selecting the last row and then calling the registered scroll listener with
		// SCROLL_STATE_IDLE reproduces the end of a scroll, which is what requests the next page.
		stories.setSelection(9); // scrolled to the end: the next page comes
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(stories).getOnScrollListener().onScrollStateChanged(stories, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Ten rows from the first page plus two from the second.
		waitForCount(stories, 12);
		shadowOf(stories).performItemClick(0); // newest: "Autumn fair"
		Intent toStory = shadowOf(info).getNextStartedActivity();
		assertEquals(ShopStoryDetailActivity.class.getName(), toStory.getComponent().getClassName());
		// The newest story, listed first, has id "2".
		assertEquals("2", toStory.getStringExtra("tbDynamicId"));
		ShopStoryDetailActivity story = Robolectric.buildActivity(ShopStoryDetailActivity.class, toStory).setup().get();
		waitUntil("the story", textIs(story, R.id.title, "Autumn fair"));
		ShopStoryDetailActivity gone = Robolectric.buildActivity(ShopStoryDetailActivity.class,
				new Intent(toStory).putExtra("tbDynamicId", "99")).setup().get(); // no such story: stays empty
		// A missing story shows no change on screen, so the test waits for the query with id 99 to
		// be sent instead.
		waitUntil("the missing story", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				StubRequest r = server.get().lastRequest("dynamicServiceWs/query");
				return r != null && "99".equals(r.param("tbDynamicId"));
			}
		});
		// Ten rounds of a 20 ms sleep followed by idling the main looper, about 200 ms in all,
		// give the empty reply time to be handled before the title is checked.
		for (int i = 0; i < 10; i++) { // let the reply in
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("", text(gone, R.id.title));

		((ViewPager) info.findViewById(R.id.shop_message_viewager)).setCurrentItem(3);
		// Page 3 holds the contact actions. The handlers are called directly with a null View, so
		// the test relies on them tolerating a null argument.
		shadowOf(Looper.getMainLooper()).idle();
		info.telePhonelick(null);
		Intent dial = shadowOf(info).getNextStartedActivity();
		// ACTION_DIAL opens the dialer with the number filled in; it does not place a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:44-113-4960000", dial.getDataString());
		info.goWeb(null);
		Intent toWeb = shadowOf(info).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), toWeb.getComponent().getClassName());
		assertEquals("http://www.berg-textiles.example", toWeb.getStringExtra("url"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, toWeb).setup().get();
		WebView wv = (WebView) web.findViewById(R.id.webActivityWV);
		assertEquals("http://www.berg-textiles.example", shadowOf(wv).getLastLoadedUrl());
		// The page's WebViewClient lets web links load inside the view (false) but takes over tel:
		// links (true).
		assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://example.com/x"));
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:123"));
		// With no url extra, the screen shows its no-data layout instead of a page.
		WebActivity empty = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.noDataRootRL).getVisibility());
	}

	@Test
	public void seekBuySearchDetailAndQuote() throws Exception {
		// Adds a third seek-buy item whose title matches "cotton". Its stored date-times let the
		// test check that the list shows only the date part.
		server.data().insert("shop_items", "id", new JSONObject().put("classifyType", "3").put("title", "Cotton socks")
				.put("createTime", "2026-03-05 08:00:00").put("endTime", "2026-06-30 00:00:00"));
		Intent fromSearch = new Intent(app, SeekBuyListActivity.class).putExtra("from", "SearchActivity")
				.putExtra("SearchItem", "SeekBuy").putExtra("keyword", "cotton");
		SeekBuyListActivity list = Robolectric.buildActivity(SeekBuyListActivity.class, fromSearch).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.seekBuyLV);
		waitForCount(rows, 3); // 301, 305 and mine, with their dates
		// getView with a null convertView inflates a fresh row for position 2, so its text can be
		// read without laying out the list.
		View mine = rows.getAdapter().getView(2, null, rows);
		assertEquals("2026-03-05", ((TextView) mine.findViewById(R.id.seekBuyListItemPublishedTimeTV)).getText().toString());
		assertEquals("2026-06-30", ((TextView) mine.findViewById(R.id.seekBuyListItemDeadLineTimeTV)).getText().toString());
		shadowOf(rows).performItemClick(0);
		Intent toDetail = shadowOf(list).getNextStartedActivity();
		assertEquals("301", toDetail.getStringExtra("id"));

		// not logged in: login first
		final SeekDetailActivity detail = Robolectric.buildActivity(SeekDetailActivity.class, toDetail).setup().get();
		waitUntil("the detail", textIs(detail, R.id.tv_buy_title, "Cotton poplin fabric, 2000 m"));
		// The contact number is shown partly masked at this point; the last step checks the full
		// form.
		assertEquals("86-755****5678", text(detail, R.id.tv_telephone));
		final WebView description = (WebView) detail.findViewById(R.id.seek_web);
		// The description goes in through loadDataWithBaseURL, so the shadow's last such call is
		// polled for the expected text.
		waitUntil("the description", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ShadowWebView.LoadDataWithBaseURL html = shadowOf(description).getLastLoadDataWithBaseURL();
				return html != null && html.data.contains("Cotton poplin 133x72");
			}
		});
		detail.findViewById(R.id.btn_want_to_quote).performClick();
		// Without a login, the quote button opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// the buyer's own request is refused
		LoginSupport.logInBuyer();
		detail.findViewById(R.id.btn_want_to_quote).performClick();
		// This toast is asserted at once, without polling, so the refusal is shown within the
		// click itself.
		assertEquals(detail.getString(R.string.not_to_own_shop_quete), ShadowToast.getTextOfLatestToast());

		// another member quotes
		LoginSupport.logInSeller();
		detail.findViewById(R.id.btn_want_to_quote).performClick();
		// A different member gets the quote screen for the same request id.
		Intent toQuote = shadowOf(detail).getNextStartedActivity();
		assertEquals(SeekBuyQuoteActivity.class.getName(), toQuote.getComponent().getClassName());
		assertEquals("301", toQuote.getStringExtra("id"));

		final SeekBuyQuoteActivity quote = Robolectric.buildActivity(SeekBuyQuoteActivity.class, toQuote).setup().get();
		((EditText) quote.findViewById(R.id.et_your_quote)).setText("10.5");
		// The unit picker opens an AlertDialog list; item 1 selects the second currency.
		quote.findViewById(R.id.spinner_your_quote_unit).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The expected label is derived from the same resource array through MoneyUtils rather
		// than hard-coded.
		String code = quote.getResources().getStringArray(R.array.currency_unit_code)[1];
		assertEquals(MoneyUtils.getMoneyNameByMark(code), text(quote, R.id.et_your_quote_unit));
		((EditText) quote.findViewById(R.id.et_contacts)).setText("Anna Berg");
		((EditText) quote.findViewById(R.id.et_message_title)).setText("0123456789012345678901234567890"); // 31
		((EditText) quote.findViewById(R.id.et_message_content)).setText("Poplin from stock.");
		quote.findViewById(R.id.btn_submission).performClick();
		// A 31-character title is refused with the 30-character limit toast, shown synchronously.
		assertEquals(quote.getString(R.string.title_limited_30_characters), ShadowToast.getTextOfLatestToast());
		((EditText) quote.findViewById(R.id.et_message_title)).setText("Poplin offer");
		((EditText) quote.findViewById(R.id.et_email)).setText("not-a-mail");
		quote.findViewById(R.id.btn_submission).performClick();
		// The wrong-mail toast is polled for rather than asserted at once, since it may not be
		// shown within the click.
		waitUntil("the wrong-mail toast", toastIs(quote.getString(R.string.tip_wrong_mail_address)));
		((EditText) quote.findViewById(R.id.et_email)).setText("seller@example.com");
		quote.findViewById(R.id.btn_submission).performClick();
		// Exactly one stored row with this title proves that a single quote was submitted.
		waitUntil("the quote", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.get().data().where("center_quote", "leaveTitle", "Poplin offer").size() == 1;
			}
		});
		waitUntil("the success dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
						&& quote.getString(R.string.quote_message).equals(
								shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			}
		});
		// The positive button closes the quote screen; idling runs the click so isFinishing is
		// true.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(quote.isFinishing());
		JSONObject q = server.get().data().where("center_quote", "leaveTitle", "Poplin offer").get(0);
		// The stored row records both members' user ids and the currency code picked above.
		assertEquals("10002", q.getString("sellUserId"));
		assertEquals("10001", q.getString("buyUserId"));
		assertEquals(code, q.getString("currencyRemark"));
		// back on the detail, the contact refreshes: full numbers
		shadowOf(detail).receiveResult(toQuote, Activity.RESULT_OK, null);
		waitUntil("the full numbers", textIs(detail, R.id.tv_telephone, "86-75512345678"));
	}

	/**
	 * Builds the plain shop-page launch: only the id is set in StoreInfo, and isFromDetail and
	 * isGrab are both false.
	 */
	private Intent shopIntent(String shopId) {
		StoreInfo vo = new StoreInfo();
		vo.shopId = shopId;
		return new Intent(app, ShopDetailActivity.class).putExtra("shopMsgVo", vo).putExtra("isFromDetail", false)
				.putExtra("isGrab", false);
	}

	/**
	 * The search body is encrypted text; it is trimmed, decrypted with ParamEncryptor and parsed
	 * as JSON. It needs at least one search request to exist, since a null lastRequest result
	 * makes bodyText throw.
	 */
	private JSONObject sentSearch() throws Exception {
		return new JSONObject(ParamEncryptor.decrypt(server.get().lastRequest("/search/search").bodyText().trim()));
	}

	/**
	 * Casts to TextView, so a missing view or a view of another type throws instead of failing an
	 * assertion.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The null check lets the condition be polled before the view exists, returning false instead
	 * of throwing.
	 */
	private static Callable<Boolean> textIs(final Activity a, final int id, final String want) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View v = a.findViewById(id);
				return v != null && want.equals(((TextView) v).getText().toString());
			}
		};
	}

	/**
	 * Calling equals on the wanted text means no toast yet gives false rather than an exception.
	 */
	private static Callable<Boolean> toastIs(final String want) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return want.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Guards against a null adapter and an empty list so polling can begin before the first reply.
	 */
	private static Callable<Boolean> firstShopIs(final ListView lv, final String shopId) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0
						&& shopId.equals(((SearchResultItem) lv.getAdapter().getItem(0)).shopId);
			}
		};
	}

	/**
	 * Succeeds only on the exact count; a list that grows past n never matches.
	 */
	private static void waitForCount(final ListView lv, final int n) throws Exception {
		waitUntil(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
			}
		});
	}

	/**
	 * Each poll measures with 0 specs (UNSPECIFIED, size 0) and lays out a 1000 by 2000 area, so
	 * items bound within that area get view holders that the tests can click.
	 */
	private static void waitForCount(final RecyclerView rv, final int n) throws Exception {
		waitUntil(n + " items", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				rv.measure(0, 0);
				rv.layout(0, 0, 1000, 2000);
				return rv.getAdapter() != null && rv.getAdapter().getItemCount() == n;
			}
		});
	}
}
