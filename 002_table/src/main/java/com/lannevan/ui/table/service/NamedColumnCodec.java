/*
 * Works like ColumnCodec, except that reading takes the column name to extract from the result
 * set.
 */
package com.lannevan.ui.table.service;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

interface NamedColumnCodec<I> {

  void bind(PreparedStatement statement, int idx, I value) throws SQLException;

  I extract(ResultSet resultSet, String columnName) throws SQLException;
}
