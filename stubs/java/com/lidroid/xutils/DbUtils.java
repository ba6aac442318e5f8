// Stand-in for the xUtils 2 object database (com.lidroid.xutils.DbUtils), written from this app's
// callers. It keeps entity objects in Android's SQLite: one table per entity class, one column per
// field (found by reflection), the @Id int field as an autoincrement key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	/** 同一数据库文件只打开一次. */
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;

	/** 本次打开后已确认建表的实体类. */
	private final Set<Class<?>> checkedTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** 打开(必要时创建) dbDir/dbName. */
	public static synchronized DbUtils create(Context context, String dbDir,
			String dbName) {
		File dir = new File(dbDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String path = new File(dir, dbName).getAbsolutePath();
		DbUtils db = INSTANCES.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(path, null));
			INSTANCES.put(path, db);
		}
		return db;
	}

	/** 第一条符合条件的记录; 没有时为 null. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		Cursor cursor = null;
		try {
			// Here the table is created before the query, so looking up an entity type with no
			// table leaves an empty table behind; xUtils instead returns null at once when the
			// table does not exist, and its delete likewise returns without touching the file.
			createTableIfNotExist(type);
			String sql = "SELECT * FROM \"" + tableName(type) + "\"";
			String[] args = null;
			WhereBuilder where = selector.getWhere();
			if (where != null) {
				sql += " WHERE " + where.getClause();
				args = where.getArgs();
			}
			cursor = database.rawQuery(sql + " LIMIT 1", args);
			if (!cursor.moveToFirst()) {
				return null;
			}
			return (T) toEntity(type, cursor);
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 删除符合条件的记录; whereBuilder 为 null 时删除全部. */
	public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder)
			throws DbException {
		try {
			createTableIfNotExist(entityType);
			if (whereBuilder == null) {
				database.delete(tableName(entityType), null, null);
			} else {
				database.delete(tableName(entityType), whereBuilder.getClause(),
						whereBuilder.getArgs());
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** 插入一条记录, 并把新的自增 id 写回实体的 @Id 字段. */
	public synchronized boolean saveBindingId(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		try {
			createTableIfNotExist(type);
			ContentValues values = new ContentValues();
			Field idField = null;
			for (Field f : columns(type)) {
				// Here only a field marked @Id becomes the key. xUtils also takes a field named id
				// or _id as the key when no field has the annotation. In this stub such a field is
				// stored as a plain column, and saveBindingId writes no new id back into it.
				if (f.isAnnotationPresent(Id.class)) {
					idField = f;
				} else {
					putValue(values, f.getName(), f.get(entity));
				}
			}
			long rowId = database.insertOrThrow(tableName(type), null, values);
			if (idField != null) {
				if (idField.getType() == long.class || idField.getType() == Long.class) {
					idField.set(entity, rowId);
				} else {
					idField.set(entity, (int) rowId);
				}
			}
			return rowId != -1;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void createTableIfNotExist(Class<?> type) {
		if (checkedTables.contains(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
				.append(tableName(type)).append("\" (");
		boolean first = true;
		for (Field f : columns(type)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append('"').append(f.getName()).append("\" ");
			if (f.isAnnotationPresent(Id.class)) {
				sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				sql.append(sqlType(f.getType()));
			}
		}
		sql.append(')');
		database.execSQL(sql.toString());
		checkedTables.add(type);
	}

	/** 表名: 类的全名, '.' 换成 '_'. */
	private static String tableName(Class<?> type) {
		// xUtils replaces only '.' when it builds a default table name. This stub also replaces
		// '$', so a nested entity class gets a different table name here than under xUtils.
		return type.getName().replace('.', '_').replace('$', '_');
	}

	/** 实体类(含父类)中可存的字段: 非 static/transient, 且类型受支持. */
	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod)
						|| f.isSynthetic() || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static String sqlType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		if (t == String.class) {
			return "TEXT";
		}
		if (t == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	private static void putValue(ContentValues values, String key, Object v) {
		if (v == null) {
			values.putNull(key);
		} else if (v instanceof Date) {
			values.put(key, ((Date) v).getTime());
		} else if (v instanceof Boolean) {
			values.put(key, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Integer) {
			values.put(key, (Integer) v);
		} else if (v instanceof Long) {
			values.put(key, (Long) v);
		} else if (v instanceof Float) {
			values.put(key, (Float) v);
		} else if (v instanceof Double) {
			values.put(key, (Double) v);
		} else if (v instanceof byte[]) {
			values.put(key, (byte[]) v);
		} else {
			values.put(key, v.toString());
		}
	}

	private static Object toEntity(Class<?> type, Cursor cursor) throws Exception {
		Constructor<?> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);
		Object entity = ctor.newInstance();
		for (Field f : columns(type)) {
			int i = cursor.getColumnIndex(f.getName());
			if (i < 0 || cursor.isNull(i)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == int.class || t == Integer.class) {
				f.set(entity, cursor.getInt(i));
			} else if (t == long.class || t == Long.class) {
				f.set(entity, cursor.getLong(i));
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(entity, cursor.getInt(i) != 0);
			} else if (t == Date.class) {
				f.set(entity, new Date(cursor.getLong(i)));
			} else if (t == float.class || t == Float.class) {
				f.set(entity, cursor.getFloat(i));
			} else if (t == double.class || t == Double.class) {
				f.set(entity, cursor.getDouble(i));
			} else if (t == String.class) {
				f.set(entity, cursor.getString(i));
			} else if (t == byte[].class) {
				f.set(entity, cursor.getBlob(i));
			}
		}
		return entity;
	}
}
