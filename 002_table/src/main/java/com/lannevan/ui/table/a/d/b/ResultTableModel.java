/*
 * Adapts a DataSet to Swing's table model by handing every cell of a row the same TableRow, so
 * what each column shows is left to the renderer. Rows are fetched from the data set on demand and
 * the last one fetched is cached. Column count and names come from the label provider's
 * hidden-column list.
 */
package com.lannevan.ui.table.a.d.b;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.table.columns.ResultLabelProvider;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.editor.EntryTableModel;

import java.util.Optional;

import javax.swing.table.AbstractTableModel;

/**
 * A table model that lazily displays a functor expression results;
 */
public class ResultTableModel extends AbstractTableModel implements EntryTableModel {

        private static final long serialVersionUID = 1L;
        private final DataSet source;
        private final ResultLabelProvider columns;
        /**
         * A value of -1 means nothing is cached, because valid row indexes start at 0 and
         * getValueAt returns null for negative rows before it reaches the cache check.
         */
        private int cachedRow = -1;
        private TableRow cachedItem;

        public ResultTableModel( final DataSet source, final ResultLabelProvider columns ) {
                this.source = source;
                this.columns = columns;
        }

        @Override
        public ResultEntry entryAt( final int row ) {
                final TableRow r = source.getRow( row );
                return r == null ? null : r.getEntry();
        }

        @Override
        public int indexOf( final ResultEntry r ) {
                final Optional<TableRow> item = source.findRow( r );
                // Adds the data set's offset to the row's local index; for example, local index 4
                // with offset 100 gives 104. An entry with no matching row gives -1.
                return item.isPresent() ? source.indexOf( item.get() ) + source.getOffset() : -1;
        }

        @Override
        public int getRowCount() {
                // Resetting the cache here makes the next getValueAt fetch again from the data set
                // instead of returning a TableRow that was read before the data changed.
                this.cachedRow = -1;
                return source.size();
        }

        @Override
        public int getColumnCount() {
                return columns.getHiddenColumns().size();
        }

        @Override
        public String getColumnName( final int column ) {
                return columns.getHiddenColumns().get( column ).getHeader();
        }

        @Override
        public TableRow getValueAt( final int rowIndex, final int columnIndex ) {
                if ( rowIndex < 0 ) {
                        return null;
                }
                // Painting a row asks for each column in turn. For row 3 across five columns, only
                // the first call reaches source.getRow, and the other four reuse cachedItem.
                if ( cachedRow != rowIndex ) {
                        cachedRow = rowIndex;
                        cachedItem = source.getRow( rowIndex );
                }
                return cachedItem;
        }

        @Override
        public Class<TableRow> getColumnClass( final int columnIndex ) {
                return TableRow.class;
        }

        @Override
        public boolean isCellEditable( final int rowIndex, final int columnIndex ) {
                // Only the third column (index 2) is editable, so that is the only column where
                // the editor registered for TableRow can open.
                return columnIndex == 2;
        }

}
