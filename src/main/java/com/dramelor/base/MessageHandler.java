/*
 * Main-looper handler that turns msg.what into a reflective call on a weakly held target.
 * handleMessage searches the target's class, then its superclasses, for a declared method whose
 * MessageId matches, and calls it either with no arguments or with the Message. Unmatched messages
 * fall through to the default Handler behaviour. Messages that arrive after the target has been
 * collected are dropped.
 */
package com.dramelor.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dramelor.common.inject.MessageId;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * 主线程上的 Handler：把消息分发给目标对象中标注了 {@link MessageId}(what = msg.what)
 * 的方法（可以是 private 方法，参数为 {@link Message}）。消息可以从任意线程发送。
 */
class MessageHandler extends Handler {

    /**
     * A weak reference, so a pending message does not keep a finished activity or fragment alive.
     */
    private WeakReference<Object> target;

    MessageHandler(Object target) {
        super(Looper.getMainLooper());
        setTarget(target);
    }

    void setTarget(Object target) {
        this.target = new WeakReference<Object>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        Object obj = target.get();
        if (obj == null) {
            return;
        }
        // The lookup runs again for every message; nothing is cached.
        Method method = findMethod(obj.getClass(), msg.what);
        if (method == null) {
            super.handleMessage(msg);
            return;
        }
        try {
            method.setAccessible(true);
            // Any method that takes parameters gets the Message as its only argument; other
            // parameter types make invoke throw.
            if (method.getParameterTypes().length == 0) {
                method.invoke(obj);
            } else {
                method.invoke(obj, msg);
            }
        } catch (Exception e) {
            // Rethrowing on the main thread makes an error in a handler method crash the app
            // instead of being swallowed.
            throw new RuntimeException("MessageId(" + msg.what + ") handler failed: " + method, e);
        }
    }

    /**
     * 在目标类及其父类中查找处理该消息的方法
     */
    private static Method findMethod(Class<?> clazz, int what) {
        // Subclasses are searched first, so a subclass can shadow a parent's handler for the same
        // what; if one class declares two matches, which one wins depends on getDeclaredMethods
        // order, which Java does not specify.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                MessageId id = m.getAnnotation(MessageId.class);
                if (id != null && id.what() == what) {
                    return m;
                }
            }
        }
        return null;
    }
}
