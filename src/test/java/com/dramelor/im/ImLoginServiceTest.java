/*
 * Drives the whole IM session lifecycle in one ordered test. Login through LoginActivity in debug
 * mode requests IMServer. Robolectric only records that request, so the test builds the service
 * from the recorded intent itself. The steps then check, in order, that the service logs in over
 * the socket, stores the waiting message and sends heartbeats. A forced drop is followed by a
 * reconnect triggered by a queued frame. Finally, logout from MoreActivity stops the service and
 * sends an HTTP logout that changes the user's status on the server.
 */
package com.dramelor.im;

import static com.dramelor.im.ImTestSupport.context;
import static com.dramelor.LoginSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.im.chatlog.ChatLogDatabase;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.net.socket.PacketSender;
import com.dramelor.im.server.IMServer;
import com.dramelor.im.socket.SocketClient;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.center.activity.more.MoreActivity;
import com.dramelor.stub.StubRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * LoginActivity's IM login (debug mode) starts IMServer, which logs in over the socket, keeps the
 * heartbeat, reconnects and stores a message; logout from MoreActivity stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginServiceTest extends ImTestSupport {

	@Test
	public void imLoginStartsTheServiceThatStoresAMessageAndLogoutStopsIt() throws Exception {
		// This static flag selects the debug-mode IM login path that LoginActivity takes.
		LocaleManager.debugMode = true;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_cet_user_name)).setText("buyer@example.com");
		((EditText) login.findViewById(R.id.login_cet_enter_password)).setText("secret01");
		login.findViewById(R.id.login_btn_login).performClick();
		waitUntil("the IM session", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return IMManager.getInstance().isLoggedIn();
			}
		});
		Application app = (Application) context();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(IMServer.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run a started service, so it is created and given one start command
		// (flags 0, start id 1) from the intent the login recorded.
		service = Robolectric.buildService(IMServer.class, started).create().startCommand(0, 1);

		// the socket logs in, reports "online" and gets Anna's waiting message: stored and broadcast
		waitUntil("the message in the chat log", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ChatLogDatabase.getInstance().countChatHistory(10002, 10001) == 1;
			}
		});
		// Stored content is encrypted, so it is decrypted before comparing with the plain text
		// sent.
		assertEquals("Hello, the samples are ready.", ParamEncryptor.decrypt(
				ChatLogDatabase.getInstance().loadChatHistory(10002, 10001, 1, true).get(0).getContent()));
		// The first frame the server recorded must carry the session id from the HTTP login, tying
		// the socket login to that session.
		assertTrue(im.frames().get(0).contains("sessionId=\"" + IMManager.getInstance().getSession().getSessionId() + "\""));
		// Status 10 is set on the server once the socket login completes.
		assertEquals("10", server.data().find("im_users", "id", "10001").optString("status"));
		waitUntil("a heartbeat", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return im.frames().toString().contains("type=\"check\"");
			}
		});
		// the server drops the connection: the next frame the client queues (here the heartbeat the
		// timer sends every 20 s) makes it connect and log in again
		assertTrue(im.disconnect("10001"));
		waitUntil("the client to see the drop", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !SocketClient.getInstance().isConnected();
			}
		});
		// Queues a heartbeat now instead of waiting up to 20 s for the timer. Queuing a frame
		// while disconnected is what triggers the reconnect.
		PacketSender.sendHeartbeat();
		waitUntil("the second login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two login frames split the frame list's text into 3 pieces. For example, "[a
				// login b, login c]" splits into "[a ", " b, " and " c]".
				return im.isOnline("10001") && im.frames().toString().split("type=\"login\"").length == 3;
			}
		});

		// The most recent broadcast must be the message notice, with the sender id carried as a
		// long extra.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(IMServer.ACTION_IM_TYPE, broadcast.getAction());
		assertEquals(10002L, broadcast.getLongExtra("fromUserId", 0));

		// logout from the "more" screen
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.login_out).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Accepting the logout dialog must request a stop of IMServer.
		assertEquals(IMServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Robolectric does not destroy a stopped service, so destroy is called here to close the
		// socket. The field is then cleared.
		service.destroy();
		service = null;
		waitUntil("the IM logout and the socket closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				StubRequest r = server.get().lastRequest("/HttpService");
				// Waits until the last /HttpService request is a logout and the server no longer
				// sees user 10001 online.
				return r != null && "logout".equals(r.form.get("function")) && !im.isOnline("10001");
			}
		});
		assertEquals("50", server.data().find("im_users", "id", "10001").optString("status"));
	}
}
