/*
 * JResultTable over a ScrollingTableModel that renders only the model's loaded rows, keeps a
 * running average row height and drives the scroll pane's vertical bar directly. Cell values are
 * withheld until the first paint, and that paint then renders the loaded rows and selects and
 * scrolls to the optional entry. Each model change resets heights, renders the loaded rows again
 * and restores the previous selection. getValueAt records the last row it was asked for, and
 * getRowCount uses that row to move the scroll bar when the count changes.
 */
package com.lannevan.ui.table.scrollview;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.table.contextmenu.AbstractTableViewer;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.editor.JResultTable;
import com.lannevan.ui.table.editor.ResultCellRenderer;
import com.lannevan.ui.table.editor.ResultTableCellEditor;
import com.lannevan.ui.table.scrolling.ResultSelectionModel;
import com.lannevan.ui.table.scrolling.ScrollingTableModel;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BoundedRangeModel;
import javax.swing.event.TableModelEvent;

/**
 * A JTable that understands how to work with ScrollingTableModel.
 */
public class ScrollingResultTable extends JResultTable {

    private static final long serialVersionUID = 1L;

    private final BoundedRangeModel scrollBar;

    private final ResultSelectionModel selection;

    private final Optional<ResultEntry> entry;

    private final ResultCellRenderer renderer;

    /**
     * Stays false until the first paint, so getValueAt returns null before then and scrollToEntry
     * runs only once.
     */
    private boolean painted;

    /**
     * Row count from the previous getRowCount call, used to detect that the count has changed.
     */
    private int rowCountCache;

    /**
     * Last row passed to getValueAt; the value -1 turns off scroll-bar syncing until a value has
     * been requested.
     */
    private int pendingRow = -1;

    /**
     * The total number of samples used to compute the running average.
     */
    private long heightSampleCount;

    /**
     * Running average of the recorded row heights; negative until the first height is recorded.
     */
    private double averageRowHeight = -1;

    private static final String[] messages = {"", "", "", "", ""};

    ScrollingResultTable(BoundedRangeModel scrollBar, ScrollingTableModel model,
            Optional<ResultEntry> entry) {
        // The selection model wraps the same model, so a selected entry can be found again after
        // reloads.
        this(scrollBar, model, new ResultSelectionModel(model), entry, new ResultCellRenderer(true),
             new ResultTableEditor());
    }

    ScrollingResultTable(BoundedRangeModel scrollBar, ScrollingTableModel model,
            ResultSelectionModel selection, Optional<ResultEntry> entry,
            ResultCellRenderer renderer, ResultTableCellEditor resultTableEditor) {
        super(model, Optional.empty(), Optional.of(selection));
        if (FileScrollerComposite.debugEnabled) {
            // Each table built while the debug flag is set raises the shared counter that
            // ResultDetailsDialog checks.
            AbstractTableViewer.sharedCounter++;
        }

        this.scrollBar = scrollBar;
        this.selection = selection;
        this.entry = entry;
        this.renderer = renderer;

        model.initialize();

        super.setDefaultRenderer(TableRow.class, renderer);
        super.setDefaultEditor(TableRow.class, resultTableEditor);
    }

