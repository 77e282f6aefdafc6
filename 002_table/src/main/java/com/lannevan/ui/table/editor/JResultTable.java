/*
 * Swing table for result entries, backed by a ResultTableModel. When an UpdateGuard is given, both
 * painting (through GuardedTableUI) and model-change handling run between its beginUpdate and
 * endUpdate calls. Ctrl+C gathers the entries of the selected rows and runs a copy action on the
 * SWT display thread, and selecting several rows ends any cell edit. Columns are hidden and shown
 * through their width limits, and a zero maximum width is what the visibility queries treat as
 * hidden.
 */
package com.lannevan.ui.table.editor;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.table.actions.CopyResultDetailsAction;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.eclipse.swt.widgets.Display;

/** Table for showing results */
public class JResultTable extends JTable {

  private static final long serialVersionUID = 1L;

  private final ResultTableModel model;

  private final Optional<UpdateGuard> guard;

  /**
   * When true, resizeAndRepaint does nothing; subclasses set it through setResizeSuppressed.
   */
  private boolean resizeSuppressed;

  private static final Color SELECTION_BACKGROUND = new Color(212, 232, 255);

  public JResultTable(ResultTableModel model, Optional<UpdateGuard> guard,
      Optional<ListSelectionModel> selectionModel) {
    super(model);
    this.model = model;
    this.guard = guard;
    selectionModel.ifPresent(this::setSelectionModel);
    // Replacing the UI delegate means every paint pass is bracketed by the guard as well.
    guard.ifPresent(g -> setUI(new GuardedTableUI(g)));
    setEnabled(true);
    setAutoscrolls(true);
    setShowHorizontalLines(false);
    setShowVerticalLines(false);
    setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    setSelectionBackground(SELECTION_BACKGROUND);
    setSelectionForeground(Color.BLACK);
    setIntercellSpacing(new Dimension(0, 0));
    getTableHeader().setReorderingAllowed(false);
    installKeyListener();
    installSelectionListener();
  }

  private void installKeyListener() {
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        handleKeyPressed(e);
      }
    });
  }

  private void handleKeyPressed(KeyEvent e) {
    if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_C) {
      copySelectedRows();
    }
  }

  /**
   * The copy action runs asynchronously on the SWT display thread, so this key handler returns
   * before any copying happens.
   */
  private void copySelectedRows() {
    final var entries = selectedEntries();
    final var copyAction = new CopyResultDetailsAction();
    copyAction.setEntries(entries);
    Display.getDefault().asyncExec(copyAction::run);
  }

  private ResultEntry[] selectedEntries() {
    final var entries = new ArrayList<ResultEntry>();
    // Each selected row index is passed to the model's entryAt as it is, in selection order; with
    // no selection the array is empty.
    for (final int selectedIndex : getSelectedRows()) {
      entries.add(model.entryAt(selectedIndex));
    }
    return entries.toArray(new ResultEntry[entries.size()]);
  }

  /** Stops editing as soon as more than one row is selected */
  private void installSelectionListener() {
    getSelectionModel().addListSelectionListener((e) -> {
      // A multi-row selection commits or ends the current cell edit through stopEditing.
      if (getSelectedRowCount() > 1) {
        stopEditing();
      }
    });
  }

  @Override
  public boolean isRowSelected(int row) {
    // Answers with a linear scan of the selected row indices instead of asking the selection model
    // directly.
    return IntStream.of(getSelectedRows()).anyMatch(selectedRow -> selectedRow == row);
  }

  /** Runs the model update inside the update guard, if one is present */
  @Override
  public void tableChanged(TableModelEvent e) {

    // Without a guard the change is handled directly; with one, endUpdate runs even if the table's
    // own handling throws.
    if (guard != null && guard.isPresent()) {
      guard.get().beginUpdate();
      try {
        super.tableChanged(e);
      } finally {
        guard.get().endUpdate();
      }
    }
    else {
      super.tableChanged(e);
    }
  }

  public boolean selectEntry(ResultEntry entry, boolean scrollToEntry) {
    final var index = model.indexOf(entry);
    // A negative index means the model does not hold the entry, so the selection stays unchanged
    // and false is returned.
    if (index >= 0) {
      getSelectionModel().setSelectionInterval(index, index);
      if (scrollToEntry) {
        scrollRowToVisible(index);
      }
      return true;
    }
    return false;
  }

  public void scrollRowToVisible(int row) {
    final var viewport = viewportOffset();
    final var cellRect = getCellRect(row, 0, true);
    // The cell rectangle is shifted by the viewport's view position before scrollRectToVisible;
    // outside a viewport the shift is (0,0).
    cellRect.setLocation(cellRect.x - viewport.x, cellRect.y - viewport.y);
    scrollRectToVisible(cellRect);
  }

  private Point viewportOffset() {
    if (getParent() instanceof JViewport) {
      return ((JViewport) getParent()).getViewPosition();
    }
    // if we cannot calculate the offset, return (0,0) as default
    return new Point();
  }

  public void stopEditing() {
    TableCellEditor ce = getCellEditor();
    if (ce != null) {
      ce.stopCellEditing();
    }
  }

  /** Iterates over table columns, finds column by its header and returns it, if found */
  public Optional<TableColumn> findColumnByHeader(String header) {
    // Matches each column's header value with equals and returns the first match, or an empty
    // Optional when none matches.
    return Collections.list(getColumnModel().getColumns()).stream().filter(c -> c.getHeaderValue().equals(header))
        .findFirst();
  }

  public List<TableColumn> allColumns() {
    // Collects into a new list, so changing the result leaves the column model untouched.
    return Collections.list(getColumnModel().getColumns()).stream().collect(Collectors.toList());
  }

  /** Returns a string-vector of all column names */
  public List<String> headerNames() {
    return allColumns().stream().map(tc -> tc.getHeaderValue().toString()).collect(Collectors.toList());
  }

  /** Returns a string-vector of all visible column names */
  public List<String> visibleHeaderNames() {
    // Hidden columns are those with a maximum width of zero, as set by hideColumn.
    return allColumns().stream().filter(tc -> tc.getMaxWidth() > 0)
        .map(tc -> tc.getHeaderValue().toString()).collect(Collectors.toList());
  }

  /** Returns a boolean indicating whether the requested column is visible or not */
  public boolean isColumnVisible(int columnNumber) {
    final var column = getColumnModel().getColumn(columnNumber);
    if (column.getMaxWidth() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Hide a Table column by setting it's min/max size to 0 and lock the header size.
   */
  public void hideColumn(TableColumn column) {
    // The minimum goes to 0 first because TableColumn keeps the maximum at least as large as the
    // minimum, so only then can the maximum reach 0.
    column.setMinWidth(0);
    column.setMaxWidth(0);
    column.setResizable(false);
  }

  /**
   * Show a Table column by setting it's width, min/max width and enable resizing of the header.
   */
  public void showColumn(TableColumn column, int width) {
    column.setResizable(true);
    // The maximum is raised before the minimum because TableColumn caps the minimum at the
    // maximum; setWidth then clamps to 50..10000, so a requested width of 30 becomes 50.
    column.setMaxWidth(10000);
    column.setMinWidth(50);
    column.setWidth(width);
    column.setPreferredWidth(width);
  }

  protected void setResizeSuppressed(boolean suppressed) {
    resizeSuppressed = suppressed;
  }

  @Override
  protected void resizeAndRepaint() {
    if (!resizeSuppressed) {
      super.resizeAndRepaint();
    }
  }
}
