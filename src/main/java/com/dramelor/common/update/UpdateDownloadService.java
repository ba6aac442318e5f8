/*
 * Downloads the update APK from ServerUrls.apkDownloadUrl into APK_FILE and reports the state by
 * broadcast. Each handled intent first passes DOWNLOAD_DIR to FileUtils.delFolder, then starts an
 * xUtils download with resume and auto-rename on. The download callbacks update the progress field
 * and call broadcastState. broadcastState sends ACTION_UPDATE_TYPE with an int "type" extra
 * holding one of the TYPE_ constants. Progress events also carry a "progress" percentage.
 */
package com.dramelor.common.update;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.util.FileUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Description: 更新包下载；下载状态和进度由广播callback;
 * 
 */
public class UpdateDownloadService extends IntentService {

    public static final String ACTION_UPDATE_TYPE =
            "com.dramelor.common.update.UpdateDownloadService.UPDATE_TYPE_ACTION";

    /**
     * Distinct codes carried in the "type" extra; only these four values produce a broadcast.
     */
    public static final int TYPE_START = 359;

    public static final int TYPE_SUCCESS = 360;

    public static final int TYPE_FAILURE = 361;

    public static final int TYPE_PROGRESS = 362;

    private static final String SERVICE_NAME = "downlaodservice";

    /**
     * Computed from FileUtils.getMyCachePath() once, when the class loads; APK_FILE is placed
     * inside this folder.
     */
    public static final String DOWNLOAD_DIR = FileUtils.getMyCachePath() + "/download";

    public static final String APK_FILE = DOWNLOAD_DIR + "/lao1818.apk";

    /**
     * The last computed percentage; it is reset to 0 when a download starts and sent with each
     * TYPE_PROGRESS broadcast.
     */
    private int progress = 0;

    private Intent broadcastIntent;

    private Bundle extras;

    public UpdateDownloadService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FileUtils.delFolder(DOWNLOAD_DIR);
        startDownload();
    }

    private void startDownload() {
        new HttpUtils().download(ServerUrls.apkDownloadUrl, APK_FILE, true, true,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        progress = 0;
                        broadcastState(TYPE_START);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        broadcastState(TYPE_SUCCESS);
                    }

                    @Override
                    public void onFailure(HttpException error, String content) {
                        broadcastState(TYPE_FAILURE);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // The total > 0 check avoids dividing by zero when the size is unknown,
                        // and in that case the previous value is resent. The product is computed
                        // as a long, so large files don't overflow: 512 of 2048 bytes gives
                        // 100*512/2048 = 25.
                        if (total > 0) {
                            progress = (int) (100 * current / total);
                        }
                        broadcastState(TYPE_PROGRESS);
                    }

                });
    }

    private void broadcastState(int state) {
        // One Intent and one Bundle are created lazily and reused for every broadcast; the Bundle
        // is cleared before each state is written into it.
        if (broadcastIntent == null) {
            broadcastIntent = new Intent(ACTION_UPDATE_TYPE);
        }
        if (extras == null) {
            extras = new Bundle();
        } else {
            extras.clear();
        }
        switch (state) {
            case TYPE_START:
                extras.putInt("type", TYPE_START);
                broadcastIntent.putExtras(extras);
                sendBroadcast(broadcastIntent);
                break;
            case TYPE_FAILURE:
                extras.putInt("type", TYPE_FAILURE);
                broadcastIntent.putExtras(extras);
                sendBroadcast(broadcastIntent);
                break;
            case TYPE_SUCCESS:
                extras.putInt("type", TYPE_SUCCESS);
                broadcastIntent.putExtras(extras);
                sendBroadcast(broadcastIntent);
                break;
            case TYPE_PROGRESS:
                extras.putInt("type", TYPE_PROGRESS);
                extras.putInt("progress", progress);
                broadcastIntent.putExtras(extras);
                sendBroadcast(broadcastIntent);
                break;
            // Any other state sends nothing.
            default:
                break;
        }
    }
}
