// Stand-in for the servers' database: the seeded tables of stubs/server/data, kept in memory.
package com.dramelor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's data: every <name>.json file of the data folder is a table (a JSON array of
 * records), loaded once at start. Changes stay in memory for the life of the server.
 */
public class StubData {

	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();

	private StubData() {
	}

	static StubData load(File dir) throws IOException {
		StubData data = new StubData();
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("no data folder: " + dir.getAbsolutePath());
		}
		for (File f : files) {
			String name = f.getName();
			if (!name.endsWith(".json")) {
				continue;
			}
			String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			try {
				JSONArray array = new JSONArray(text);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (int i = 0; i < array.length(); i++) {
					rows.add(array.getJSONObject(i));
				}
				data.tables.put(name.substring(0, name.length() - 5), rows);
			} catch (JSONException e) {
				throw new IOException(f + ": " + e.getMessage(), e);
			}
		}
		return data;
	}

	/** A snapshot of the table's records (an empty list for an unknown table). */
	public synchronized List<JSONObject> all(String table) {
		return new ArrayList<JSONObject>(rows(table));
	}

	/** Records whose key, read as a string, equals value. */
	public synchronized List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (row.has(key) && row.optString(key).equals(value)) {
				list.add(row);
			}
		}
		return list;
	}

	/** The first record whose key equals value, or null. */
	public synchronized JSONObject find(String table, String key, String value) {
		List<JSONObject> list = where(table, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Adds a record; when it has no idKey, it gets the next number (1 + the largest id there). */
	public synchronized JSONObject insert(String table, String idKey, JSONObject row)
			throws JSONException {
		if (!row.has(idKey)) {
			long max = 0;
			for (JSONObject r : rows(table)) {
				max = Math.max(max, r.optLong(idKey, 0));
			}
			row.put(idKey, String.valueOf(max + 1));
		}
		rows(table).add(row);
		return row;
	}

	/** Copies the keys of changes into the record whose idKey is id; false if there is none. */
	public synchronized boolean update(String table, String idKey, String id, JSONObject changes)
			throws JSONException {
		JSONObject row = find(table, idKey, id);
		if (row == null) {
			return false;
		}
		for (Iterator<String> it = changes.keys(); it.hasNext();) {
			String k = it.next();
			row.put(k, changes.get(k));
		}
		return true;
	}

	/** Removes the records whose idKey is id; false if there were none. */
	public synchronized boolean delete(String table, String idKey, String id) {
		return rows(table).removeAll(where(table, idKey, id));
	}

	/** Page pageNo (1-based) of pageSize records; pageSize <= 0 means all. */
	public static List<JSONObject> page(List<JSONObject> list, int pageNo, int pageSize) {
		if (pageSize <= 0) {
			return list;
		}
		int from = Math.max(0, (pageNo - 1) * pageSize);
		if (from >= list.size()) {
			return new ArrayList<JSONObject>();
		}
		return new ArrayList<JSONObject>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}

	private List<JSONObject> rows(String table) {
		List<JSONObject> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(table, rows);
		}
		return rows;
	}
}
