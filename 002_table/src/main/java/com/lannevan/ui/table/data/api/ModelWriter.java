package com.lannevan.ui.table.data.api;

import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.List;

/**
 * Adds rows to and removes rows from a table model.
 */
public interface ModelWriter {

    void addRows(List<TableRow> rows) throws TableModelException;

    void removeRows(List<TableRow> rows) throws TableModelException;
}
