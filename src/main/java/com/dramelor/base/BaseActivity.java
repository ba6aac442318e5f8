/*
 * Base for plain (non-AppCompat) screens: it holds an optional main-thread handler that sends
 * messages to annotated methods, and it applies a shared open or close transition after each
 * startActivity and finish. The two static transition helpers are also called by the AppCompat
 * base, so both kinds of screen animate the same way and obey the same on/off flag.
 */
package com.dramelor.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

/**
 * 普通 Activity 的基类（启动页、引导页），功能同 {@link BaseAppCompatActivity}
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    /** 主线程 Handler，调用 initHandler 后可用 */
    public Handler handler;

    /**
     * Read on every startActivity and finish, so a change affects only transitions started after
     * it.
     */
    private boolean animationEnabled = true;

    /**
     * 创建 handler，消息交给 target 中标注了 @MessageId 的方法处理
     */
    protected void initHandler(Object target) {
        handler = new MessageHandler(target);
    }

    /**
     * 设置打开、关闭页面时是否使用切换动画
     */
    protected void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // overridePendingTransition has to come right after the start call to change the
        // transition just queued.
        applyOpenTransition(this, animationEnabled);
    }

    @Override
    public void finish() {
        super.finish();
        applyCloseTransition(this, animationEnabled);
    }

    /**
     * 打开页面：淡入淡出，关闭动画时无切换效果
     */
    static void applyOpenTransition(Activity activity, boolean enabled) {
        if (enabled) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            // Passing 0 for both resources turns the animation off rather than falling back to the
            // system default.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 关闭页面：向右滑出，关闭动画时无切换效果
     */
    static void applyCloseTransition(Activity activity, boolean enabled) {
        if (enabled) {
            activity.overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        } else {
            activity.overridePendingTransition(0, 0);
        }
    }
}