    @Override
    public ScrollingTableModel getModel() {
        return (ScrollingTableModel) super.getModel();
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.swing.JTable#setRowHeight(int, int)
     */
    @Override
    public void setRowHeight(int row, int rowHeight) {
        // The height is recorded before it is applied, so getRowHeight already returns the updated
        // average.
        recordRowHeight(rowHeight);
        super.setRowHeight(row, rowHeight);
    }

    private void recordRowHeight(int rowHeight) {
        // The first sample sets the average to that height with a count of 1. In debug mode the
        // code falls through and counts the same height again.
        if (averageRowHeight < 0) {
            averageRowHeight = rowHeight;
            heightSampleCount++;

            if (!FileScrollerComposite.debugEnabled) {
                return;
            }
        }

        // The numerator uses the old count and the divisor the incremented one: with an average of
        // 18 over 2 samples and a new height of 24, (36 + 24) / 3 = 20.
        averageRowHeight =
                (averageRowHeight * heightSampleCount + rowHeight) / ++heightSampleCount;
    }

    protected void resetRowHeight() {
        // Runs only once a height has been recorded. The finally block lifts resize suppression
        // even if setting the height throws.
        if (averageRowHeight > 0) {
            try {
                setResizeSuppressed(true);
                setRowHeight(18);
            } finally {
                setResizeSuppressed(false);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.swing.JTable#getRowHeight()
     */
    @Override
    public int getRowHeight() {
        // Rounding up, an average of 18.2 reports 19.
        return averageRowHeight < 0 ? super.getRowHeight()
                // Round the average up
                : (int) Math.ceil(averageRowHeight);
    }

    /**
     * The returned components are not used; the calls are made only for what the renderer does
     * while preparing each cell.
     */
    private void renderRow(int rowNum) {
        if (renderer == null) {
            return;
        }

        // The column 1 value is passed for all three columns.
        Object rowPath = getModel().getValueAt(rowNum, 1);

        for (int j = 0; j < 3; j++) {
            renderer.getTableCellRendererComponent(this, rowPath, false, false, rowNum, j);
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.swing.JTable#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);

        if (!painted) {
            painted = true;
            scrollToEntry();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.swing.JTable#tableChanged(javax.swing.event.TableModelEvent)
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // The superclass update can clear the selection, so it is restored last, after heights are
        // reset and the loaded rows are rendered again.
        resetRowHeight();

        refreshRows();

        super.tableChanged(e);

        // Reselect any previously selected elements
        if (selection != null) {
            selection.restoreSelection();
        }
    }

    private void scrollToEntry() {
        refreshRows();

        ScrollingTableModel model = getModel();

        // The holder stays at 0 when there is no entry, so row 0 is then selected, as long as the
        // table has rows.
        AtomicInteger index = new AtomicInteger();
        entry.ifPresent(r -> index.set(model.indexOf(r)));

        if (index.get() >= 0) {
            selection.selectRow(index.get());
            scrollRowToVisible(index.get());
        }
    }

    private void refreshRows() {
        boolean debug = FileScrollerComposite.debugEnabled;
        System.err.println(messages[2]);

        try {
            setResizeSuppressed(true);

            ScrollingTableModel model = getModel();
            // With no loaded rows nothing is rendered, but the finally block still resizes and
            // repaints.
            if (model.getLoadedRowCount() > 0) {
                int i = model.getFirstLoadedRow();
                // In debug mode the first loaded row is rendered before the bound is checked
                if (debug) {
                    renderRow(i);
                    i++;
                }
                for (; i <= model.getLastLoadedRow(); i++) {
                    renderRow(i);
                }
            }
        } finally {
            // The finally block ensures suppression is lifted and a resize and repaint happen even
            // if rendering throws.
            setResizeSuppressed(false);
            resizeAndRepaint();
        }
    }

    /**
     * @return the row count
     */
    public int getRowCount() {
        // Every call refreshes the cache. The scroll bar is synced only when a row has been
        // requested, the previous count was non-zero and the count has changed.
        long old = rowCountCache;
        this.rowCountCache = super.getRowCount();

        if (pendingRow != -1 && old != 0 && rowCountCache != old) {
            syncScrollBar();
        }

        return rowCountCache;
    }

    private void syncScrollBar() {
        // The maximum becomes the bottom edge of the last row and the value the top of the last
        // requested row; for example, 250 rows of 20 pixels with a pending row of 40 give a
        // maximum of 5000 and a value of 800.
        final Rectangle lastCell = getCellRect(rowCountCache - 1, 0, false);
        final int newMax = lastCell.y + lastCell.height;

        System.out.println(new StringBuilder(messages[0]).append(newMax).toString());
        scrollBar.setMaximum(newMax);

        final Rectangle pendingCell = getCellRect(pendingRow, 0, false);

        System.out.println(new StringBuilder(messages[1]).append(pendingCell.y).toString());
        scrollBar.setValue(pendingCell.y);
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.swing.JTable#getCellRect(int, int, boolean)
     */
    @Override
    public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
        final Rectangle cellRect = super.getCellRect(row, column, includeSpacing);

        // Only column-0 lookups are written to standard error.
        if (column == 0) {
            System.err.println(new StringBuilder(messages[3]).append(row).append(messages[4]).append(cellRect.y).toString());
        }

        return cellRect;
    }

    /**
     * {@inheritDoc}
     *
     * @see javax.swing.JTable#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int row, int column) {
        // Every request records its row, even before the first paint, when null is returned.
        pendingRow = row;

        // Values are only returned once the table has been painted
        return painted ? super.getValueAt(row, column) : null;
    }

}
