// Stand-in for the BlueWare APM agent's SQLite hooks
// (com.blueware.agent.android.instrumentation.SQLiteInstrumentation): each call hands on to the
// android.database.sqlite.SQLiteDatabase call it wraps.
package com.blueware.agent.android.instrumentation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteInstrumentation {

	private SQLiteInstrumentation() {
	}

	public static void execSQL(SQLiteDatabase database, String sql) {
		database.execSQL(sql);
	}

	public static void execSQL(SQLiteDatabase database, String sql, Object[] bindArgs) {
		database.execSQL(sql, bindArgs);
	}

	public static Cursor rawQuery(SQLiteDatabase database, String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}

	public static Cursor query(SQLiteDatabase database, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return database.query(table, columns, selection, selectionArgs, groupBy, having,
				orderBy);
	}
}
