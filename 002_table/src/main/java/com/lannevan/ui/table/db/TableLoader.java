/*
 * Loads table rows in two stages. buildIndex runs the factory's SQL and hands the result to an
 * OffsetIndex. loadRange then queries only the rows between two positions that the index
 * describes. Range SQL is built from the four sqlParts fragments, the adapter's non-key column
 * names, the table name and the index's range text. Each range result is marked in the index and
 * sorted by it before it is returned. indexSize, getOffsets, loadRange and updateIndex all share
 * the one OffsetIndex that buildIndex loads.
 */
package com.lannevan.ui.table.db;

import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

class TableLoader {
	private final ModelAdapter modelAdapter;
	private final Connection connection;
	private final TableSqlFactory sqlFactory;
	private final String tableName;
	private final OffsetIndex offsetIndex;
	/**
	 * Computed once in the constructor as all name-map keys except the adapter's key name; it is
	 * inserted unchanged into every range query.
	 */
	private final String excludedKeys;
	/**
	 * Four SQL fragments, appended in the order 0, 3, 1, 2 by buildRangeSql.
	 */
	private static final String[] sqlParts;

	static {
		String[] result = new String[4];
		String[] target = result;
		int slot = 0;
		String encoded = "";
		// Same slot walk as in QueryExecutor: the default case writes slot 0, cases 0, 1 and 2
		// write slots 1, 2 and 3, and case 2 publishes sqlParts.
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
						// Position modulo 5 selects one of five key values, a set distinct from
						// QueryExecutor's.
						switch (pos % 5) {
							case 0:
								key = 38;
								break;
							case 1:
								key = 113;
								break;
							case 2:
								key = 82;
								break;
							case 3:
								key = 3;
								break;
							default:
								key = 55;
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
							sqlParts = result;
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

	TableLoader(ModelAdapter modelAdapter, Connection connection, String tableName, TableSqlFactory factory) {
		this.modelAdapter = modelAdapter;
		this.connection = connection;
		sqlFactory = factory;
		this.tableName = tableName;
		// The factory's filtered flag is handed to the index once and stays fixed for this
		// loader's lifetime.
		offsetIndex = new OffsetIndex(factory.isFiltered());
		// Calling into QueryExecutor first triggers its static initializer, so columnKeys is
		// filled before joinKeysExcept reads the separator.
		excludedKeys = QueryExecutor.joinKeysExcept(modelAdapter.getKeyName(), modelAdapter.getNameMap());
	}

	void buildIndex(IProgressMonitor monitor) throws TableModelException {
		try (Statement st = connection.createStatement()) {
			String indexSql = sqlFactory.buildSql(tableName);
			ResultSet rs = st.executeQuery(indexSql);
			offsetIndex.load(rs, monitor);
			// Releases the result set before the try-with-resources closes the statement.
			rs.close();
		}
		catch (SQLException error) {
			throw new TableModelException(error);
		}
		finally {
			// In finally, so the monitor advances one unit whether the index query succeeds or
			// throws.
			monitor.worked(1);
		}
	}

	int indexSize() {
		return offsetIndex.size();
	}

	/**
	 * The query fetches the rows the index maps to firstRow through lastRow. The index then
	 * records their keys and sorts the list for that range, so the returned order follows the
	 * index.
	 */
	List<TableRow> loadRange(final int firstRow, final int lastRow) throws TableModelException {
		String sql = buildRangeSql(firstRow, lastRow);
		List<TableRow> list = QueryExecutor.queryModels(connection, sql, modelAdapter);
		offsetIndex.markKeys(list);
		offsetIndex.sortByRange(list, firstRow, lastRow);
		return list;
	}

	/**
	 * Pieces join as sqlParts[0], excluded keys, sqlParts[3], table name, sqlParts[1], range text,
	 * sqlParts[2]; only the range text varies between calls.
	 */
	private String buildRangeSql(final int firstRow, final int lastRow) {
		return new StringBuilder(sqlParts[0])
				.append(excludedKeys)
				.append(sqlParts[3])
				.append(tableName)
				.append(sqlParts[1])
				.append(offsetIndex.describeRange(firstRow, lastRow))
				.append(sqlParts[2])
				.toString();
	}

	List<Integer> getOffsets() {
		return offsetIndex.getOffsets();
	}

	/**
	 * Passes the given rows to the index's remove, so later size and offset queries reflect the
	 * change.
	 */
	void updateIndex(List<TableRow> list) {
		offsetIndex.remove(list);
	}
}
