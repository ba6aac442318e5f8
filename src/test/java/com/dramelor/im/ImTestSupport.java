package com.dramelor.im;

import static com.dramelor.LoginSupport.waitUntil;

import android.content.Context;

import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.im.chatlog.ChatLogDatabase;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.parser.ImResponseParser;
import com.dramelor.im.protocol.ChatMessage;
import com.dramelor.im.server.IMServer;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.center.model.Member;
import com.dramelor.common.net.NetCallback;
import com.lidroid.xutils.exception.HttpException;
import com.dramelor.stub.ImSocketServer;
import com.dramelor.stub.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/**
 * The IM tests' fixture and shared steps: the stand-in and the IM socket, a clean IM state before and
 * after each test (and the service a test created destroyed), an IM session from the stand-in.
 */
public abstract class ImTestSupport {

	private static final String UPLOAD_URL = ServerUrls.userFileUploadUrl;

	@Rule(order = 0)
	public StubServerRule server = new StubServerRule();
	@Rule(order = 1)
	public ImSocketServer im = new ImSocketServer(server);

	/** The IMServer a test created, if any. */
	protected ServiceController<IMServer> service;

	@Before
	public void resetIm() {
		reset();
	}

	@After
	public void tearDownIm() {
		if (service != null) {
			service.destroy();
		}
		reset();
	}

	/** FileUploader's Apache client takes no proxy setting: its URL points at the stand-in itself. */
	static void uploadsTo(StubServerRule server) {
		ServerUrls.userFileUploadUrl = "http://127.0.0.1:" + server.get().getPort() + "/cimls/service/UserFileUpload";
	}

	/** IM state lives in statics (the sandbox outlives a test): start each test from none. */
	static void reset() {
		IMManager im = IMManager.getInstance();
		im.setSession(null);
		im.setContacts(null);
		im.setGroups(null);
		im.stopIMService(RuntimeEnvironment.getApplication());
		ChatLogDatabase.getInstance().execSql("DELETE FROM imchathistory");
		ChatLogDatabase.getInstance().execSql("DELETE FROM imnewmessagetips");
		LocaleManager.user = null;
		LocaleManager.debugMode = false;
		ServerUrls.userFileUploadUrl = UPLOAD_URL;
	}

	/** The IM login of LoginActivity (its own request and parser); keeps the session and a member. */
	static void imLogin(String loginId, String password) throws Exception {
		final String[] reply = new String[1];
		LoginActivity.requestImLogin(loginId, password, new NetCallback() {
			@Override
			public void onResult(String result) {
				reply[0] = result;
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				reply[0] = "failed: " + msg;
			}
		});
		waitUntil("the IM login reply", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		IMManager.getInstance().setSession(ImResponseParser.parseLoginResponse(reply[0]));
		Member user = new Member();
		user.setMemberName("Li Wei");
		LocaleManager.user = user;
	}

	/** A text from peerId (flag 0) or to it (flag 1), stored as the app stores it. */
	static void storeText(long myId, long peerId, int flag, String time, String name, String text)
			throws Exception {
		ChatMessage m = new ChatMessage();
		m.setType(1);
		m.setFlag(flag);
		m.setTime(time);
		m.setOwnerId(myId);
		m.setFromUserId(peerId);
		m.setUserName(name);
		m.setContent(ParamEncryptor.encrypt(text));
		ChatLogDatabase.getInstance().saveChatMessage(m);
		ChatLogDatabase.getInstance().saveNewMessageTip(m);
	}



	static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
