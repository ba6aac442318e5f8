/*
 * Shows short toasts from any thread. A call on the main looper shows the toast at once; any other
 * thread posts the same work to a shared main-looper handler. The overloads without a context use
 * the context from UIUtils.getContext.
 */
package com.dramelor.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具类；可在任意线程调用，总是在主线程显示
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void showMyToast(int strRes) {
        showMyToast(UIUtils.getContext(), strRes);
    }

    public static void showMyToast(String text) {
        showMyToast(UIUtils.getContext(), text);
    }

    public static void showMyToast(Context context, int strRes) {
        // The string resource is resolved on the calling thread, before any posting.
        showMyToast(context, context.getResources().getString(strRes));
    }

    public static void showMyToast(final Context context, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The application context is used, so the toast does not keep a reference to the
            // caller's activity.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
