package com.lannevan.ui.table.cursor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * {@link RowCursor} keeps track of current {@link RowOffset}.
 * 
 */
public interface RowCursor {
    /**
     * Returns current {@link RowOffset}.
     * 
     * @return current {@link RowOffset}.
     */
    RowOffset getOffset();

    /**
     * Seeks for given {@link RowOffset}.
     * 
     * @param offset
     *            position where to seek
     * @param monitor
     *            progress monitor
     */
    void seekOffset(RowOffset offset, IProgressMonitor monitor);

    /**
     * Seeks to {@code RowOffset.of(index)}.
     * 
     * @param index
     *            position where to seek
     * @param monitor
     *            progress monitor
     * @see RowOffset#of(int)
     * @see #seekOffset(RowOffset, IProgressMonitor)
     */
    void seekIndex(int index, IProgressMonitor monitor);

    /**
     * Returns current {@link RowIndex}.
     * 
     * @return current {@link RowIndex}
     */
    RowIndex getRowIndex();

    /**
     * Sets current position.
     * 
     * @param rowIndex
     *            offset where cursor should be moved
     */
    void setRowIndex(RowIndex rowIndex);

    /**
     * Adds cursor's {@link ChangeListener}.
     * 
     * @param changeListener
     *            {@link ChangeListener} to add
     */
    void addListener(ChangeListener changeListener);

    /**
     * Removes cursor's {@link ChangeListener}.
     * 
     * @param changeListener
     *            {@link ChangeListener} to remove
     */
    void removeListener(ChangeListener changeListener);

}
