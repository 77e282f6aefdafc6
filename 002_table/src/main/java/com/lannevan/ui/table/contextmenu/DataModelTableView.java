/*
 * Builds a virtual SWT table whose items show the rows of the data set's current window, and keeps
 * it in step with the model. attach creates the columns, wires the SWT listeners and registers a
 * row listener; each model event triggers the refresher, which posts reload to the display thread.
 * reload resets the item count to the window size and clears all items, so SWT asks fillItem for
 * each item again as it is shown. Table indices are relative to the window, and the data set's
 * offset turns them into absolute indices. Most methods use the table directly, so attach must run
 * before them.
 */
package com.lannevan.ui.table.contextmenu;

import com.lannevan.ui.functor.view.result.container.FilterEventType;
import com.lannevan.ui.table.actions.ProfileLoadTask;
import com.lannevan.ui.table.columns.ColumnWidths;
import com.lannevan.ui.table.data.model.ChartUpdateListener;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The default viewer: a virtual SWT table over the rows of the data set's window, one column per
 * {@link ColumnWidths#COLUMNS} entry, with the context menu of {@link TableContextMenu}.
 */
public class DataModelTableView extends TableContextMenu {

    private static final Logger LOG = Logger.getLogger(DataModelTableView.class);

    /**
     * Null until attach runs; reset disposes it.
     */
    private Table table;

    /**
     * Absolute index of the selected row (window offset plus table index), or -1 when none; reload
     * leaves it as it is.
     */
    private int selectedIndex = -1;

    /**
     * Direction of the current sort; sortBy flips it only when the same header is clicked again.
     */
    private boolean ascending = true;

    /**
     * Each model event calls trigger; the runnable posts reload through runAsync, so the table is
     * refreshed on the display thread and skipped once disposed.
     */
    private final ThrottledRunner refresher = new ThrottledRunner(100L, 1000L, () -> runAsync(this::reload));

    /**
     * Runs setBusy for setBusyWith; it is shut down when the table is disposed.
     */
    private final DelayedRunner busyRunner = new DelayedRunner(this::setBusy);

    public Table getTable() {
        return table;
    }

    @Override
    public void attach(final Composite parent) {
        // SWT.VIRTUAL makes the table ask for item content through SWT.SetData only when an item
        // is needed, which fillItem answers.
        table = new Table(parent, SWT.VIRTUAL | SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        setControl(table);
        for (final ColumnDescriptor descriptor : ColumnWidths.COLUMNS) {
            final TableColumn column = new TableColumn(table, descriptor.getAlignment());
            column.setText(descriptor.getName());
            column.setWidth(descriptor.getWidth());
            // A descriptor width of 0 gives a hidden column that cannot be resized, because
            // showColumn treats width > 0 as visible.
            column.setResizable(descriptor.getWidth() > 0);
            column.addListener(SWT.Selection, event -> sortBy(column));
        }
        // Needs the columns created above to exist.
        ColumnWidths.restoreColumnWidths(table);
        table.addListener(SWT.SetData, this::fillItem);
        table.addListener(SWT.Selection, event -> onSelection());
        table.addListener(SWT.DefaultSelection, event -> fireDefaultSelection());
        // Stops both runners so neither acts on a disposed table.
        table.addListener(SWT.Dispose, event -> {
            refresher.stop();
            busyRunner.shutdown();
        });
        table.addMenuDetectListener(new HeaderMenuDetector(this));
        // If building the context menu fails, the error is logged, not thrown, so the table still
        // opens.
        try {
            buildMenu();
        } catch (final AssertionFailedException e) {
            // the menu's group names are hidden (emptied) strings, which JFace refuses
            LOG.error("The table has no context menu: its group names are empty", e);
        }
        // All three model events go through the refresher, not through a direct reload for each
        // event.
        setRowFilter(new ChartUpdateListener() {
            @Override
            public void onRowsAdded(final List<TableRow> rows) {
                refresher.trigger();
            }

            @Override
            public void onRowsRemoved(final List<TableRow> rows) {
                refresher.trigger();
            }

            @Override
            public void onModelRefresh() {
                refresher.trigger();
            }
        });
        // Fills the table from the window the data set already holds.
        reload();
    }

    private void runAsync(final Runnable runnable) {
        // asyncExec moves the work to the display thread; the check drops it if the table was
        // disposed before it ran.
        Display.getDefault().asyncExec(() -> {
            if (table != null && !table.isDisposed()) {
                runnable.run();
            }
        });
    }

    /** Shows the entry of the row an item stands for: one text and image per column, the row color. */
    private void fillItem(final Event event) {
        final TableItem item = (TableItem) event.item;
        // The item index is an index in the window, so peekRow reads it without loading; a null
        // row leaves the item blank.
        final TableRow row = getDataSet().peekRow(table.indexOf(item));
        if (row == null) {
            return;
        }
        item.setData(row);
        // Text and image come per column from the selection helper; hidden columns of width 0 are
        // filled too.
        for (int column = 0; column < table.getColumnCount(); column++) {
            item.setText(column, getSelectionHelper().getColumnText(row.getEntry(), column));
            item.setImage(column, getSelectionHelper().getColumnImage(row.getEntry(), column));
        }
        item.setBackground(getSelectionHelper().getRowColor(row, false));
    }

    private void onSelection() {
        final TableRow row = getSelectedRow();
        if (row != null) {
            // For example, window offset 1000 and table selection 3 give selectedIndex 1003.
            selectedIndex = getDataSet().getOffset() + table.getSelectionIndex();
            getDataSource().setSelectedEntry(row.getEntry());
        }
        fireSelection();
    }

    /** A click on a header sorts by its column, the other way round on the next click. */
    private void sortBy(final TableColumn column) {
        final boolean same = table.getSortColumn() == column;
        // First click on a new column: same is false, so ascending is true; a second click gives
        // false, a third true again.
        ascending = !same || !ascending;
        table.setSortColumn(column);
        table.setSortDirection(ascending ? SWT.UP : SWT.DOWN);
        // The header text serves as the column name for sorting.
        setFilter(column.getText(), ascending);
    }

    @Override
    public void reload() {
        if (table == null || table.isDisposed() || getDataSet() == null) {
            return;
        }
        // Item count equals the rows held in the window; clearAll drops the cached content, so
        // each item is refilled from the current window.
        table.setItemCount(getDataSet().getViewportSize());
        table.clearAll();
        fireEvent();
    }

    @Override
    public void reset() {
        // The table is disposed after super.reset; later posts through runAsync then do nothing.
        super.reset();
        if (table != null && !table.isDisposed()) {
            table.dispose();
        }
    }

    @Override
    public void onFilterEvent(final FilterEventType type) {
        // Both a changed filter and a changed filter mode only need the window shown again.
        reload();
    }

    /** Sorts the rows by the named column, in the job queue, unless the column cannot be sorted. */
    @Override
    public void setFilter(final String column, final boolean ascending) {
        // A null or unsortable column returns before any listener is activated or any task
        // submitted.
        if (column == null || !getDataSet().getModelAdapter().isSortable(column)) {
            return;
        }
        activateListeners();
        // The task runs on the job queue, so deactivateListeners follows the load and the reload
        // is posted back to the display thread.
        getJobQueue().submit(new ProfileLoadTask(getViewerComponent(), column, ascending) {
            @Override
            public void run(final IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException {
                super.run(monitor);
                deactivateListeners();
                runAsync(DataModelTableView.this::reload);
            }
        });
    }

    @Override
    public int getFirstRow() {
        return table.getTopIndex();
    }

    /** The number of rows the table shows at once. */
    @Override
    public int getLastRow() {
        // For example, a client height of 400 and an item height of 20 give 20; Math.max keeps an
        // item height of 0 from dividing by zero.
        return table.getClientArea().height / Math.max(1, table.getItemHeight());
    }

    /** The number of rows in the window. */
    @Override
    public int getSelectedCount() {
        return table.getItemCount();
    }

    @Override
    public void selectRow(final int index) {
        table.setSelection(index);
        fireDefaultSelection();
    }

    @Override
    public void scrollToRow(final int row) {
        table.setTopIndex(Math.max(0, row));
    }

    @Override
    public TableRow getSelectedRow() {
        final int index = table.getSelectionIndex();
        // The selection index is an index in the window, read without loading.
        return index < 0 ? null : getDataSet().peekRow(index);
    }

    @Override
    public TableRow[] getRows() {
        // Selected indices with no row in the window are dropped.
        return Arrays.stream(table.getSelectionIndices()).mapToObj(getDataSet()::peekRow).filter(Objects::nonNull)
            .toArray(TableRow[]::new);
    }

    /** Shows the given row of the window. */
    @Override
    public void addRow(final TableRow row) {
        final int index = getDataSet().indexOf(row);
        // A row outside the window (index -1) or past the item count is not scrolled to.
        if (index >= 0 && index < table.getItemCount()) {
            table.showItem(table.getItem(index));
        }
    }

    @Override
    public void addWidgetSelectionListener(final SelectionListener listener) {
        // The listener is kept both by the table and by the superclass.
        table.addSelectionListener(listener);
        super.addWidgetSelectionListener(listener);
    }

    @Override
    public void removeWidgetSelectionListener(final SelectionListener listener) {
        // The superclass always forgets the listener, even if the table is already disposed.
        if (!table.isDisposed()) {
            table.removeSelectionListener(listener);
        }
        super.removeWidgetSelectionListener(listener);
    }

    /** The listener hears the vertical scroll bar. */
    @Override
    public void addSelectionListener2(final SelectionListener listener) {
        table.getVerticalBar().addSelectionListener(listener);
        super.addSelectionListener2(listener);
    }

    @Override
    public void removeSelectionListener2(final SelectionListener listener) {
        if (!table.isDisposed()) {
            table.getVerticalBar().removeSelectionListener(listener);
        }
        super.removeSelectionListener2(listener);
    }

    @Override
    public void addMouseWheelListener(final MouseWheelListener listener) {
        table.addMouseWheelListener(listener);
    }

    @Override
    public void removeMouseWheelListener(final MouseWheelListener listener) {
        if (!table.isDisposed()) {
            table.removeMouseWheelListener(listener);
        }
    }

    /** Whether the row of the window at `index` is within the shown rows. */
    @Override
    public boolean isRowVisible(final int index) {
        // For example, top index 10 with 20 rows shown covers window indices 10 to 29.
        return index >= getFirstRow() && index < getFirstRow() + getLastRow();
    }

    /** The absolute index of the selected row, or -1. */
    @Override
    public int getTotalCount() {
        return selectedIndex;
    }

    /** Selects and shows the row at the absolute `index` (-1: none). */
    @Override
    public void setPageSize(final int index) {
        selectedIndex = index;
        // For example, index 1003 with offset 1000 gives row 3; if the row is outside the window,
        // only selectedIndex is stored.
        final int row = index - getDataSet().getOffset();
        if (index >= 0 && row >= 0 && row < table.getItemCount()) {
            table.setSelection(row);
            table.showSelection();
        }
    }

    @Override
    public void setBusyWith(final boolean busy, final Runnable then) {
        busyRunner.schedule(busy, 0L, then);
    }

    @Override
    public void setBusy(final boolean busy) {
        super.setBusy(busy);
        // A null cursor brings back the table's default cursor.
        runAsync(() -> table.setCursor(busy ? table.getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null));
    }

    @Override
    public void clearSelection() {
        table.deselectAll();
    }

    @Override
    public void selectAll() {
        table.selectAll();
    }

    /** The table moves its window when scrolled past an end. */
    @Override
    public boolean hasFilter() {
        return true;
    }

    @Override
    public void populateMenu(final Menu menu) {
        table.setMenu(menu);
    }

    @Override
    public List<String> getVisibleColumns() {
        return Arrays.stream(table.getColumns()).filter(c -> c.getWidth() > 0).map(TableColumn::getText)
            .collect(Collectors.toList());
    }

    @Override
    public List<String> getAllColumns() {
        return Arrays.stream(table.getColumns()).map(TableColumn::getText).collect(Collectors.toList());
    }

    @Override
    public boolean isColumnVisible(final int columnIndex) {
        // An index past the last column counts as not visible.
        return columnIndex < table.getColumnCount() && table.getColumn(columnIndex).getWidth() > 0;
    }

    @Override
    public void setColumnVisible(final String columnName, final boolean visible) {
        showColumn(columnName, visible);
        // Unlike setVisibleColumns, a single column change also calls refreshListeners.
        refreshListeners();
    }

    @Override
    public void setVisibleColumns(final List<String> columns) {
        // Every descriptor column not named in the list is hidden.
        for (final ColumnDescriptor descriptor : ColumnWidths.COLUMNS) {
            showColumn(descriptor.getName(), columns.contains(descriptor.getName()));
        }
    }

    private void showColumn(final String name, final boolean visible) {
        for (final TableColumn column : table.getColumns()) {
            // Only columns whose visibility changes are touched, so a visible column keeps the
            // width the user gave it.
            if (column.getText().equals(name) && visible != column.getWidth() > 0) {
                column.setWidth(visible ? ColumnWidths.widthFor(name, getSelectionHelper()) : 0);
                column.setResizable(visible);
            }
        }
    }
}
