// Stand-in for the xUtils 2 primary-key annotation (com.lidroid.xutils.db.annotation.Id), written from
// this app's callers: marks the int field that DbUtils keeps as an autoincrement key.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
