/*
 * Shows table rows as lines of a StyledText whose content is a TrackerTextContent. attach builds
 * the widget, fills it from the data set and then registers a ChartUpdateListener, so it must run
 * before any method that uses textWidget or content. Added rows are gathered in pendingRows and
 * inserted as one batch on the UI thread, removals are forwarded to the content, and refresh
 * events reload every row. After each insert or reload the view scrolls to the last line.
 * Filtering submits a ProfileLoadTask to the job queue, with listeners active while it runs.
 */
package com.lannevan.ui.table.contextmenu;

import com.lannevan.ui.functor.view.ViewerOptions;
import com.lannevan.ui.functor.view.result.container.FilterEventType;
import com.lannevan.ui.table.actions.ProfileLoadTask;
import com.lannevan.ui.table.data.model.ChartUpdateListener;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class DataModelTextView extends AbstractTableViewer {

	/**
	 * Created in attach and disposed in reset; null before attach.
	 */
	StyledText textWidget;
	/**
	 * Holds the top line index, updated each time the vertical scroll bar moves.
	 */
	int savedTopIndex;
	/**
	 * When true, scrollToEnd leaves the view where it is after inserts and reloads.
	 */
	private boolean suppressScroll;
	private final IProgressMonitor nullMonitor = new NullProgressMonitor();
	private boolean dirty;
	/**
	 * A value of -1 means no row; set by setPageSize and returned by getTotalCount.
	 */
	private int selectedIndex = -1;

	private ViewerOptions filter;
	private TableRow hoveredRow;
	private TableRow currentRow;
	private boolean sorted;
	private TrackerTextContent content;
	private boolean refreshScheduled;
	/**
	 * Filled by listener callbacks on any thread and drained by refreshRows on the UI thread;
	 * access is guarded by the list's own lock.
	 */
	private final List<TableRow> pendingRows = Collections.synchronizedList(new ArrayList<>());

	public void setDataSet(TableLabelProvider dataModel) {
	}

	/**
	 * Called last in attach, so content already exists when the first callback arrives.
	 */
	private void registerListener() {
		this.setRowFilter(new ChartUpdateListener() {

			@Override
			public void onRowsAdded(List<TableRow> rows) {
				addPendingRows(rows);
			}

			@Override
			public void onRowsRemoved(List<TableRow> rows) {
				removeRows(rows);
			}

			@Override
			public void onRefresh() {
				onRefreshNeeded();
			}
		});
	}

	public boolean isEditable() {
		return false;
	}

	/**
	 * Only the call that finds refreshScheduled false posts refreshRows; rows that arrive before
	 * that batch runs join the same batch.
	 */
	private void addPendingRows(List<TableRow> rows) {
		synchronized (pendingRows) {
			pendingRows.addAll(rows);
		}

		if (refreshScheduled) {
			return;
		}
		refreshScheduled = true;
		Display.getDefault().asyncExec(this::refreshRows);
	}

	private void refreshRows() {
		// short pause so that rows arriving close together are inserted at once
		try {
			Thread.sleep(100 * 5);
		} catch (InterruptedException e) {
		}
		// Holding the lock during the insert means rows added meanwhile wait and are not wiped by
		// the clear. The finally block resets the flag even if the insert throws, so a later batch
		// can still be scheduled.
		synchronized (pendingRows) {
			try {
				insertRows(pendingRows);
			} finally {
				pendingRows.clear();
				refreshScheduled = false;
			}
		}
	}

	private void removeRows(List<TableRow> rows) {
		// Runs on the UI thread because the content backs the visible widget.
		Display.getDefault().asyncExec(() -> content.removeElements(rows));

	}

	final void onRefreshNeeded() {
		Display.getDefault().asyncExec(this::reloadContent);
	}

	/**
	 * The first pending row's position in the data set is the insert point; with data [a,b,c,d]
	 * and pending [c,d] it is 2. An empty list makes get(0) throw.
	 */
	private int indexOfRow(List<TableRow> rows) {
		return getDataSet().indexOf(rows.get(0));
	}

	private void insertRows(List<TableRow> rows) {
		int insertAt = indexOfRow(rows);
		content.insertElements(insertAt, rows);
		scrollToEnd();
	}

	private void reloadContent() {
		reload2();
		scrollToEnd();
	}

	/**
	 * Clears the content and reinserts every data set row, passing index -1.
	 */
	public void reload2() {
		content.clear2();
		content.insertElements(-1, getDataSet().getRows());

	}

	private void scrollToEnd() {
		if (suppressScroll)
			return;
		selectRow(textWidget.getLineCount() - 1);
	}

	@Override
	public void attach(Composite parent) {
		this.textWidget = new StyledText(parent,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
		setControl(textWidget);
		this.textWidget.setLayoutData(new GridData(GridData.FILL_BOTH));
		content = new TrackerTextContent();

		this.textWidget.setContent(content);
		// Fills the content before listeners are registered, so the initial rows are shown.
		this.reload2();

		this.textWidget.getVerticalBar().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				savedTopIndex = textWidget.getTopIndex();
			}

		});
		textWidget.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onSelectionChanged();
			}
		});
		registerListener();

	}

	@Override
	public void reload() {
	}

	@Override
	public void reset() {
		super.reset();
		// After this, only the remove-listener methods are guarded against the disposed widget.
		textWidget.dispose();
	}

	@Override
	public void setFilter(String pattern, boolean reload) {
		filterRows(pattern, reload, true);
	}

	private void filterRows(String pattern, boolean reload, boolean filterTable) {
		// A pattern the model adapter does not accept ends the call with no load; a null pattern
		// skips this check.
		if (filterTable && pattern != null) {
			if (!getDataSet().getModelAdapter().isSortable(pattern)) {
				return;
			}
		}

		if (filterTable) {
			activateListeners();

			// Listeners are activated before submission and deactivated once super.run returns.
			final ProfileLoadTask loadJob = new ProfileLoadTask(getViewerComponent(), pattern, reload) {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					super.run(monitor);
					deactivateListeners();
				}
			};
			getJobQueue().submit(loadJob);
		}
	}

	@Override
	public boolean hasFilter() {
		return true;
	}

	@Override
	public void onFilterEvent(FilterEventType type) {
		// Each of the three event types reloads all rows; any other type only redraws.
		if (type == FilterEventType.FILTER_CHANGED)
			reload2();
		else if (type == FilterEventType.FILTER_MODE_CHANGED)
			reload2();
		else if (type == FilterEventType.LOADING_CHANGED)
			reload2();

		// syncExec blocks the caller until the redraw has run on the UI thread.
		Display.getDefault().syncExec(() -> textWidget.redraw());
	}

	@Override
	public int getFirstRow() {
		return textWidget.getTopIndex();
	}

	@Override
	public int getLastRow() {
		// Counts whole lines that fit: a 300-pixel client area with 15-pixel lines gives 20.
		return textWidget.getClientArea().height / textWidget.getLineHeight();
	}

	@Override
	public int getSelectedCount() {
		return textWidget.getLineCount();
	}

	@Override
	public void selectRow(int index) {
		setTopLine(index, true);
	}

	@Override
	public void scrollToRow(int index) {
	}

	/**
	 * Scrolls so that index becomes the top line; default selection fires only when
	 * updateSelection is true.
	 */
	private void setTopLine(int index, boolean updateSelection) {
		textWidget.setTopIndex(index);
		if (updateSelection) {
			fireDefaultSelection();
		}
	}

	@Override
	public TableRow getSelectedRow() {
		return null;
	}

	@Override
	public TableRow[] getRows() {
		return new TableRow[0];
	}

	@Override
	public void addRow(TableRow row) {
	}

	@Override
	public void addWidgetSelectionListener(SelectionListener listener) {
		// The listener goes on both the widget and the superclass list, and
		// removeWidgetSelectionListener undoes both.
		textWidget.addSelectionListener(listener);
		super.addWidgetSelectionListener(listener);
	}

	@Override
	public void removeWidgetSelectionListener(SelectionListener listener) {
		if (!textWidget.isDisposed())
			textWidget.removeSelectionListener(listener);
		super.removeWidgetSelectionListener(listener);
	}

	/**
	 * Adds the listener to the vertical scroll bar of the text widget.
	 *
	 * @param listener the listener which should be notified
	 */
	@Override
	public void addSelectionListener2(SelectionListener listener) {
		textWidget.getVerticalBar().addSelectionListener(listener);
		super.addSelectionListener2(listener);
	}

	/**
	 * Removes the listener from the vertical scroll bar of the text widget,
	 * unless the widget is already disposed.
	 *
	 * @param listener the listener which should no longer be notified
	 */
	@Override
	public void removeSelectionListener2(SelectionListener listener) {
		if (!textWidget.isDisposed())
			textWidget.getVerticalBar().removeSelectionListener(listener);
		super.removeSelectionListener2(listener);
	}

	@Override
	public boolean isRowVisible(int index) {
		return ensureVisible(index, true);
	}

	private boolean ensureVisible(int index, boolean doSelect) {
		if (textWidget.isDisposed())
			return false;
		int firstLine = getFirstRow();
		boolean ensure = index < firstLine || index > (firstLine + this.getLastRow());
		if (ensure) {
			setTopLine(index, doSelect);
		}
		return ensure;
	}

	@Override
	public int getTotalCount() {
		return selectedIndex;
	}

	@Override
	public void setPageSize(int count) {
		// Stores count, and unless it is -1 scrolls that row into view and fires default
		// selection.
		this.selectedIndex = count;

		if (count != -1) {
			isRowVisible(count);

		}
	}

	final void onSelectionChanged() {
	}

	@Override
	public void setBusyWith(boolean busyWith, Runnable busyRunnable) {
	}

	public void updateSelection() {
		// The row at the current top line becomes currentRow.
		this.currentRow = getDataSet().getRow(getFirstRow());
	}

	@Override
	public void refresh() {

	}

	@Override
	public void clearSelection() {
	}

	@Override
	public void selectAll() {
	}

	@Override
	public void addRows(TableRow... rows) throws TableModelException {
		// The asserts only run when assertions are enabled. The updating flag is cleared in
		// finally, even if the data set throws TableModelException.
		assert !hasRows() : "";
		assert !isLoaded() : "";
		this.setUpdating(true);
		try {
			this.getDataSet().addRows(Arrays.asList(rows));
		} finally {
			this.setUpdating(false);
		}
	}

	public StyledText getTextWidget() {
		return textWidget;
	}

}
