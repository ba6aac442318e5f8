/*
 * Looks up rows of the ALL_COUNTRY_WITH_CODE table in the bundled SQLite database, either by
 * column A or by column B, and returns one column or a LocaleManager.LocaleInfo. Each lookup gets
 * a freshly opened handle from DatabaseManager.getDatabase, which may first recopy the database
 * file. It then runs one parameterized query, reads only the first matching row (findByCode may
 * skip rows with empty text) and closes the handle in finally. Any exception is printed and turned
 * into null, the same result as no match.
 */
package com.dramelor.datebase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.util.StringUtils;

public class CountryDao {

    /**
     * Shared instance, created lazily under the class lock by getInstance.
     */
    private static CountryDao instance = null;

    /**
     * Every lookup opens the database with this application context, whichever context was given
     * to getInstance.
     */
    Context context = MyApplication.getInstance();

    public static synchronized CountryDao getInstance(Context context) {
        if (instance == null) {
            instance = new CountryDao();
        }
        return instance;
    }

    /**
     * 国籍
     */
    public synchronized LocaleManager.LocaleInfo findByCode(String code) {

        // Besides the DAO lock, the application object is locked, so the query also waits for any
        // other code synchronized on that object.
        synchronized (MyApplication.getInstance()) {
            // getDatabase may copy the whole database from raw before opening, so the first lookup
            // after a version bump pays for the copy.
            SQLiteDatabase db = DatabaseManager
                    .getInstance(context).getDatabase();
            try {
                final String sql = "SELECT C,D FROM " + "ALL_COUNTRY_WITH_CODE" + " WHERE A = ?";
                final String[] selectArgs = new String[] { code };
                Cursor cursor;

                // db is declared SQLiteDatabase, so this test is false for any non-null handle and
                // the instrumented rawQuery is the path normally taken.
                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, selectArgs);
                } else {
                    cursor = SQLiteInstrumentation.rawQuery(
                            (SQLiteDatabase) db, sql, selectArgs);
                }

                String countryName;
                // Rows are read in order and the first one whose column C is non-empty wins; with
                // rows "" then "abc" the result holds "abc". Appending "" turns a null column into
                // the text "null", which counts as non-empty.
                while (cursor.moveToNext()) {
                    countryName = cursor.getString(0) + "";
                    if (StringUtils.isNotEmpty(countryName)) {
                        // The cursor is closed before returning because the finally block closes
                        // only the database.
                        cursor.close();
                        return new LocaleManager.LocaleInfo(code, countryName);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Callers get null both on failure and on no match and cannot tell the two apart.
                return null;
            } finally {
                // Runs on every path, so the next lookup opens a new handle through getDatabase.
                db.close();
            }
            return null;
        }
    }

    /**
     * 国籍
     */
    public synchronized LocaleManager.LocaleInfo findByName(String name) {

        synchronized (MyApplication.getInstance()) {
            SQLiteDatabase db = DatabaseManager
                    .getInstance(context).getDatabase();
            try {
                // Same flow as findByCode but matching column B and returning the first row as is.
                // Column A is read with getInt, so SQLite converts stored text such as "086" to 86
                // and the code comes back as "86".
                final String sql = "SELECT A,C,D FROM " + "ALL_COUNTRY_WITH_CODE" + " WHERE B = ?";
                final String[] selectArgs = new String[] { name };
                Cursor cursor;

                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, selectArgs);
                } else {
                    cursor = SQLiteInstrumentation.rawQuery(
                            (SQLiteDatabase) db, sql, selectArgs);
                }

                while (cursor.moveToNext()) {
                    LocaleManager.LocaleInfo info = new LocaleManager.LocaleInfo(cursor.getInt(0) + "", cursor.getString(1) + "");
                    cursor.close();
                    return info;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                db.close();
            }
            return null;
        }
    }
    /**
     * 获取国籍
     */
    public synchronized String getNameByCode(String code) {

        synchronized (MyApplication.getInstance()) {
            SQLiteDatabase db = DatabaseManager
                    .getInstance(context).getDatabase();
            try {
                // Returns column C of the first row whose A equals code, or null when none matches
                // or the query fails; a null column comes back as the text "null".
                final String sql = "SELECT C FROM " + "ALL_COUNTRY_WITH_CODE" + " WHERE A = ?";
                final String[] selectArgs = new String[] { code };
                Cursor cursor;

                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, selectArgs);
                } else {
                    cursor = SQLiteInstrumentation.rawQuery(
                            (SQLiteDatabase) db, sql, selectArgs);
                }

                while (cursor.moveToNext()) {
                    String name = cursor.getString(0) + "";
                    cursor.close();
                    return name;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                db.close();
            }
            return null;
        }
    }

    /**
     * 获取国籍
     */
    public synchronized String getAliasByCode(String code) {

        synchronized (MyApplication.getInstance()) {
            SQLiteDatabase db = DatabaseManager
                    .getInstance(context).getDatabase();
            try {
                // Returns column B, the column findByName searches on, so this maps a code back to
                // the value findByName accepts.
                final String sql = "SELECT B FROM " + "ALL_COUNTRY_WITH_CODE" + " WHERE A = ?";
                final String[] selectArgs = new String[] { code };
                Cursor cursor;

                if (!(db instanceof SQLiteDatabase)) {
                    cursor = db.rawQuery(sql, selectArgs);
                } else {
                    cursor = SQLiteInstrumentation.rawQuery(
                            (SQLiteDatabase) db, sql, selectArgs);
                }

                while (cursor.moveToNext()) {
                    String alias = cursor.getString(0) + "";
                    cursor.close();
                    return alias;
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                db.close();
            }
            return null;
        }
    }
}
