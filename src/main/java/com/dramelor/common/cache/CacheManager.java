/*
 * Caches response text in the local database by request path, with the first match of the app key
 * removed so that paths differing only by that key share a row. saveCache deletes any row for the
 * path before inserting, so a path normally has a single entry. getCachedContent returns it only
 * while its expiry is still in the future. Both methods share the static DbUtils handle and only
 * print exceptions. clearCache empties external cache storage and leaves database rows untouched.
 */
package com.dramelor.common.cache;

import android.content.Context;

import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.db.DbHolder;
import com.dramelor.common.util.DataCleanmanagerUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 系统缓存管理器
 * @ClassName: CacheManager
 * @Description: 数据缓存管理器
 *
 */
public class CacheManager {
    
	static Context context = MyApplication.getInstance();
	public static DbUtils db = DbHolder.getDbUtils();
	
    /**
     * Returns null when no row matches, the row has expired or the query throws.
     */
    public static String getCachedContent(String url) {
    	//移除AppKey
    	String url1 = url.replaceFirst(LocaleManager.appKey, "");
    	try {
    		CacheEntry res = db.findFirst(Selector.from(CacheEntry.class).where("url", "=", url1));
    		// An entry with no expiry date counts as missing.
    		if(res != null && res.getExpires() != null && isNotExpired(res.getExpires())){
    			return res.getContent();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return null;
    }
    public static boolean isNotExpired(Date expires) {
        Date now = new Date();
        // The comparison is strict, so at exactly the expiry millisecond the entry is already
        // stale.
        return now.getTime() < expires.getTime();
    }
    public static void saveCache(String url, String content) {
        // The default lifetime is one day, ending at the next local midnight, so an entry saved at
        // 23:59 is served for one minute.
        saveCache(url, content, 1);

    }
    public static void saveCache(String url, String content, int validDays) {
        //移除AppKey
        String url1 = url.replaceFirst(LocaleManager.appKey, "");
        try {
        	// Deleting first keeps one row per path. If the delete throws, no new row is written
        	// and the old one stays.
        	db.delete(CacheEntry.class, WhereBuilder.b("url", "=", url1));
        	CacheEntry entry = new CacheEntry();
        	entry.setUrl(url1);
        	entry.setContent(content);
        	entry.setExpires(computeExpiryDate(validDays));
        	db.saveBindingId(entry);
        } catch (Exception e) {
        	e.printStackTrace();
		}
    }
    
    //清除缓存
    public static void clearCache() {
    	try {
			cleanExternalStorage();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private static void cleanExternalStorage() {
    	DataCleanmanagerUtils.cleanExternalCache(context);
    }
    
    private static Date computeExpiryDate(int validDays) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(new Date());
        // At 15:30 on day D with validDays 1, adding gives D+1 15:30, and the resets below move it
        // to D+1 00:00. A validDays of 0 gives today's midnight, which has already passed, so the
        // entry is never served.
        gc.add(Calendar.DATE, validDays);
        gc.set(Calendar.HOUR_OF_DAY, 0);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        return gc.getTime();
    }
    
}
