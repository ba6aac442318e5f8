/*
 * Marks a method as the receiver of handler messages with the given what id; runtime retention
 * lets reflection find it.
 */
package com.dramelor.common.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标注消息ID处理方法的注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageId {
    int what();
}
