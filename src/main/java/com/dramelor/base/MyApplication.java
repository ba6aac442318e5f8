/*
 * Application singleton that sets up the image loader, keeps the main screen's handler and a
 * run-once flag, and caches site data fetched from the server: the country phone code, the top
 * channels and the top-level categories. startLoading sends four independent requests and counts
 * them down, so its callback runs once after all have answered, whether they succeeded or not.
 * MainCallback moves every network result onto the main thread before parsing, so the shared
 * fields and the countdown are only touched on that thread.
 */
package com.dramelor.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.category.b.CategoryItem;
import com.dramelor.section.category.parser.CategoryParser;
import com.dramelor.section.home.HomeJsonParser;
import com.dramelor.section.home.model.AreaInfo;
import com.dramelor.view.vo.ChannelInfo;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 全局 Application
 * <p>
 * 提供全局上下文、主页面的 Handler，并负责启动时加载站点数据（国家电话区号、一级频道、商品分类）。
 * 所有回调都在主线程执行。
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate; null before the application object has been created.
     */
    private static MyApplication instance;

    /** 主页面（MainActivity）的 Handler，其他页面借此向主页面发消息 */
    private Handler handler;
    /** 本次进程中是否还需要自动登录和检查更新 */
    private boolean enabled = true;

    /**
     * Bound to the main looper so network results can be moved onto the UI thread, whatever thread
     * the library delivers them on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** 当前站点国家的电话区号，"-1" 表示未知 */
    private String countryCode = "-1";
    /** 一级频道 */
    private List<ChannelInfo> topCategories;
    /** 商品一级分类 */
    private List<CategoryItem> categories;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before any other startup work, so code run from here can
        // already call getInstance.
        instance = this;
        // 图片加载器
        if (!ImageLoader.getInstance().isInited()) {
            // The isInited check leaves any existing loader configuration in place.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 加载站点数据：当前站点详情、一级频道、站点国家的电话区号、商品分类，全部完成后（无论成功与否）回调。
     * 商品分类按当前语言重新加载（语言或站点可能已变）。
     */
    public void startLoading(final ReloadCallback callback) {
        // Cleared first, so isCategoryLoaded reports false while the new load runs, and stays
        // false if that load gives no list.
        categories = null;
        // A one-element array lets the anonymous callback decrement the count. The value 4 must
        // equal the number of parts below that call partDone: 4, 3, 2, 1, then 0 triggers onReload
        // once.
        final int[] pending = {4};
        final VoidCallback partDone = new VoidCallback() {
            @Override
            public void onDone() {
                pending[0]--;
                if (pending[0] == 0) {
                    callback.onReload();
                }
            }
        };
        // Read once and shared by the first three requests; loadCategories reads the language
        // again on its own.
        final String language = LocaleManager.getLanguage();
        final String countryId = LocaleManager.getCountryCode();

        // 当前站点详情
        String stationParam = NetJson.getInstance().start()
                .add("countryId", countryId)
                .add("langtype", language)
                .end();
        Net.get(new NetGetRequest(ServerUrls.countryDetailsUrl, stationParam), new MainCallback() {
            @Override
            void onMainResult(String result) {
                // A null result means the request failed. The station is replaced only when
                // parsing returns one; otherwise the previous station stays.
                AreaInfo station = result == null ? null : HomeJsonParser.parseCountryDetail(result);
                if (station != null) {
                    LocaleManager.setStation(station);
                }
                // The count goes down whether or not the station was updated.
                partDone.onDone();
            }
        });

        // 一级频道
        String channelParam = NetJson.getInstance().start()
                .add("typeCode", "CHANNEL")
                .add("langCode", language)
                .end();
        Net.get(new NetGetRequest(ServerUrls.findListByTypeCodeUrl, channelParam), new MainCallback() {
            @Override
            void onMainResult(String result) {
                List<ChannelInfo> channels = result == null ? null : HomeJsonParser.parseCodeNames(result);
                if (channels != null) {
                    // Previous channels are kept when the load gives no list; unlike categories,
                    // this field is not cleared at the start.
                    topCategories = channels;
                }
                partDone.onDone();
            }
        });

        // 电话区号
        loadCountryCode(language, countryId, new StringCallback() {
            @Override
            public void onValue(String value) {
                // Only the side effect on countryCode matters here; the country name passed in is
                // ignored.
                partDone.onDone();
            }
        });

        // 商品分类
        loadCategories(partDone);
    }

    /**
     * 按国家编号取该国家的电话区号（之后由 getCountryCode 返回）和以 language 表示的国家名称，
     * 回调国家名称；失败时回调空串
     */
    public void loadCountryCode(String language, String countryCode, final StringCallback callback) {
        String param = NetJson.getInstance().start()
                .add("countryId", countryCode)
                .add("langCode", language)
                .end();
        Net.get(new NetGetRequest(ServerUrls.countryByIdUrl, param), new MainCallback() {
            @Override
            void onMainResult(String result) {
                // Stays empty on a null result, a missing or non-zero code, no ret, or an
                // exception caught below.
                String countryName = "";
                try {
                    JSONObject json = result == null ? null : JSONObjectInstrumentation.init(result);
                    // optInt with a default of -1 treats a missing code as failure; only 0 counts
                    // as success.
                    if (json != null && json.optInt("code", -1) == 0) {
                        JSONObject ret = json.optJSONObject("ret");
                        JSONArray list = json.optJSONArray("ret");
                        // ret may be a single object or an array; for an array, the first element
                        // is used.
                        if (ret == null && list != null && list.length() > 0) {
                            ret = list.optJSONObject(0);
                        }
                        if (ret != null) {
                            String areaCode = StringUtils.tryGetString(ret, "areaCode", "");
                            // An empty areaCode keeps the previous value, so "-1" remains until a
                            // real code arrives.
                            if (StringUtils.isNotEmpty(areaCode)) {
                                MyApplication.this.countryCode = areaCode;
                            }
                            countryName = StringUtils.tryGetString(ret, "countryName", "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success and after a caught exception alike, so the caller gets a
                // value either way.
                callback.onValue(countryName);
            }
        });
    }

    /**
     * 加载商品一级分类，完成后（无论成功与否）回调
     */
    public void loadCategories(final VoidCallback callback) {
        // Uses the language in effect at call time, not a value passed in.
        String param = NetJson.getInstance().start()
                .add("langCode", LocaleManager.getLanguage())
                .add("parentId", "0")
                .add("channelCode", "01")
                .end();
        Net.get(new NetGetRequest(ServerUrls.specClassifyByParentUrl, param), new MainCallback() {
            @Override
            void onMainResult(String result) {
                try {
                    List<CategoryItem> items = result == null ? null : CategoryParser.parseCategories(result);
                    if (items != null) {
                        categories = items;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called after success and after a caught exception, so a countdown like the one
                // in startLoading is not left waiting.
                callback.onDone();
            }
        });
    }

    public boolean isCategoryLoaded() {
        // A null list and an empty list both count as not loaded.
        return categories != null && categories.size() > 0;
    }

    public List<CategoryItem> getCategories() {
        return categories;
    }

    public List<ChannelInfo> getTopCategories() {
        return topCategories;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * 把网络回调转到主线程；失败时以 null 结果回调
     */
    private abstract class MainCallback extends NetCallback {

        /**
         * Receives the response body, or null when the request failed.
         */
        abstract void onMainResult(String result);

        @Override
        public void onResult(final String result) {
            // Posting delays the call even when onResult already runs on the main thread, so
            // results never arrive synchronously.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onMainResult(result);
                }
            });
        }

        @Override
        public void onFailure(HttpException error, String content) {
            // Failures go through onResult with null so each subclass handles both outcomes in one
            // place; the error details are dropped.
            onResult(null);
        }
    }

    /** 重新加载完成 */
    public interface ReloadCallback {
        void onReload();
    }

    /** 返回一个字符串值 */
    public interface StringCallback {
        void onValue(String value);
    }

    /** 完成 */
    public interface VoidCallback {
        void onDone();
    }
}
