package com.lannevan.ui.table.data.rows;

import com.lannevan.ui.table.data.model.adapter.ModelAdapter;
import com.lannevan.ui.table.rows.DefaultTableRows;

/**
 * Creates the in-memory row store of a model.
 */
public final class SchemaFactory {

    private SchemaFactory() {
    }

    public static RowStore createSchema(final ModelAdapter adapter) {
        return new DefaultTableRows(adapter);
    }
}
