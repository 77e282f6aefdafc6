package com.lannevan.ui.table.scrolling;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.table.columns.ColumnWidths;
import com.lannevan.ui.table.contextmenu.ColumnDescriptor;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.editor.ResultTableModel;
import com.lannevan.ui.table.scroller.support.ResultFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Table model over the entries of one file, read page by page (pages of a byte size) through a
 * {@link ResultFetcher}. The loaded rows cover one contiguous byte range of at most a maximum size: reading a page
 * at one end drops rows at the other. Row indices stay put when rows are dropped; the rows before the first loaded
 * one are read again when asked for.
 */
public class ScrollingTableModel extends AbstractTableModel implements ResultTableModel {

    private static final long serialVersionUID = 1L;

    public static boolean DEBUG = false;

    private final ResultFetcher source;
    private final long pageBytes;
    private final long totalLength;
    private final long maxBytes;
    private final Optional<IProgressMonitor> monitor;
    private final List<ColumnDescriptor> columns;

    private final List<TableRow> rows = new ArrayList<>();
    private int firstLoadedRow;
    private long startByte;
    private long endByte;
    private boolean loaded;
    private boolean exhausted;
    private boolean loading;

    public ScrollingTableModel(ResultFetcher source, long pageBytes, long totalLength, long maxBytes,
            Optional<IProgressMonitor> monitor) {
        this.source = source;
        this.pageBytes = pageBytes;
        this.totalLength = totalLength;
        this.maxBytes = maxBytes;
        this.monitor = monitor;
        this.columns = ColumnWidths.COLUMNS.stream().filter(c -> c.getWidth() > 0).collect(Collectors.toList());
    }

    /** Loads the first page unless a window was placed already. */
    public synchronized void initialize() {
        if (!loaded) {
            seek(0, true);
        }
    }

    /** Replaces the loaded rows by the page starting at `position`. */
    public void seek(long position, boolean keepFirst) {
        seekWindow(position, keepFirst, pageBytes);
    }

    /**
     * Replaces the loaded rows by the entries of `bytes` bytes from `position`; unless `keepFirst`, an entry begun
     * before `position` is left out.
     */
    public synchronized void seekWindow(long position, boolean keepFirst, long bytes) {
        long lower = Math.max(0, position);
        List<ResultEntry> entries = fetch(lower, lower + bytes, keepFirst, false);
        rows.clear();
        exhausted = false;
        firstLoadedRow = 0;
        startByte = entries.isEmpty() ? lower : entries.get(0).getOffset();
        endByte = startByte;
        loaded = true;
        append(entries);
        fireTableDataChanged();
    }

    private List<ResultEntry> fetch(long lower, long upper, boolean keepFirst, boolean keepLast) {
        monitor.ifPresent(m -> m.beginTask("", IProgressMonitor.UNKNOWN));
        try {
            return source.fetch(lower, upper, keepFirst, keepLast);
        } finally {
            monitor.ifPresent(m -> m.done());
        }
    }

    private void append(List<ResultEntry> entries) {
        for (ResultEntry entry : entries) {
            if (entry.getOffset() >= endByte || rows.isEmpty()) {
                rows.add(new TableRow(firstLoadedRow + rows.size(), (SplitEntry) entry));
                endByte = entry.getOffset() + entry.getLength();
            }
        }
    }

    private synchronized void loadNext() {
        loading = false;
        if (isAtEnd()) {
            return;
        }
        int before = getRowCount();
        List<ResultEntry> entries = fetch(endByte, endByte + pageBytes, true, false);
        long oldEnd = endByte;
        append(entries);
        if (endByte == oldEnd) {
            exhausted = true;
            return;
        }
        int dropped = 0;
        while (endByte - startByte > maxBytes && rows.size() > 1) {
            rows.remove(0);
            dropped++;
            startByte = rows.get(0).getEntry().getOffset();
        }
        firstLoadedRow += dropped;
        fireTableRowsInserted(before, getRowCount() - 1);
    }

    private synchronized void loadPrevious() {
        loading = false;
        if (startByte <= 0) {
            return;
        }
        long lower = Math.max(0, startByte - pageBytes);
        List<TableRow> page = new ArrayList<>();
        for (ResultEntry entry : fetch(lower, startByte, lower == 0, true)) {
            if (entry.getOffset() < startByte) {
                page.add(new TableRow(0, (SplitEntry) entry));
            }
        }
        startByte = page.isEmpty() ? 0 : page.get(0).getEntry().getOffset();
        rows.addAll(0, page);
        while (endByte - startByte > maxBytes && rows.size() > 1) {
            rows.remove(rows.size() - 1);
            endByte = rows.get(rows.size() - 1).getEntry().getOffset() + rows.get(rows.size() - 1).getEntry().getLength();
        }
        firstLoadedRow = startByte == 0 ? 0 : Math.max(0, firstLoadedRow - page.size());
        for (int i = 0; i < rows.size(); i++) {
            rows.set(i, new TableRow(firstLoadedRow + i, rows.get(i).getEntry()));
        }
        fireTableDataChanged();
    }

    private boolean isAtEnd() {
        return exhausted || endByte >= totalLength;
    }

    /** Reads the neighbouring page: later on the event thread, at once elsewhere (an export reads row by row). */
    private void request(Runnable load) {
        if (!SwingUtilities.isEventDispatchThread()) {
            load.run();
        } else if (!loading) {
            loading = true;
            SwingUtilities.invokeLater(load);
        }
    }

    public boolean isExportable() {
        return totalLength <= maxBytes;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public synchronized int getLoadedRowCount() {
        return rows.size();
    }

    public synchronized int getFirstLoadedRow() {
        return firstLoadedRow;
    }

    public synchronized int getLastLoadedRow() {
        return firstLoadedRow + rows.size() - 1;
    }

    @Override
    public synchronized int getRowCount() {
        return firstLoadedRow + rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(column).getHeader();
    }

    @Override
    public Class<TableRow> getColumnClass(int columnIndex) {
        return TableRow.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 2;
    }

    /** The row at `rowIndex`, or null while it is not loaded; asking for an edge row reads the next page. */
    @Override
    public TableRow getValueAt(int rowIndex, int columnIndex) {
        synchronized (this) {
            if (!loaded && !SwingUtilities.isEventDispatchThread()) {
                initialize();
            }
        }
        if (rowIndex < getFirstLoadedRow()) {
            request(this::loadPrevious);
        } else if (rowIndex >= getLastLoadedRow() && !isAtEnd()) {
            request(this::loadNext);
        }
        synchronized (this) {
            int index = rowIndex - firstLoadedRow;
            return index >= 0 && index < rows.size() ? rows.get(index) : null;
        }
    }

    @Override
    public ResultEntry entryAt(int row) {
        TableRow tableRow = getValueAt(row, 0);
        return tableRow == null ? null : tableRow.getEntry();
    }

    /** Index of the loaded row at the offset of `entry`, or -1. */
    @Override
    public synchronized int indexOf(ResultEntry entry) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getEntry().getOffset() == entry.getOffset()) {
                return firstLoadedRow + i;
            }
        }
        return -1;
    }
}
