package com.dramelor.datebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dramelor.R;
import com.dramelor.common.util.SharePreferencesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * sqlite数据库管理类
 */
public class DatabaseManager {

    /**
     * With the usual data directory of "/data", DATA_DIR below becomes "/data/data/com.dramelor".
     */
    public static final String PACKAGE_NAME = "com.dramelor";

    public static final String DB_FILE_NAME = "td_classify_address.db"; //数据库名

    /**
     * 数据库版本，检测更新版本使用，如果此版本号 大于 shared_preferences中存储的版本号，
     * 则重新拷贝 res/raw目录下的数据库文件。
     */
    private static Long DB_VERSION = 10l;

    public static final String DATA_DIR = "/data" + Environment.getDataDirectory().getAbsolutePath() +"/"+PACKAGE_NAME;// 数据库所在目录

    private static DatabaseManager instance = null;
    private SQLiteDatabase db;
    private Context context;
    private final int bufferSize = 400000;

    public DatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for the life of the process; later contexts are ignored.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // The app's own database folder (/data/data/com.dramelor/databases on a device), created
        // if missing, so the copy from raw cannot fail for want of a directory.
        File dbFile = context.getDatabasePath(DB_FILE_NAME);
        dbFile.getParentFile().mkdirs();
        String dbPath=dbFile.getPath();
        db = openDatabase(dbPath);
        return db;
    }

    /**
     * 打开数据库，文件不存在或版本过期时从raw资源中重新拷贝。
     *
     * @param dbPath 数据库生成路径
     */
    private SQLiteDatabase openDatabase(String dbPath) {
        // The file is copied from raw when it is missing, or when the stored version is below
        // DB_VERSION. The version is written only after a whole copy, so a failed one is redone
        // at the next open.
        File prefsFile = new File(dbPath);
        if (!(prefsFile.exists())) {
            //不存在，重新生成
            if (copyDatabaseFromRaw(dbPath)) {
                //重置版本号
                updateDatabaseVersion();
            }
        } else {
            //判断版本号
            boolean b = isDatabaseOutdated();
            if (b) {
                //过期，删除，然后重新拷贝最新的数据库文件
                prefsFile.delete();
                if (copyDatabaseFromRaw(dbPath)) {
                    //重置版本号
                    updateDatabaseVersion();
                }
            }

        }
        // Each call opens a new handle, so callers close what they get back.
        return SQLiteDatabase.openOrCreateDatabase(dbPath, null);
    }

    /**
     * 提取raw中数据库文件
     *
     * @param path 目标路径
     * @return true when the whole file was copied
     */
    private boolean copyDatabaseFromRaw(String path) {
        try {
            InputStream in = context.getResources().openRawResource(R.raw.td_classify_address);
            FileOutputStream fos = new FileOutputStream(path);
            byte[] buffer = new byte[bufferSize];
            int count = 0;
            // The copy stops at the first read that returns 0 or -1.
            while ((count = in.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            in.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断数据库版本号是否过期
     */
    private boolean isDatabaseOutdated() {
        //获取sharepreference存值
        Long revert_version = SharePreferencesUtil.getLong(context, "address_db_version", 0L);

        // A missing preference reads as 0. An existing file with no stored version therefore
        // counts as outdated and is recopied.
        if (revert_version < DB_VERSION) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更新数据库版本号
     */
    private void updateDatabaseVersion() {
        // Once this is stored, later opens skip the copy until DB_VERSION is raised.
        SharePreferencesUtil.putLong(context, "address_db_version", DB_VERSION);
    }

}
