package com.dramelor.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.dramelor.base.MyApplication;

/**
 * 界面资源工具类，使用全局的 Application Context
 */
public class UIUtils {

    private UIUtils() {
    }

    /**
     * 获取全局上下文
     */
    public static Context getContext() {
        return MyApplication.getInstance();
    }

    public static String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return getContext().getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    /**
     * 获取图片；颜色资源也可以（返回纯色图）
     */
    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

    /**
     * dip 转 px
     */
    public static int dip2px(int dip) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
