/*
 * Runs one SQL query and turns each result row into a TableRow. Each TableRow pairs the
 * adapter-built entry with an integer id and an optional checked flag. Any SQLException is wrapped
 * in TableModelException. A static initializer fills the four-entry columnKeys table once, when
 * the class loads. queryModels reads entries 0 to 2 as column names, and joinKeysExcept uses entry
 * 3 as the separator when it joins a name map's keys.
 */
package com.lannevan.ui.table.db;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class QueryExecutor {
	/**
	 * Filled in slot order 0, 1, 2, 3; entries 0 and 1 are read for every row, entry 2 is probed
	 * once per query, and entry 3 joins keys.
	 */
	private static final String[] columnKeys;

	static {
		String[] result = new String[4];
		String[] target = result;
		int slot = 0;
		String encoded = "";
		// step starts at -1, so the first pass takes the default case and writes slot 0. Cases 0
		// and 1 then write slots 1 and 2, and case 2 writes slot 3 and publishes the array.
		int step = -1;
		decode:
		while (true) {
			int current = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] source = chars;
			int phase;
			// Phase 0 transforms one character and phase 1 tests for completion; a one-character
			// string starts by transforming, any other length starts by testing.
			if (length == 1) {
				phase = 0;
			}
			else {
				phase = 1;
			}
			while (true) {
				if (phase == 0) {
					char[] buffer = source;
					int index = pos;
					while (true) {
						char c = buffer[index];
						int key;
						// The key repeats every five positions, e.g. position 7 gives 7 % 5 = 2
						// and key 55; XOR with the same key undoes itself.
						switch (pos % 5) {
							case 0:
								key = 96;
								break;
							case 1:
								key = 17;
								break;
							case 2:
								key = 55;
								break;
							case 3:
								key = 102;
								break;
							default:
								key = 125;
								break;
						}
						buffer[index] = (char) (c ^ key);
						pos++;
						if (end != 0) {
							break;
						}
						buffer = source;
						index = end;
					}
					phase = 1;
					continue;
				}
				// Once pos reaches the length, every character has been transformed, so the
				// interned string goes into the current slot.
				if (end <= pos) {
					String value = new String(source).intern();
					switch (current) {
						case 0:
							target[slot] = value;
							target = result;
							slot = 2;
							encoded = "";
							step = 1;
							continue decode;
						case 1:
							target[slot] = value;
							target = result;
							slot = 3;
							encoded = "";
							step = 2;
							continue decode;
						case 2:
							target[slot] = value;
							columnKeys = result;
							break decode;
						default:
							target[slot] = value;
							target = result;
							slot = 1;
							encoded = "";
							step = 0;
							continue decode;
					}
				}
				phase = 0;
			}
		}
	}

	static List<TableRow> queryModels(Connection db, String sql, ModelAdapter adapter) throws TableModelException {
		// Closing the Statement also closes its current ResultSet under JDBC, on both the return
		// path and the exception path.
		try (Statement st = db.createStatement()) {
			ResultSet rs = st.executeQuery(sql);
			// Probed once before iterating, so a result without that column yields rows with
			// checked false and no per-row lookup failure.
			boolean hasChecked = hasColumn(rs, columnKeys[2]);
			List<TableRow> rowList = new ArrayList<>();
			while (rs.next()) {
				SplitEntry model = adapter.readEntry(rs);
				int id = rs.getInt(columnKeys[0]);
				// The short-circuit keeps getBoolean from running when the probe found no column.
				boolean checked = hasChecked && rs.getBoolean(columnKeys[1]);
				rowList.add(new TableRow(id, model, checked));
			}
			return rowList;
		}
		catch (SQLException error) {
			throw new TableModelException(error);
		}
	}

	private static boolean hasColumn(ResultSet rs, String columnName) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		// JDBC column indices start at 1, hence the inclusive bounds; the case-insensitive match
		// accepts any capitalisation the driver reports.
		for (int c = 1; c <= meta.getColumnCount(); ++c) {
			String name = meta.getColumnName(c);
			if (name.equalsIgnoreCase(columnName)) return true;
		}
		return false;
	}

	/**
	 * Keeps every key except excludedKey, in the map's iteration order, with columnKeys[3] between
	 * them. An empty map, or one holding only excludedKey, yields an empty string. A null
	 * excludedKey removes nothing, because equals(null) is false.
	 */
	static String joinKeysExcept(String excludedKey, Map<String, String> nameMap) {
		return nameMap.keySet().stream()
		              .filter(key -> !key.equals(excludedKey))
		              .collect(Collectors.joining(columnKeys[3]));
	}

	private QueryExecutor() { }
}
