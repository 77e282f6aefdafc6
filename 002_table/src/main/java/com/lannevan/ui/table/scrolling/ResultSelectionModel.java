/*
 * Single-selection model that remembers the result entry at the selected row, so that the same
 * entry can be selected again after the table's rows are reloaded or shifted.
 */
package com.lannevan.ui.table.scrolling;

import com.lannevan.core.api.result.ResultEntry;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

public class ResultSelectionModel extends DefaultListSelectionModel {

    private static final long serialVersionUID = 1L;

    private final ScrollingTableModel table;

    private ResultEntry selectedEntry;

    public ResultSelectionModel(ScrollingTableModel table) {
        this.table = table;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    public void selectRow(int i) {
        // Negative or too-large indexes are ignored instead of being passed on.
        if (i >= 0 && i < table.getRowCount()) {
            setSelectionInterval(i, i);
        }
    }

    @Override
    public void setSelectionInterval(int index0, int index1) {
        // The entry is stored before the superclass fires its selection events, so listeners
        // already see the new entry.
        this.selectedEntry = table.entryAt(index0);
        super.setSelectionInterval(index0, index1);
    }

    /**
     * Selects the previously selected entry again, if the table still contains it.
     */
    public void restoreSelection() {
        if (selectedEntry != null) {
            int row = table.indexOf(selectedEntry);
            // A negative row leaves the current selection unchanged.
            if (row >= 0) {
                setSelectionInterval(row, row);
            }
        }
    }
}
