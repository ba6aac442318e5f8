/*
 * AppCompat base that adds swipe-to-go-back from the left edge on top of the same handler and
 * transition behaviour as the plain base. Every touch goes through the swipe helper before normal
 * dispatch. A completed gesture finishes the activity, and finish then applies the shared close
 * transition.
 */
package com.dramelor.base;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 * AppCompat 页面的基类
 * <ul>
 * <li>{@link #initHandler(Object)}：创建主线程 Handler，消息分发到标注了 MessageId 的方法</li>
 * <li>{@link #setAnimationEnabled(boolean)}：打开/关闭页面时是否使用切换动画</li>
 * <li>{@link #setSwipeBackEnabled(boolean)}：是否允许从屏幕左边缘向右滑动返回</li>
 * </ul>
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    /** 主线程 Handler，调用 initHandler 后可用 */
    public Handler handler;

    private boolean animationEnabled = true;
    /**
     * One helper per activity; it keeps the touch state from the down event to the up event of a
     * gesture.
     */
    private final SwipeBackHelper swipeBack = new SwipeBackHelper();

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

    /**
     * 设置是否允许滑动返回
     */
    protected void setSwipeBackEnabled(boolean enabled) {
        swipeBack.setEnabled(enabled);
    }

    /**
     * 移除 Fragment；fragment 为 null 或未添加时什么也不做
     */
    protected void removeFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        // commitAllowingStateLoss lets the removal run even after the state has been saved, but
        // the removal can then be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().remove(fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the helper reports a completed swipe, the event is consumed and never reaches the
        // view hierarchy.
        if (swipeBack.onTouch(this, ev)) {
            finish();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        BaseActivity.applyOpenTransition(this, animationEnabled);
    }

    @Override
    public void finish() {
        super.finish();
        BaseActivity.applyCloseTransition(this, animationEnabled);
    }
}
