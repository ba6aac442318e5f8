package com.dramelor.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.dramelor.section.category.b.CategoryItem;
import com.dramelor.view.vo.ChannelInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 全局 Application
 * <p>
 * 提供全局上下文、主页面的 Handler，并负责启动时加载站点数据（国家电话区号、一级频道、商品分类）。
 * 所有回调都在主线程执行。
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /** 主页面（MainActivity）的 Handler，其他页面借此向主页面发消息 */
    private Handler handler;
    /** 本次进程中是否还需要自动登录和检查更新 */
    private boolean enabled = true;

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
        instance = this;
        // 图片加载器
        if (!ImageLoader.getInstance().isInited()) {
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
     * 加载站点数据，完成后（无论成功与否）回调
     */
    public void startLoading(final ReloadCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReload();
            }
        });
    }

    /**
     * 按语言和国家编号取国家显示名称；失败时回调空串
     */
    public void loadCountryCode(String language, String countryCode, final StringCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onValue("");
            }
        });
    }

    /**
     * 加载商品一级分类，完成后（无论成功与否）回调
     */
    public void loadCategories(final VoidCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDone();
            }
        });
    }

    public boolean isCategoryLoaded() {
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
