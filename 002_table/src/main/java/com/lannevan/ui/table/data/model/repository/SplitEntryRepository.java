package com.lannevan.ui.table.data.model.repository;

import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.data.model.TableRow;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Saves the entries of table rows into a database table and reads them back.
 */
public interface SplitEntryRepository {

    void saveAll(Connection connection, String tableName, List<TableRow> rows) throws SQLException;

    SplitEntry readEntry(ResultSet resultSet) throws SQLException;
}
