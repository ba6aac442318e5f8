/*
 * Robolectric tests of ChatWindowActivity after a @Before IM login. Each test builds IMServer so
 * that user 10002's waiting message reaches the ChatLogDatabase singleton. It then opens the
 * window, either from a contact click in IMMainActivity or from a hand-built intent, and polls
 * with waitUntil because socket and database work finish off the main thread. The first test
 * covers paging, sending, receiving, emoji input and deleting history. The second covers sending a
 * picked image, receiving one, previewing it and keeping a failed download. The helpers read rows
 * by building fresh adapter views.
 */
package com.dramelor.im;

import static com.dramelor.LoginSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.LoginSupport;
import com.dramelor.R;
import com.dramelor.im.chat_window.ChatWindowActivity;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.server.IMServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.concurrent.Callable;

/** The chat window opened from a contact of IMMainActivity, with the IM service connected. */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowTest extends ImTestSupport {

	@Before
	public void logIn() throws Exception {
		// Runs before each test, so every test starts from a logged-in IM session that the service
		// can use.
		ImTestSupport.imLogin("buyer@example.com", "secret01");
	}

	@Test
	public void chatShowsThePeerPagedHistorySendsAndReceives() throws Exception {
		// 42 older lines are in the chat log; Anna's waiting message arrives over the socket
		for (int i = 0; i < 42; i++) {
			// Stores 42 older lines before the service starts. The one waiting message the service
			// delivers then brings the history to 43, the number the wait below expects.
			ImTestSupport.storeText(10001, 10002, i % 2, String.format("2026-12-15 08:%02d:00", i), "Anna Berg", "line " + i);
		}
		// Creating the service is what connects the socket and fetches the waiting message.
		// Without it the count would stay at 42.
		service = Robolectric.buildService(IMServer.class).create();
		waitUntil("the waiting message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return com.dramelor.im.chatlog.ChatLogDatabase.getInstance().countChatHistory(10002, 10001) == 43;
			}
		});

		final IMMainActivity main = Robolectric.buildActivity(IMMainActivity.class).setup().get();
		final ExpandableListView tree = (ExpandableListView) main.findViewById(R.id.imUserListELV);
		waitUntil("the contacts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		// The group must be expanded so that child (0, 0) has a flat list position for
		// performItemClick.
		tree.expandGroup(0);
		tree.performItemClick(tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree),
				tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// Runs the posted click handling so that the started-activity record exists before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		// Opens the window from the exact intent IMMainActivity built, so the extras are the ones
		// that screen passes.
		ChatWindowActivity chat = Robolectric.buildActivity(ChatWindowActivity.class, open).setup().get();

		// the peer from getUser; the newest lines (13 = 3 + a page of 10)
		final ListView list = (ListView) chat.findViewById(R.id.imChatWindowLV);
		waitUntil("the history", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The first load shows the remainder plus one page: 43 lines make 3 + 10 = 13
				// rows.
				return list.getAdapter() != null && list.getAdapter().getCount() == 13;
			}
		});
		assertEquals("Anna Berg", ((Toolbar) chat.findViewById(R.id.common_toolbar)).getTitle().toString());
		assertEquals("Hello, the samples are ready.", lastLine(list));
		// each pull down loads the next older page
		LoginSupport.pullToRefresh((SwipeRefreshLayout) chat.findViewById(R.id.imChatWindowSRL));
		assertEquals(23, list.getAdapter().getCount());
		assertEquals("line 20", line(list, 0));
		LoginSupport.pullToRefresh((SwipeRefreshLayout) chat.findViewById(R.id.imChatWindowSRL));
		assertEquals(33, list.getAdapter().getCount());
		assertEquals("line 10", line(list, 0));
		LoginSupport.pullToRefresh((SwipeRefreshLayout) chat.findViewById(R.id.imChatWindowSRL));
		assertEquals(43, list.getAdapter().getCount());
		// The third pull reaches the oldest stored line, and the adapter then holds all 43.
		assertEquals("line 0", line(list, 0));

		// send: over the socket to the server, and shown
		((EditText) chat.findViewById(R.id.im_face_rl_et_message)).setText("When can you ship?");
		// The row is added as soon as the button is clicked, which the next assertion checks
		// directly. Delivery to the server is asynchronous, so that check waits.
		chat.findViewById(R.id.imChatWindowSendBtn).performClick();
		assertEquals("When can you ship?", lastLine(list));
		waitUntil("the message at the server", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				JSONObject m = server.data().find("im_messages", "text", "When can you ship?");
				// Checks the direction as well as the text, so a message stored with swapped
				// sender and receiver would not pass.
				return m != null && "10002".equals(m.optString("toUserId")) && "10001".equals(m.optString("fromUserId"));
			}
		});

		// receive: Anna answers while the window is open
		im.sendText("10002", "10001", "2026-12-16 11:00:00", "On Monday \u2014 by sea.");
		waitUntil("the answer in the window", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "On Monday \u2014 by sea.".equals(lastLine(list));
			}
		});

		// the emoji panel opens from its button
		chat.findViewById(R.id.imChatWindowFaceBtn).performClick();
		// Advances the main looper clock by 100 ms so that delayed work for the panel runs before
		// its visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.im_face_rl_ll_facechoose).getVisibility());
		GridView faces = firstGrid((ViewGroup) chat.findViewById(R.id.im_face_rl_vp_contains));
		// Clicking position 0 of the first emoji page inserts that face's text code into the
		// message box.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		assertEquals("[1]", ((EditText) chat.findViewById(R.id.im_face_rl_et_message)).getText().toString());

		// delete the chat history from the menu, after confirming
		shadowOf(chat).clickMenuItem(Menu.FIRST);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		// Both the adapter and the chat log must be empty. Clearing only the list would leave the
		// count at 44.
		assertEquals(0, com.dramelor.im.chatlog.ChatLogDatabase.getInstance().countChatHistory(10002, 10001));

		chat.finish();
		// Finishing returns the peer id in the result intent, which IMMainActivity uses to clear
		// that chat's unread badge.
		assertEquals("10002", shadowOf(chat).getResultIntent().getStringExtra("fromUserId"));
		// Closing the window must not end the IM session.
		assertTrue(IMManager.getInstance().isLoggedIn());
	}

	@Test
	public void chatSendsAndReceivesImages() throws Exception {
		// Points uploads at the stub server so that the sent image's bytes can be inspected there.
		ImTestSupport.uploadsTo(server);
		service = Robolectric.buildService(IMServer.class).create();
		waitUntil("the waiting message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return com.dramelor.im.chatlog.ChatLogDatabase.getInstance().countChatHistory(10002, 10001) == 1;
			}
		});
		// Builds the open intent directly with the same extras IMMainActivity passes: peer id,
		// type 0 and display name.
		Intent open = new Intent(ImTestSupport.context(), ChatWindowActivity.class).putExtra("fromUserId", "10002")
				.putExtra("type", 0).putExtra("userName", "Anna Berg");
		final ChatWindowActivity chat = Robolectric.buildActivity(ChatWindowActivity.class, open).setup().get();
		final ListView list = (ListView) chat.findViewById(R.id.imChatWindowLV);
		waitUntil("the history", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});

		// pick from the gallery, preview, send: uploaded, sent over the socket, shown
		chat.findViewById(R.id.imChatWindowAddPicBtn).performClick();
		chat.findViewById(R.id.im_face_rl_pick_pic).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(ImTestSupport.context().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(png(40, 30, Color.RED));
		out.close();
		// Returns a real PNG file as the gallery result, so the activity decodes actual image
		// bytes rather than a placeholder.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chat.canSend());
		// The positive button of the preview dialog confirms sending the picked image.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil("the image at the server and in the window", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				JSONObject m = server.data().find("im_messages", "msgType", "30");
				// Waits for three things together: the server has a message of type 30, the window
				// shows a second row, and that row's image is 40 px wide like the file.
				return m != null && list.getAdapter().getCount() == 2 && imageWidth(list, 1) == 40;
			}
		});
		JSONObject sent = server.data().find("im_messages", "msgType", "30");
		// The first comma-separated part of fileInfo is the id under which the upload was stored.
		JSONObject file = server.data().find("im_files", "fileId", sent.optString("fileInfo").split(",")[0]);
		assertEquals("10002", sent.optString("toUserId"));
		assertEquals("10001", file.optString("ownerId"));
		byte[] uploaded = Base64.getDecoder().decode(file.optString("content"));
		// Decoding the uploaded content proves the real image reached the server: width 40, as
		// written.
		assertEquals(40, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());

		// Anna sends a picture: downloaded, stored, shown; a tap opens the preview
		JSONObject offer = server.data().insert("im_files", "fileId", new JSONObject().put("name", "offer.png")
				.put("ownerId", "10002").put("toUserId", "10001")
				.put("content", Base64.getEncoder().encodeToString(png(50, 20, Color.BLUE))));
		// The incoming image message refers only to the file id, so the client must download the
		// bytes itself.
		im.sendImage("10002", "10001", "2026-12-16 11:05:00", offer.optString("fileId"));
		waitUntil("the picture in the window", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 3 && imageWidth(list, 2) == 50;
			}
		});
		// The chat log holds 1 waiting + 1 sent + 1 received = 3 lines.
		assertEquals(3, com.dramelor.im.chatlog.ChatLogDatabase.getInstance().countChatHistory(10002, 10001));
		View row = list.getAdapter().getView(2, null, list);
		row.findViewById(R.id.tv_chatcontent).performClick();
		waitUntil("the preview", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The preview loads asynchronously; its bitmap must match the downloaded 50 px
				// image.
				return chat.getBitmap() != null && chat.getBitmap().getWidth() == 50;
			}
		});
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The viewing preview hides the positive button that the sending preview uses to confirm.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

		// a picture whose download fails is still kept and shown
		JSONObject broken = server.data().insert("im_files", "fileId", new JSONObject().put("name", "broken.png")
				.put("ownerId", "10002").put("toUserId", "10001").put("content", "not base64"));
		im.sendImage("10002", "10001", "2026-12-16 11:06:00", broken.optString("fileId"));
		waitUntil("the failed picture in the window", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Content that cannot be decoded still adds a fourth row. Only the count is
				// checked, not an image width.
				return list.getAdapter().getCount() == 4;
			}
		});
	}

	/**
	 * Builds an image of the given size, filled with one colour and encoded as PNG. The quality
	 * value is ignored for PNG because the format is lossless. The returned bytes serve both as
	 * the picked file and as base64 server content.
	 */
	private static byte[] png(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	/** The width of the picture a row shows (0: none). */
	private static int imageWidth(ListView list, int position) {
		// A new view is built on each call so the result reflects the adapter's current data, not
		// a recycled row.
		View row = list.getAdapter().getView(position, null, list);
		CharSequence text = ((TextView) row.findViewById(R.id.tv_chatcontent)).getText();
		ImageSpan[] spans = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ImageSpan.class)
				: new ImageSpan[0];
		// Returns 0 unless exactly one ImageSpan is present. The span's drawable is assumed to be
		// a BitmapDrawable.
		return spans.length == 1 ? ((BitmapDrawable) spans[0].getDrawable()).getBitmap().getWidth() : 0;
	}

	private static String line(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString();
	}

	private static String lastLine(ListView list) {
		// Returns null while no adapter is set, so waitUntil polls can call it before the history
		// loads.
		return list.getAdapter() == null ? null : line(list, list.getAdapter().getCount() - 1);
	}

	/**
	 * The emoji pager's children are searched for the first GridView, which holds the first page
	 * of faces.
	 */
	private static GridView firstGrid(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof GridView) {
				return (GridView) pager.getChildAt(i);
			}
		}
		// Fails the test when the pager has no grid page.
		throw new AssertionError("no emoji page");
	}

}
