package com.lannevan.ui.table.data.api;

import com.lannevan.ui.functor.model.SplitWriter;
import com.lannevan.ui.table.data.model.TableModelException;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Indices of the rows that match the filter, row export and save.
 */
public interface RowIndexSource {

    List<Integer> getRowIndices();

    Integer findFirstAbove(int index);

    Integer findLastBelow(int index);

    void exportRows(SplitWriter writer, IProgressMonitor monitor) throws IOException;

    IndexResult save(IProgressMonitor monitor) throws TableModelException;
}
