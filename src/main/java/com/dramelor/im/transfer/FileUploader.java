/*
 * Uploads a local file to the server as a multipart POST on its own thread and reports the outcome
 * through an UploadCallback. startUpload() is the only way to create one. doUpload() builds the
 * sessionId, toUserId and sendFile parts, checks the status and pulls the payload out of the
 * response script.
 */
package com.dramelor.im.transfer;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.model.UploadResult;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 文件上传
 */
public class FileUploader extends Thread {

	private UploadResult result;
	// 文件路径
	private String filePath = "";
	// 接受消息用户
	private String toUserId = "";
	// 回调接口
	private UploadCallback callback;

	private FileUploader(String _filePath, String _toUserId,
			UploadCallback _callback) {
		toUserId = _toUserId;
		filePath = _filePath;
		callback = _callback;
	}

	@Override
	public void run() {
		doUpload();
	}

	public void doUpload() {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(ServerUrls.userFileUploadUrl);

			File file = new File(filePath);// 要上传的文件
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			FileBody fileBody = new FileBody(file);
			entity.addPart("sessionId",
					new StringBody(IMManager.getInstance().getSession().getSessionId()));
			entity.addPart("toUserId", new StringBody(toUserId));
			entity.addPart("sendFile", fileBody);
			post.setEntity(entity);
			HttpResponse res;
			// client is a non-null HttpClient, so this test is always false and the request always
			// goes through HttpInstrumentation.
			if (!(client instanceof HttpClient)) {
				res = client.execute(post);
			}else{
				res = HttpInstrumentation.execute((HttpClient)client, post);
			}
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 处理返回数据
				String data = EntityUtils.toString(res.getEntity());
				// Example: the body var cimdataXML='abc' yields abc, the text after the first
				// quote minus the final character; any other 200 body gives an empty result.
				if (data.startsWith("var cimdataXML='")) {
					result = new UploadResult(data.substring(
							data.indexOf("'") + 1, data.length() - 1));
				} else {
					result = new UploadResult("");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		} finally {
			// Runs on every outcome; the callback gets null after a non-200 status or an
			// exception, and it is called on this worker thread.
			client.getConnectionManager().shutdown();
			// 上传完毕回调
			callback.onUploaded(result);
		}

	}

	// 上传
	public static void startUpload(String filePath, String toUserId,
			UploadCallback callback) {
		FileUploader uploader = new FileUploader(filePath, toUserId, callback);
		uploader.start();
	}
}
