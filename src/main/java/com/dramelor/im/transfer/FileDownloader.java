/*
 * Downloads one file from the server on a worker thread and stores it under the current user's
 * images folder. The request URL carries the session id and the file id as query parameters, and
 * the body is copied to disk in 4 KB chunks. A failed transfer deletes the partly written file,
 * and errors are only printed.
 */
package com.dramelor.im.transfer;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.media.EmojiImageGetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载
 */
public class FileDownloader extends Thread {

	private String fileId;
	private String saveName;

	public FileDownloader(String _fileId, String _saveName) {
		fileId = _fileId;
		saveName = _saveName;
	}

	@Override
	public void run() {
		try {
			download(fileId, saveName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void download(String _fileId, String _saveName)
			throws IOException {
		StringBuffer sb = new StringBuffer(
				ServerUrls.userFileDownloadUrl
						+ "sessionId=");
		sb.append(IMManager.getInstance().getSession().getSessionId());
		sb.append("&fileId=").append(_fileId);
		HttpURLConnection con = null;
		InputStream input = null;
		FileOutputStream out = null;
		String savePath = null;
		// Becomes true only after the whole body is copied, which decides in finally whether the
		// file is kept.
		boolean done = false;
		try {
			con = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(sb
					.toString()).openConnection());
			input = con.getInputStream();
			// 保存时使用构造时传入的文件名
			savePath = EmojiImageGetter.getRootPath()
					+ IMManager.getInstance().getSession().getUserId() + "/images/"
					+ saveName;
			out = new FileOutputStream(savePath);
			byte[] b = new byte[4096];
			int j = 0;
			while ((j = input.read(b)) > 0) {
				out.write(b, 0, j);
			}
			input.close();
			out.close();
			con.disconnect();
			done = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
			// The file is deleted only if it was actually opened, so a request that fails earlier
			// never touches an existing file of that name.
			if (!done && savePath != null && out != null) {
				new File(savePath).delete();
			}
		}
	}
}
