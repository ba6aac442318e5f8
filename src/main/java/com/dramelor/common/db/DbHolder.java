/*
 * Lazily opens one shared xUtils DbUtils for lao18_db.db in the app's database directory and
 * returns that same instance on every call.
 */
package com.dramelor.common.db;

import android.content.Context;

import com.dramelor.base.MyApplication;
import com.lidroid.xutils.DbUtils;

/**
 * 
 * Title: DbHolder.java
 * 
 * Description: 数据库Holder,初始化数据库和对外提供服务.
 * 
 */
public class DbHolder {

	private static DbUtils dbUtils = null;
	private static String dbDir = null;
	private static Context context = null;

	public static DbUtils getDbUtils() {
		context = MyApplication.getInstance();
		dbDir = context.getDatabasePath("lao18_db.db").getParent();
		// Only the first call creates the DbUtils; later calls reuse it and ignore the recomputed
		// path.
		if (dbUtils == null) {
			dbUtils = DbUtils.create(MyApplication.getInstance(), dbDir,
					"lao18_db.db");
		}
		return dbUtils;
	}

}
