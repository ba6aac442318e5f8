/*
 * Detects a back swipe from the left edge of the screen, using the touch events an activity
 * dispatches. A down within 24 dp of the left edge starts tracking. The matching up counts if the
 * finger moved right by more than a third of the window width, and mostly sideways.
 */
package com.dramelor.base;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * 滑动返回：手指从屏幕左边缘按下并向右滑过屏幕宽度的三分之一时返回
 */
class SwipeBackHelper {

    private static final int EDGE_DP = 24;

    private boolean enabled = true;
    private boolean tracking;
    private float downX;
    private float downY;

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        this.tracking = false;
    }

    /**
     * @return true 表示手势完成，应当关闭页面
     */
    boolean onTouch(Activity activity, MotionEvent ev) {
        if (!enabled) {
            return false;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            // Converts dp to pixels: at density 3 the edge is 72 px, so a down at x=50 starts
            // tracking and one at x=100 does not.
            tracking = downX <= EDGE_DP * density;
            return false;
        case MotionEvent.ACTION_UP:
            if (tracking) {
                tracking = false;
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                int width = activity.getWindow().getDecorView().getWidth();
                // For width 1080, dx must be above 360; dx 400 with dy 150 passes (400 > 300),
                // while dy 250 does not. A zero width, before layout, never triggers.
                return width > 0 && dx > width / 3f && dx > dy * 2;
            }
            return false;
        case MotionEvent.ACTION_CANCEL:
            tracking = false;
            return false;
        default:
            return false;
        }
    }
}
