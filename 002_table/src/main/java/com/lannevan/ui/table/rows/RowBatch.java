/*
 * Holds a row list together with an offset and a count, all fixed at construction and read
 * directly within the package.
 */
package com.lannevan.ui.table.rows;

import com.lannevan.ui.table.data.model.TableRow;

import java.util.List;

class RowBatch {
	final List<TableRow> rows;
	final int offset;
	final int count;

	RowBatch(final List<TableRow> rows, final int offset, final int count) {
		this.rows = rows;
		this.offset = offset;
		this.count = count;
	}
}
