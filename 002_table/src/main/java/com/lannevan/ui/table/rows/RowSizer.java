package com.lannevan.ui.table.rows;

import com.lannevan.ui.table.data.model.adapter.ModelAdapter;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.Collection;

/**
 * A helper class for calculating actual and estimating total sizes of our rows.
 */
class RowSizer {
	private final ModelAdapter adapter;

	RowSizer(final ModelAdapter adapter) {
		this.adapter = adapter;
	}

	int sizeOf(final TableRow row) {
		return 6 + adapter.byteSize(row.entry());
	}

	static int estimateSize(final Collection<?> rows) {
		return rows.size() * 4;
	}
}
