/*
 * Contract for a row source that ChunkedRowLoader reads by offset and limit, and that can be
 * filtered, given new rows, have rows removed, emptied and saved.
 */
package com.lannevan.ui.table.db;

import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableQuery;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface TableDataSource {

    /**
     * In SqlTableDataSource, size follows the index once one exists, while storedCount always
     * reads the store.
     */
    int size();

    int storedCount();
    
    int totalCount();

    boolean isModified();

    List<TableRow> getRows( int offset,
                            int limit )
            throws TableModelException;

    List<Integer> getRowIds();

    void applyFilter( TableQuery tableQuery,
                      IProgressMonitor monitor )
              throws TableModelException;

    ChangeSummary computeChanges( List<TableRow> rows ) throws TableModelException;

    void applyChanges( List<TableRow> rows,
                       TableQuery tableQuery )
              throws TableModelException;

    int deleteByFilter( TableQuery tableQuery,
                        IProgressMonitor monitor )
              throws TableModelException;

    void reset();

    void save();

}
