/*
 * Runs the instant-messaging connection as an Android service and turns what arrives on it into
 * stored chat records and broadcasts. A dedicated looper thread connects the shared SocketClient
 * and registers the service as its listener, and onResponse then dispatches each response by type.
 * A login result either starts a Timer heartbeat or tears the connection down. Text messages may
 * first be translated over HTTP, and image messages are downloaded into a per-account folder. Both
 * end in an encrypted ChatLogDatabase record plus a broadcast. The socket callbacks and the Timer
 * thread share two counters, guarded by the service's own monitor, to decide when a silent
 * connection is closed.
 */
package com.dramelor.im.server;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.Html;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.im.chatlog.ChatLogDatabase;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.media.EmojiImageGetter;
import com.dramelor.im.media.ImageCache;
import com.dramelor.im.net.socket.PacketSender;
import com.dramelor.im.socket.SocketClient;
import com.dramelor.im.protocol.BaseResponse;
import com.dramelor.im.protocol.CheckResultResponse;
import com.dramelor.im.protocol.ChatMessage;
import com.dramelor.im.protocol.LoginResponse;
import com.dramelor.im.protocol.MessageResponse;
import com.dramelor.im.protocol.ResponseListener;
import com.dramelor.im.protocol.StatusResponse;
import com.dramelor.im.protocol.UserStatus;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * im服务器
 */
public class IMServer extends Service implements ResponseListener{


