// Stand-in for the xUtils 2 where-clause builder (com.lidroid.xutils.db.sqlite.WhereBuilder), written
// from this app's callers. The value is kept apart and bound as an SQL parameter.
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class WhereBuilder {

	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>",
			"<", "<=", ">", ">=", "LIKE");

	private final String clause;
	private final String arg;

	private WhereBuilder(String columnName, String op, Object value) {
		String upper = op == null ? "" : op.trim().toUpperCase();
		if (columnName == null || !COLUMN.matcher(columnName).matches()
				|| !OPERATORS.contains(upper)) {
			throw new IllegalArgumentException("bad condition: " + columnName + " " + op);
		}
		if (value == null) {
			// 与 null 比较: = 为 IS NULL, != / <> 为 IS NOT NULL
			if ("=".equals(upper)) {
				clause = "\"" + columnName + "\" IS NULL";
			} else if ("!=".equals(upper) || "<>".equals(upper)) {
				clause = "\"" + columnName + "\" IS NOT NULL";
			} else {
				throw new IllegalArgumentException("null value for " + op);
			}
			arg = null;
		} else {
			clause = "\"" + columnName + "\" " + upper + " ?";
			arg = toArg(value);
		}
	}

	/** 条件 columnName op value, 如 b("url", "=", url). */
	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName, op, value);
	}

	public String getClause() {
		return clause;
	}

	/** 绑定参数; 无参数时为空数组. */
	public String[] getArgs() {
		return arg == null ? new String[0] : new String[] { arg };
	}

	/** 与 DbUtils 存值时的转换一致: Date 为毫秒数, boolean 为 1/0. */
	static String toArg(Object value) {
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? "1" : "0";
		}
		return value.toString();
	}
}
