/*
 * Reports whether a touch lands outside a text-entry view. The result is true only when v is an
 * EditText or ClearEditText and the event point is not strictly inside that view's window
 * rectangle; it is false for null or any other view.
 */
package com.dramelor.common.util;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dramelor.view.ClearEditText;

/**
 * 键盘工具类
 */
public class KeyBoardUtil {

    /**
     * 判断是否点击了edittext之外的其他区域
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText) || (v != null) && (v instanceof ClearEditText)) {
            int[] l = {0, 0};
            // The view's window position is compared with event.getX and getY, so the event's
            // coordinates must be window-relative, as they are in an Activity's
            // dispatchTouchEvent.
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }
}
