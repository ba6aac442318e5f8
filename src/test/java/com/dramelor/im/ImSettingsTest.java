/*
 * Drives the IM settings and translation settings screens through Robolectric, on an IM session
 * that ImTestSupport logs in before each test. The first test stores one chat and opens the
 * settings screen from the IM main screen's toolbar action. It then flips two switches that write
 * shared preferences, confirms the clear-history dialog and passes the result back so the main
 * list shows its empty view. The second test turns translation on and picks a language through
 * ChangeLanguageActivity. It then starts IMServer and waits for the incoming message to be stored
 * translated, checking what the translation request carried.
 */
package com.dramelor.im;

import static com.dramelor.LoginSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.im.activity.IMMainSettingActivity;
import com.dramelor.im.activity.TranslateSettingActivity;
import com.dramelor.im.chatlog.ChatLogDatabase;
import com.dramelor.im.server.IMServer;
import com.dramelor.section.center.activity.more.ChangeLanguageActivity;
import com.dramelor.stub.StubRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** IM settings (from IMMainActivity) and translation settings; translation of an incoming message. */
@RunWith(RobolectricTestRunner.class)
public class ImSettingsTest extends ImTestSupport {

	@Before
	public void logIn() throws Exception {
		ImTestSupport.imLogin("buyer@example.com", "secret01");
	}

	@Test
	public void settingsKeepTheSwitchesAndClearTheHistoryAfterConfirm() throws Exception {
		// Stores one incoming text (flag 0) from peer 10002, owned by 10001; the history counts
		// below query that same pair.
		ImTestSupport.storeText(10001, 10002, 0, "2026-12-16 10:00:00", "Anna Berg", "Are you there?");
		IMMainActivity main = Robolectric.buildActivity(IMMainActivity.class).setup().get();
		ListView chats = (ListView) main.findViewById(R.id.imChatListLV);
		assertEquals(View.VISIBLE, chats.getVisibility());
		// The toolbar's right action starts settings for a result, and the captured intent is used
		// twice: to build the settings activity and to hand its result back at the end.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.im_main_toolbar_right));
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		IMMainSettingActivity settings = Robolectric.buildActivity(IMMainSettingActivity.class, open).setup().get();

		settings.findViewById(R.id.imKeepOnLineTBtn).performClick();
		// The getBoolean default is true, so this assertion passes only if the click actually
		// stored false.
		assertFalse(SharePreferencesUtil.getBoolean(settings, "isKeepIMOnLineBackGround", true));
		settings.findViewById(R.id.imRoamingChatHistoryTBtn).performClick();
		assertFalse(SharePreferencesUtil.getBoolean(settings, "isStartRoamingChatHistory", true));

		ViewGroup root = (ViewGroup) settings.findViewById(R.id.common_toolbar).getParent();
		// The clear row is taken as the last child of the toolbar's parent layout, so this step
		// depends on that row staying last there.
		root.getChildAt(root.getChildCount() - 1).performClick(); // "Clear chat history"
		// Clicking the row only opens a confirmation dialog, so the one stored message is still
		// counted here.
		assertEquals(1, ChatLogDatabase.getInstance().countChatHistory(10002, 10001)); // not before confirming
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the confirm click before the history is
		// counted again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ChatLogDatabase.getInstance().countChatHistory(10002, 10001));
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// Robolectric does not pass results between activities, so RESULT_OK is delivered by hand;
		// only after that should the main screen hide its list and show the no-data text.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals(View.GONE, chats.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.imChatListNoDataTV).getVisibility());
	}

	@Test
	public void translationOnTranslatesAnIncomingMessageIntoTheChosenLanguage() throws Exception {
		TranslateSettingActivity translate = Robolectric.buildActivity(TranslateSettingActivity.class).setup().get();
		TextView language = (TextView) translate.findViewById(R.id.imTranslateSetLgTV);
		// The language row stays hidden while translation is off and must appear once the switch
		// stores true.
		assertEquals(View.GONE, language.getVisibility());
		translate.findViewById(R.id.imTranslateSettingBtn).performClick();
		assertTrue(SharePreferencesUtil.getBoolean(translate, "isStartImTranslate", false));
		assertEquals(View.VISIBLE, language.getVisibility());

		((View) language.getParent()).performClick(); // seclectLanguage
		Intent pick = shadowOf(translate).getNextStartedActivityForResult().intent;
		assertEquals(ChangeLanguageActivity.class.getName(), pick.getComponent().getClassName());
		ChangeLanguageActivity languages = Robolectric.buildActivity(ChangeLanguageActivity.class, pick).setup().get();
		ListView list = (ListView) languages.findViewById(R.id.changeLocalLanguageLV);
		// Index 3 is passed as both the position and the id; the list's fourth entry is expected
		// to be fr_FR, so this depends on the order of the language list.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3); // fr_FR
		// The picker's own result intent is handed back, after which the screen must store the
		// code and show the language's display name.
		shadowOf(translate).receiveResult(pick, Activity.RESULT_OK, shadowOf(languages).getResultIntent());
		assertEquals("fr_FR", SharePreferencesUtil.getString(translate, "imTranslateLanguageCode", ""));
		assertEquals("Français", language.getText().toString());

		// the IM service gets Anna's waiting message and stores its translation
		service = Robolectric.buildService(IMServer.class).create();
		// The service receives and stores the message on its own schedule, so this polls until
		// exactly one message is stored for the pair.
		waitUntil("the translated message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ChatLogDatabase.getInstance().countChatHistory(10002, 10001) == 1;
			}
		});
		// Stored content is encrypted with ParamEncryptor, as storeText stores it, so it is
		// decrypted before it is compared with the French text.
		assertEquals("Bonjour, les \u00e9chantillons sont pr\u00eats.", ParamEncryptor.decrypt(
				ChatLogDatabase.getInstance().loadChatHistory(10002, 10001, 1, true).get(0).getContent()));
		// The translateBatch request carries arrays: the target code in "to" and the original text
		// in "text", each checked at index 0.
		StubRequest request = server.get().lastRequest("/translateBatch");
		assertEquals("fr_FR", request.param().getJSONArray("to").getString(0));
		assertEquals("Hello, the samples are ready.", request.param().getJSONArray("text").getString(0));
	}
}
