/*
 * Empties the app's external cache directory when external storage is mounted. It deletes files
 * recursively, then the emptied subfolders, and keeps the cache folder itself.
 */
package com.dramelor.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存清理工具类
 */
public class DataCleanmanagerUtils {

    private DataCleanmanagerUtils() {
    }

    /**
     * 清除外部缓存目录（/mnt/sdcard/android/data/包名/cache）下的内容
     */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files == null) {
                return;
            }
            for (File item : files) {
                if (item.isDirectory()) {
                    // Children are removed first because File.delete cannot remove a non-empty
                    // directory. Delete results are ignored, so any item that cannot be deleted
                    // stays without notice.
                    deleteFilesByDirectory(item);
                }
                item.delete();
            }
        }
    }
}
