/*
 * Opens ProductActivity with the extras the product lists use and checks what it shows against
 * data from StubServerRule. That rule also records each request, so tests can read back the
 * parameters that were sent. open starts the activity and polls until both the title and the shop
 * name are filled, because those loads finish outside the test's own steps. Tests then click
 * views, read the intents Robolectric recorded and build the next activity from them. LoginSupport
 * switches between no user, the seller and the buyer, and the chat test resets debugMode and the
 * IM session in a finally block.
 */
package com.dramelor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.im.chat_window.ChatWindowActivity;
import com.dramelor.im.core.IMManager;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.product.product_detail.MyImageSurfaceActivity;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.search.shop.ShopDetailActivity;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.channel.activity.ImmediateInquiryActivity;
import com.dramelor.stub.StubServerRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The product detail opened as the product lists open it (id, shopId, isGrab), its photos,
 * the seller card, the favourite, the enquiry to the seller and the chat with the seller.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

	/**
	 * A new rule for each test gives every test its own server data and its own recorded requests.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	@Test
	public void productPhotosAndSellerCard() throws Exception {
		// Product 101 in shop 201 with isGrab false, which should use the ordinary detail and
		// store endpoints rather than the grab ones.
		ProductActivity product = open("101", "201", false);
		assertEquals("USD", text(product, R.id.productDetailCurrencyTV));
		assertEquals("3.50", text(product, R.id.productDetailPriceTV));
		// "1/2" means the first photo of two, the same count the photo viewer's pager must report
		// below.
		assertEquals("1/2", text(product, R.id.productDetailPicCountTV));
		// List.toString joins the attribute lines as "[a, b, ...]" so one regex can match across
		// them; " *" allows padding before the comma between colour values.
		assertTrue(lines(product).toString().matches(".*Colour: White *, Black.*"));
		// The seller card is loaded from the shopId extra, which is sent as tbStoreId.
		assertEquals("201", server.get().lastRequest("/queryAuditStoreByMemberId").param("tbStoreId"));

		product.findViewById(R.id.productDetailPicIV).performClick();
		Intent photos = shadowOf(product).getNextStartedActivity();
		assertEquals(MyImageSurfaceActivity.class.getName(), photos.getComponent().getClassName());
		Activity surface = Robolectric.buildActivity(MyImageSurfaceActivity.class, photos).setup().get();
		ViewPager pager = (ViewPager) surface.findViewById(R.id.myImageSufaceVP);
		assertEquals(2, pager.getAdapter().getCount());
		// A tap on the first pager page must finish the viewer.
		pager.getChildAt(0).performClick(); // a tap closes
		assertTrue(surface.isFinishing());

		product.findViewById(R.id.productDetailShopLL).performClick();
		Intent shop = shadowOf(product).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		// The shop screen receives the seller's StoreInfo as a serializable extra, and its
		// memberId must be the seller's member id.
		assertEquals("10002", ((StoreInfo) shop.getSerializableExtra("shopMsgVo")).memberId);

		// a grabbed product (the list's isGrab "0") comes from the grab endpoints
		open("104", "203", true);
		assertEquals("104", server.get().lastRequest("/getGrabGoodsById").param("id"));
		assertEquals("203", server.get().lastRequest("/queryGrabAuditStoreByMemberId").param("tbStoreId"));
	}

	/** Seven photos opened at the seventh, as an investment item's banner opens them when that photo is tapped. */
	@Test
	public void photoViewerOpensAtTheSeventhOfSevenPhotos() {
		// Seven photo URLs in order; the "position" extra of 6 is zero-based, so the pager must
		// open on the seventh.
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 1; i <= 7; i++) {
			urls.add("http://f1.tradeportal.example/goods/101-" + i + ".jpg");
		}
		Intent photos = new Intent(RuntimeEnvironment.getApplication(), MyImageSurfaceActivity.class)
				.putStringArrayListExtra("urlList", urls).putExtra("position", 6);
		Activity surface = Robolectric.buildActivity(MyImageSurfaceActivity.class, photos).setup().get();
		ViewPager pager = (ViewPager) surface.findViewById(R.id.myImageSufaceVP);
		assertEquals(7, pager.getAdapter().getCount());
		assertEquals(6, pager.getCurrentItem());
	}

	@Test
	public void favouriteNeedsLoginIsRefusedOnOwnProductAndAddsThenCancels() throws Exception {
		// With no user, the favourite click must route to LoginActivity before any favourites
		// query is sent.
		LocaleManager.user = null;
		ProductActivity product = open("101", "201", false);
		product.findViewById(R.id.productDetailFavoriteTV).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(product).getNextStartedActivity().getComponent().getClassName());
		// lastRequest gives null when no such request was recorded, which proves the query never
		// went out.
		assertNull(server.get().lastRequest("/memberFavoritesServiceWs/query"));

		// The logged-in seller owns product 101, so the favourite is refused with a toast and no
		// insert is sent.
		LoginSupport.logInSeller();
		product = open("101", "201", false);
		product.findViewById(R.id.productDetailFavoriteTV).performClick();
		assertEquals(product.getString(R.string.not_to_own_product_favorite), ShadowToast.getTextOfLatestToast());
		assertNull(server.get().lastRequest("/memberFavoritesServiceWs/insert"));

		LoginSupport.logInBuyer();
		final ProductActivity buyerView = open("101", "201", false);
		final TextView favourite = (TextView) buyerView.findViewById(R.id.productDetailFavoriteTV);
		// The favourite-state query goes out while the screen loads; waiting for it makes
		// isSelected reflect the server before the first click.
		LoginSupport.waitUntil("the favourite state", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.get().lastRequest("/memberFavoritesServiceWs/query") != null;
			}
		});
		assertFalse(favourite.isSelected());
		// Each click toggles the favourite: the first adds it and the second cancels it, and
		// favourites() confirms both against the server's table.
		favourite.performClick();
		waitSelected(favourite, true);
		assertEquals(1, favourites("101").size());
		favourite.performClick();
		waitSelected(favourite, false);
		assertEquals(0, favourites("101").size());
	}

	@Test
	public void contactSellerOpensTheEnquiryFormWhichChecksAndSends() throws Exception {
		LoginSupport.logInBuyer();
		ProductActivity product = open("101", "201", false);
		// The enquiry button must start the form with the seller's member id and the store id as
		// extras.
		product.findViewById(R.id.productDetailEnquiryBtn).performClick();
		Intent form = shadowOf(product).getNextStartedActivity();
		assertEquals(ImmediateInquiryActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("10002", form.getStringExtra("tbMemberId"));
		assertEquals("201", form.getStringExtra("tbStoreId"));

		final Activity enquiry = Robolectric.buildActivity(ImmediateInquiryActivity.class, form).setup().get();
		assertEquals("Cotton T-shirt", text(enquiry, R.id.inpuiry_product_name_tv));
		assertEquals("pcs", text(enquiry, R.id.inpuiry_unit_name_tv));
		((ImmediateInquiryActivity) enquiry).submitData(null);
		assertEquals(enquiry.getString(R.string.inquiry_purchase_amount_error), ShadowToast.getTextOfLatestToast());
		set(enquiry, R.id.inpuiry_purchase_amount_edt, "500");
		set(enquiry, R.id.inpuiry_purchase_content_edt, "White, size M, monthly");
		set(enquiry, R.id.inpuiry_contact_edt, "Li Wei");
		set(enquiry, R.id.inpuiry_personal_email_edt, "not-an-address");
		((ImmediateInquiryActivity) enquiry).submitData(null);
		// The e-mail refusal is polled rather than asserted at once, so the test passes whether
		// the check shows its toast at once or later.
		LoginSupport.waitUntil("the e-mail refusal", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return enquiry.getString(R.string.tip_wrong_mail_address).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		set(enquiry, R.id.inpuiry_personal_email_edt, "buyer@example.com");
		((ImmediateInquiryActivity) enquiry).submitData(null);
		// A valid form is sent and the screen finishes; the enquiry is then read back from the
		// server's center_enquiry table by productId.
		LoginSupport.waitUntil("the enquiry sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return enquiry.isFinishing();
			}
		});
		JSONObject sent = server.get().data().where("center_enquiry", "productId", "101").get(0);
		assertEquals("10001", sent.getString("buyUserId"));
		assertEquals("10002", sent.getString("sellUserId"));
		assertEquals("500", sent.getString("buyNum"));
		assertEquals("White, size M, monthly", sent.getString("purchaseDesc"));
	}

	@Test
	public void chatWithSellerOnlyInDebugModeWithIm() throws Exception {
		LoginSupport.logInBuyer();
		ProductActivity product = open("101", "201", false);
		product.findViewById(R.id.productDetailChatBtn).performClick();
		// Outside debug mode, the chat button must start nothing.
		assertNull(shadowOf(product).getNextStartedActivity());

		LocaleManager.debugMode = true;
		try {
			// A second login under debugMode also signs in to IM, which finishes on its own
			// schedule, so the session is polled.
			LoginSupport.logInBuyer(); // under debugMode the login signs in to IM too
			LoginSupport.waitUntil("the IM session", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return IMManager.getInstance().isLoggedIn();
				}
			});
			product = open("101", "201", false);
			product.findViewById(R.id.productDetailChatBtn).performClick();
			Intent chat = shadowOf(product).getNextStartedActivity();
			assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
			// The chat intent must carry the seller's member id as fromUserId, type 2 and
			// fromProduct true.
			assertEquals("10002", chat.getStringExtra("fromUserId"));
			assertEquals(2, chat.getIntExtra("type", 0));
			assertTrue(chat.getBooleanExtra("fromProduct", false));
			// the seller's member id is their IM id: the chat is with them
			final Toolbar peer = (Toolbar) Robolectric.buildActivity(ChatWindowActivity.class, chat).setup().get()
					.findViewById(R.id.common_toolbar);
			// The toolbar title is set only after the peer's details arrive, so it is polled.
			LoginSupport.waitUntil("the seller as the peer", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return "Anna Berg".equals(String.valueOf(peer.getTitle()));
				}
			});
		} finally {
			// These are statics that outlive the test, so they are reset even when an assertion
			// fails, keeping debug mode and the IM session out of later tests.
			LocaleManager.debugMode = false;
			IMManager.getInstance().setSession(null);
		}
	}

	/** Starts the detail as ProductsListActivity does and waits for the product and its seller. */
	private static ProductActivity open(String id, String shopId, boolean isGrab) throws Exception {
		// The extras are set the way the product lists set them: isGrab, id and shopId.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class)
				.putExtra("isGrab", isGrab).putExtra("id", id).putExtra("shopId", shopId);
		final ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
		// Both the product and its seller load separately; waiting for both texts makes later
		// assertions see a complete screen.
		LoginSupport.waitUntil("product " + id + " and its seller", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(product, R.id.productDetailTitleTV).length() > 0
						&& text(product, R.id.productDetailShopNameTV).length() > 0;
			}
		});
		return product;
	}

	/**
	 * Keeps the buyer's (member 10001) search_favorites rows whose itemId matches, so an empty
	 * list means no favourite is stored.
	 */
	private List<JSONObject> favourites(String itemId) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject f : server.get().data().where("search_favorites", "tbMemberId", "10001")) {
			if (f.optString("itemId").equals(itemId)) {
				mine.add(f);
			}
		}
		return mine;
	}

	private static void waitSelected(final TextView view, final boolean selected) throws Exception {
		LoginSupport.waitUntil("favourite " + selected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.isSelected() == selected;
			}
		});
	}

	/**
	 * Every child of the attributes layout is cast to TextView, so a child of another type would
	 * fail here.
	 */
	private static List<String> lines(Activity a) {
		LinearLayout attrs = (LinearLayout) a.findViewById(R.id.productDetailAttrLL);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < attrs.getChildCount(); i++) {
			lines.add(((TextView) attrs.getChildAt(i)).getText().toString());
		}
		return lines;
	}

	private static void set(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * Reads a TextView's text as a String; a missing id or a view that is not a TextView makes it
	 * throw.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