	/**
	 * receivedCount counts CheckResultResponse replies and idleTicks counts heartbeat ticks; both
	 * are read and reset only while holding the lock on this service.
	 */
	private int receivedCount = 0;
	private int idleTicks = 0;
	/**
	 * Both intents are created once in onCreate and reused for every broadcast; the message intent
	 * gets its action on each send, while the status intent keeps the offline action set in
	 * onCreate.
	 */
	private Intent msgIntent = null;
	private Intent statusIntent = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so clients learn about messages only through the
		// broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		msgIntent = new Intent();
		statusIntent = new Intent();
		statusIntent.setAction(ACTION_EPSERVER_OFFLINE);
		// The intents must exist before this call, because responses arriving on the IM thread go
		// straight to the broadcast methods.
		startImThread();
	}

	// 关闭服务
	@Override
	public void onDestroy() {
		// The heartbeat is cancelled before the socket is released, so no later tick sends a
		// heartbeat or closes the socket after release.
		if(heartbeatTimer != null)
			heartbeatTimer.cancel();
		
		stopIm();
		if (imLooper != null)
			imLooper.quit();
	}

	/**
	 * It is volatile because it is written on the IM thread and read in onDestroy on the main
	 * thread; it stays null until the thread has prepared its looper, and in that case onDestroy
	 * skips quit.
	 */
	private volatile Looper imLooper = null;

	public void startImThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The looper is prepared and published before connecting, and Looper.loop then
				// blocks this thread until imLooper.quit is called.
				Looper.prepare();
				imLooper = Looper.myLooper();
				SocketClient client = SocketClient.getInstance();
				// The listener is set before connect, so even the first response reaches
				// onResponse.
				client.setListener(IMServer.this);
				client.connect();
				Looper.loop();
			}
		}).start();
	}

	// 添加 心跳任务。轮询检查服务器
	private Timer heartbeatTimer = null;
	
	private void startHeartbeat() {
		
		// A cancelled Timer cannot schedule again, so code 9 sets the field back to null, and the
		// next successful login then builds a fresh Timer.
		if (heartbeatTimer == null)
			heartbeatTimer = new Timer();
		
		ConnectionCheckTask task = new ConnectionCheckTask();
		// The first check runs after 1000 ms and then every 20000 ms (5 * 4 * 1000); each call
		// adds another task to the same Timer.
		heartbeatTimer.schedule(task, 1000, 5 * 4 * 1000);
	}
	
	@Override
	public void onResponse(BaseResponse resp) {

		// Any response type not listed is ignored; a check result only bumps the counter that
		// offsets idle heartbeat ticks.
		if (resp instanceof LoginResponse) {
			handleControl(resp);
		} else if (resp instanceof MessageResponse) {
			handleChatMessage(resp);
		} else if (resp instanceof StatusResponse) {
			handleUserStatus(resp);
		} else if (resp instanceof CheckResultResponse) {
			synchronized (this) {
				receivedCount++;
			}
		}
	}

	// im控制指令
	public void handleControl(BaseResponse resp) {
		// Code 9 stops the heartbeat and releases the socket, codes 20 and 1 do nothing, code 0
		// sends the post-login packets and starts the heartbeat, and any other code is ignored.
		if (resp.getCode() == 9) {
			if (heartbeatTimer != null) {
				heartbeatTimer.cancel();
				heartbeatTimer = null;
			}
			stopIm();
		} else if (resp.getCode() == 20) {
		} else if (resp.getCode() == 1) {
		} else if (resp.getCode() == 0) {
			// 登录成功
			PacketSender.sendAfterLogin();
			startHeartbeat();
		}
	}
	
	/**
	 * These values go in the "TYPE" extra so receivers can tell a text message from a peer event.
	 */
	public static final short TYPE_TEXT = 0;
	public static final short TYPE_PEER_EVENT = 1;

	
	public Bundle msgBundle;
	/**
	 * The shared bundle is cleared before reuse; appending "" turns a null name or content into
	 * the text "null" rather than a null extra.
	 */
	private void sendTextBroadcast(ChatMessage msg) {
		if (msgBundle == null)
			msgBundle = new Bundle();
		else
			msgBundle.clear();
		msgBundle.putShort("TYPE", TYPE_TEXT);
		msgBundle.putLong("fromUserId", msg.getFromUserId());
		msgBundle.putString("userName", msg.getUserName() + "");
		msgBundle.putString("html", msg.getContent() + "");
		msgIntent.putExtras(msgBundle);
		msgIntent.setAction(ACTION_IM_TYPE);
		sendBroadcast(msgIntent);
	}

	/**
	 * handleImageMessage passes the sender's user id here, so it travels under the "fromUserId"
	 * key like in text broadcasts.
	 */
	private void sendPeerEventBroadcast(long msgId) {
		if(msgBundle==null){
			msgBundle = new Bundle();
		}else{
			msgBundle.clear();
		}

		msgBundle.putShort("TYPE", TYPE_PEER_EVENT);
		msgBundle.putLong("fromUserId", msgId);
		msgIntent.putExtras(msgBundle);
		msgIntent.setAction(ACTION_IM_TYPE);
		sendBroadcast(msgIntent);
	}
	
	public Bundle statusBundle;	
	/**
	 * The status bundle is not cleared, but each call overwrites the same two keys.
	 */
	private void sendStatusBroadcast(UserStatus status) {
		
		if (statusBundle == null) 
			statusBundle = new Bundle();
		statusBundle.putShort("userStatus", status.getStatus());
		statusBundle.putLong("fromUserId", status.getUserId());
		statusIntent.putExtras(statusBundle);
		sendBroadcast(statusIntent);
	}
	
	public static final String ACTION_IM_TYPE = "com.dramelor.im.server.IMServer.IM_TYPE_ACTION";
	public static final String ACTION_EPSERVER_OFFLINE = "com.dramelor.im.server.IMServer.IM_EPSERVER_OFFLONE_ACTION";
	
	// 处理用户状态变更
	private void handleUserStatus(BaseResponse resp) {

		final StatusResponse r = (StatusResponse) resp;
		
		// Nothing is broadcast while logged out, because the user id below comes from the session.
		if (!IMManager.getInstance().isLoggedIn())
			return;
		
		long myUserId = IMManager.getInstance().getSession().getUserId();
		
		if (r.getCount() <= 0) 
			return;
		
		// Only the first entry whose user id is neither 0 nor our own is broadcast, then the
		// method returns; with entries [self, 0, 42] only user 42 is sent.
		for (int i = 0; i < r.getCount(); i++) {
			UserStatus status = r.getUserStatus(i);
			if (status.getUserId() != 0&&status.getUserId()!=myUserId) {
				sendStatusBroadcast(status);
				return;
			
			}
		}
	}

	// 处理聊天消息
	private void handleChatMessage(BaseResponse resp) {

		MessageResponse msg = (MessageResponse) resp;

		// Types 22 and 1 map to modes 0 and 2, which handleTextByMode treats the same way; type 30
		// is an image, and every other type is dropped.
		switch (msg.getMsgType()) {

		case 22:
			handleTextByMode(msg, 0);
			break;

		case 1:
			handleTextByMode(msg, 2);
			break;

		case 30:
			handleImageMessage(msg.getFileInfo(), msg.getFromUserId(), msg);
			break;

		default:
			break;
		}

	}
	
	/**
	 * This callback does nothing.
	 */
	public void onTextResult(String html,String result){
		

		
	}
	
	// 下载图片后刷新界面
	private void handleImageMessage(String imageFileInfo, final long msgId, final MessageResponse msg) {
		
		// The file info must hold at least three comma-separated fields: the file id, a name whose
		// extension chooses .png or .jpg, and a third field whose first and last characters are
		// dropped; "id,a.PNG,'pic'" gives "pic.png".
		final String[] fileInfo = imageFileInfo.split(",");
		
		if (fileInfo.length >= 3 && StringUtils.isNotEmpty(fileInfo[0]) && StringUtils.isNotEmpty(fileInfo[1])  && StringUtils.isNotEmpty(fileInfo[2]) && fileInfo[2].length() >= 2){
			
			String imageRealName=fileInfo[2].substring(1, fileInfo[2].length()-1);
			StringBuffer fileName = new StringBuffer(imageRealName);
			
			if (fileInfo[1].endsWith(".png") || fileInfo[1]
							.endsWith(".PNG")) {
				fileName.append(".png");
			}else {
				fileName.append(".jpg");
			}
			
			// A session is required because the target folder is built from the logged-in account
			// name.
			if(IMManager.getInstance().isLoggedIn()&&StringUtils.isNotEmpty(fileName.toString())){
				
				final String fileName2=fileName.toString();
				
				final String imageDir = EmojiImageGetter.getRootPath()
						+ IMManager.getInstance().getSession().getAccount() + "/images/";
				
				// A name that resolves outside the image folder, such as "../x.jpg", ends
				// processing here with nothing saved or broadcast.
				if (!isInsideDir(imageDir, fileName2)) {
					return;
				}
				
				downloadFile(fileInfo[0],fileName2,imageDir,
						new RequestCallBack<File>() {
							
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								
								// The downloaded file is decoded and saved again through
								// ImageCache. The UI is notified only if both steps succeed; a
								// failed download is stored and notified in onFailure.
								Bitmap bitmap = BitmapFactoryInstrumentation
										.decodeFile(imageDir + fileName2);
								if (null != bitmap) {
									if (ImageCache.saveBitmapFile(bitmap, imageDir,
											fileName2, true)) {
										// 图片消息以本地图片的 <img> 存入聊天记录
										msg.setText("<img src=\"file://" + imageDir + fileName2 + "\">");
										saveMessage(msg);
										sendPeerEventBroadcast(msgId);
									}
								}
							
							
							}
							
							@Override
							public void onFailure(HttpException error, String errorMsg) {
								// 下载失败也存入图片消息，不丢失该消息
								msg.setText("<img src=\"file://" + imageDir + fileName2 + "\">");
								saveMessage(msg);
								sendPeerEventBroadcast(msgId);
							}
						});
				
			}else {
				return;
			}
			
		}else {
			return;
		}
	}
	

	
	/**
	 * Canonical paths resolve ".." and links before comparing; the appended separator keeps a
	 * sibling such as "images2" from matching "images", and a name that resolves to the folder
	 * itself also fails; any IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String name) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 下载文件
	private void downloadFile(String fileId, String fileName,
			String fileSavePath, RequestCallBack<File> callback) {
		
		// The file is requested by POST with the session id and file id as form fields and written
		// to the folder path plus file name.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams("utf-8");

		params.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		params.addBodyParameter("sessionId", IMManager.getInstance().getSession().getSessionId());
		params.addBodyParameter("fileId", fileId);
		
		http.download(HttpRequest.HttpMethod.POST, ServerUrls.userFileDownloadUrl, fileSavePath
				+ fileName, params, true, false, callback);
	}

	
	// 根据模式处理文字消息，开启翻译时先翻译再保存
	private void handleTextByMode(final MessageResponse msg, final int mode) {

		// Both text modes take the same path; any other mode stores nothing.
		switch (mode) {
		case 2:
		case 0:
			String t = msg.getText();
			// Translation runs only when the preference is on, the text is non-empty, and it
			// contains none of ".jpg", ".gif" or ".png"; otherwise the original text is saved
			// directly.
			if (SharePreferencesUtil.getBoolean(this,
					"isStartImTranslate", false)&&StringUtils.isNotEmpty(t)&& (!t.contains(".jpg") && !t.contains(".gif") && !t.contains(".png"))) {
				// The target language comes from the saved preference and falls back to the
				// current locale language.
				String toLanguage = SharePreferencesUtil.getString(this,
						"imTranslateLanguageCode",
						LocaleManager.getLanguage());
				translate(stripHtml(t), toLanguage, new NetCallback() {

					@Override
					public void onResult(String result) {
						// Only code 0 with a non-empty "dst" in the first "ret" entry saves the
						// translation; every other outcome goes to onFailure, which saves the
						// original, so the message is stored either way.
						try {
							JSONObject jsonObj = JSONObjectInstrumentation.init(result);
							if (jsonObj.getInt("code") == 0) {
								JSONArray jsonArray = jsonObj
										.getJSONArray("ret");
								if (jsonArray.length() > 0) {
									String dest = StringUtils.tryGetString(
											jsonArray.getJSONObject(0), "dst",
											"");
									if (StringUtils.isNotEmpty(dest)) {
										saveTranslatedMessage(msg, dest);
									} else {
										onFailure(new HttpException(), "");
									}
								} else {
									onFailure(new HttpException(), "");
								}
							} else {
								onFailure(new HttpException(), "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(new HttpException(), "");
						}
					}

					@Override
					public void onFailure(HttpException e, String result) {
						saveMessage(msg);
					}
				});
			} else {
				saveMessage(msg);
			}
			break;

		default:
			break;
		}
	}

	private String stripHtml(String html) {
		// The first fromHtml turns escaped markup into real tags. "<br>" is removed and the second
		// pass strips the remaining tags. Example: "&lt;b&gt;hi&lt;/b&gt;" becomes "<b>hi</b>",
		// then "hi".
		return Html.fromHtml(Html.fromHtml(html).toString().replaceAll("<br>", "").trim()).toString();
	}

	//保存翻译后的信息
	private void saveTranslatedMessage(MessageResponse msg, String result) {
		// It mirrors saveMessage, except the stored and broadcast content is the translated text
		// instead of msg.getText().
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setType(1);
		chatMessage.setTime(msg.getTime());
		// 如果加密失败，内容置空，不保存信息原文
		try {
			chatMessage.setContent(ParamEncryptor.encrypt(result));
		} catch (Exception e) {
			chatMessage.setContent("");
			e.printStackTrace();
		}
		chatMessage.setOwnerId(IMManager.getInstance().getSession().getUserId());
		chatMessage.setFromUserId(msg.getFromUserId());
		chatMessage.setUserName(IMManager.getInstance().resolveName(msg.getFromUserId() + "",
				msg.getFromUserName()));
		chatMessage.setStatus(1);
		ChatLogDatabase.getInstance().saveChatMessage(chatMessage);
		ChatLogDatabase.getInstance().saveNewMessageTip(chatMessage);
		sendTextBroadcast(chatMessage);
	}
	
	// 处理文字消息
	private void saveMessage(MessageResponse msg) {
		
		// The record is written to the chat log and the new-message tip before the broadcast; the
		// broadcast's "html" extra carries the encrypted content, or "" if encryption failed.
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.setType(1);
		chatMessage.setTime(msg.getTime());
		// 如果加密失败，内容置空，不保存信息原文
		try {
			chatMessage.setContent(ParamEncryptor.encrypt(msg.getText()));
		} catch (Exception e) {
			chatMessage.setContent("");
			e.printStackTrace();
		}
		chatMessage.setOwnerId(IMManager.getInstance().getSession().getUserId());
		chatMessage.setFromUserId(msg.getFromUserId());
		chatMessage.setUserName(IMManager.getInstance().resolveName(msg.getFromUserId() + "",
				msg.getFromUserName()));
		chatMessage.setStatus(1);
		ChatLogDatabase.getInstance().saveChatMessage(chatMessage);
		ChatLogDatabase.getInstance().saveNewMessageTip(chatMessage);
		sendTextBroadcast(chatMessage);
	}

	
	// 翻译message
	private void translate(String html, String toLanguage,
			NetCallback callback) {

		try {

			// Both "to" and "text" are sent as one-element arrays; the source language is "auto",
			// and isHtml is "0" because the caller already stripped the markup.
			JSONArray target = new JSONArray();
			target.put(0, toLanguage);

			JSONArray text = new JSONArray();
			text.put(0, html);

			String params = NetJson.getInstance().start()
					.add("from", "auto").add("to", target)
					.add("client_id", "YOUR_CLIENT_ID")
					.add("isHtml", "0").add("text", text).end();

			Net.get(new NetGetRequest(ServerUrls.translateBatchUrl, params),
					callback);

		} catch (JSONException e) {
			// A JSON build error is reported through onFailure, so the caller still saves the
			// untranslated message.
			callback.onFailure(new HttpException(), "");
			e.printStackTrace();
		}
	}

	// 关闭 连接
	public void stopIm() {
		
		// The same release is used both for server code 9 and in onDestroy.
		SocketClient client = SocketClient.getInstance();
		
		client.release();
		
	}

	// 连接检查任务
	public class ConnectionCheckTask extends TimerTask {

		@Override
		public void run() {

			// Each check reply offsets one tick; with no replies, idleTicks reaches 6 on the
			// seventh tick, about 121 s after scheduling, and that tick closes the socket and
			// resets both counters instead of sending a heartbeat.
			boolean silent;
			synchronized (IMServer.this) {
				silent = (idleTicks - receivedCount) > 5;
				if (silent) {
					idleTicks = 0;
					receivedCount = 0;
				} else {
					idleTicks++;
				}
			}
			// The socket call is made after leaving the lock, so network work never holds the
			// monitor that onResponse needs.
			if (silent) {
				SocketClient.getInstance().close();
			} else {
				PacketSender.sendHeartbeat();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_REDELIVER_INTENT asks the system to recreate the service after it is killed and
		// redeliver the last intent.
		return START_REDELIVER_INTENT;
	}

}
