/*
 * Marks a field to be filled with the layout view of the given id; runtime retention lets
 * reflection read it.
 */
package com.dramelor.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标注注入View的注解
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int viewId();
}
