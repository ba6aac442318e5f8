// Stand-in for the xUtils 2 query builder (com.lidroid.xutils.db.sqlite.Selector), written from this
// app's callers.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** 查询条件; 没有时为 null. */
	public WhereBuilder getWhere() {
		return where;
	}
}
