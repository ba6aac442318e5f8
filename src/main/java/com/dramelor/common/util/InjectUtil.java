/*
 * Assigns views to fields annotated with ViewInject, using reflection. injectView walks the
 * target's class chain and stops at the first class whose name starts with "android.". For each
 * annotated field it looks up the view by id under the target's root; a field whose view is not
 * found keeps its current value.
 */
package com.dramelor.common.util;

import android.app.Activity;
import android.view.View;

import com.dramelor.common.inject.ViewInject;

import java.lang.reflect.Field;

/**
 * 视图注入：按 {@link ViewInject} 注解为字段查找并赋值 View
 */
public class InjectUtil {

    private InjectUtil() {
    }

    /**
     * 注入目标（Activity，或视图已创建的 Fragment）中所有带注解的字段
     *
     * @param target Activity 或 android.support.v4.app.Fragment / android.app.Fragment
     */
    public static void injectView(Object target) {
        Class<?> clazz = target.getClass();
        // 子类和父类中的字段都注入，直到框架类为止
        while (clazz != null && !clazz.getName().startsWith("android.")) {
            for (Field field : clazz.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = findView(target, inject.viewId());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (Exception e) {
                    // A failed assignment, such as a field of the wrong type, is printed and the
                    // remaining fields are still injected.
                    e.printStackTrace();
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static View findView(Object target, int viewId) {
        View root = null;
        // An Activity is searched through its window. Fragments and plain View targets need a root
        // view, so a call made before a fragment's view exists finds nothing.
        if (target instanceof Activity) {
            return ((Activity) target).findViewById(viewId);
        } else if (target instanceof android.support.v4.app.Fragment) {
            root = ((android.support.v4.app.Fragment) target).getView();
        } else if (target instanceof android.app.Fragment) {
            root = ((android.app.Fragment) target).getView();
        } else if (target instanceof View) {
            root = (View) target;
        }
        return root == null ? null : root.findViewById(viewId);
    }
}
