/*
 * Pages a windowed data set as the user scrolls a result table toward its edges. Key-up,
 * mouse-wheel and selection events become up, down, top or bottom moves. Each move computes a
 * RowOffset for the data set window and schedules a ModelRunTask that loads it, then refreshes or
 * repositions the table. The updating flag makes key events return early while a change is
 * pending. pendingScroll makes the position listener resync the slider gap with the first visible
 * row after each change.
 */
package com.lannevan.ui.table.columns;

import com.lannevan.ui.functor.view.result.container.FilterEventType;
import com.lannevan.ui.table.cache.CacheRegistry;
import com.lannevan.ui.table.actions.ModelRunTask;
import com.lannevan.ui.table.actions.UiThreadRunnable;
import com.lannevan.ui.table.contextmenu.ResultViewer;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.cursor.RowOffset;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Listener;

public class AutoScrollHandler {
	final DataModelViewerComponent viewer;
	/**
	 * Cap, in rows, on the edge distance that still triggers a scroll, however large the selected
	 * index is.
	 */
	private static final int MAX_STEP = 20;
	/**
	 * Fractions of the selected index: 0.1 sets the edge threshold in canScroll, 0.2 the offset
	 * step, and 0.05 the row shift in adjustScrollPosition.
	 */
	private static final double SMALL_STEP_RATIO = 0.1;
	private static final double LARGE_STEP_RATIO = 0.2;
	private static final double SHIFT_RATIO = 0.05;

	private final ResultViewer table;

	private final ScrollMoveListener scrollMoveListener;
	private final Listener selectionListener;
	private final Listener keyListener;

	/**
	 * Set when a model task completes; the position listener clears it with getAndSet, so the gap
	 * is resynced once per change.
	 */
	final AtomicBoolean pendingScroll = new AtomicBoolean();
	/**
	 * True from scheduling a window change until its completion callback runs.
	 */
	private volatile boolean updating;

	public AutoScrollHandler(DataModelViewerComponent viewer) {
		this.viewer = viewer;
		this.table = viewer.getTableViewer();
		this.scrollMoveListener = new ScrollMoveListener();
		this.keyListener = createKeyListener();
		this.selectionListener = createPositionListener();
		attachListeners();
	}

	private Listener createKeyListener() {
		return event -> {
			int mode = DataModelViewerComponent.modeFlag;
			if (updating) return;
			// a non-zero mode flag continues into the following actions
			switch (event.keyCode) {
			case SWT.ARROW_UP:
			case SWT.PAGE_UP:
				scrollInDirection(ScrollDirection.UP);
				if (mode == 0) break;
			case SWT.ARROW_DOWN:
			case SWT.PAGE_DOWN:
				scrollInDirection(ScrollDirection.DOWN);
				if (mode == 0) break;
			case SWT.HOME:
				scrollToTop();
				if (mode == 0) break;
			case SWT.END:
				scrollToBottom();
				break;
			}
		};
	}

	private Listener createPositionListener() {
		return event -> {
			if (pendingScroll.getAndSet(false)) {
				viewer.getSlider().setGap(table.getFirstRow());
			}
		};
	}

	/**
	 * Any held modifier counts; only such scrollbar selections move the window.
	 */
	public static boolean hasModifier(SelectionEvent e) {
		return e.stateMask != 0;
	}

	private void attachListeners() {
		table.addListener(selectionListener);
		table.addSelectionListener2(scrollMoveListener);
		table.addWidgetSelectionListener(scrollMoveListener);
		table.addMouseWheelListener(scrollMoveListener);
		table.getControl().addListener(SWT.KeyUp, keyListener);
	}

	public void detachListeners() {
		table.removeListener(selectionListener);
		table.removeSelectionListener2(scrollMoveListener);
		table.removeWidgetSelectionListener(scrollMoveListener);
		table.removeMouseWheelListener(scrollMoveListener);
		if (!table.getControl().isDisposed()) {
			table.getControl().removeListener(SWT.KeyUp, keyListener);
		}
	}

	private void scrollToBottom() {
		TableLayout layout = TableLayout.of(viewer);
		if (!contentFitsView(layout)) {
			applyOffset(RowOffset.none());
		}
		// Runs later on the UI thread and adds the data set's last row, so it needs at least one
		// row.
		viewer.schedule(new UiThreadRunnable() {
			@Override
			public void execute(IProgressMonitor monitor) {
				TableRow lastRow = viewer.getDataSet().getRow(viewer.getDataSet().getRowCount() - 1);
				viewer.getTableViewer().addRow(lastRow);
			}
		});
	}

	private void scrollToTop() {
		TableLayout layout = TableLayout.of(viewer);
		if (!contentFitsView(layout)) {
			applyOffset(RowOffset.of(0));
		}
		viewer.schedule(new UiThreadRunnable() {
			@Override
			public void execute(IProgressMonitor monitor) {
				viewer.getTableViewer().addRow(viewer.getDataSet().getRow(0));
			}
		});
	}

	private void scrollInDirection(ScrollDirection direction) {
		int mode = DataModelViewerComponent.modeFlag;
		if (!CacheRegistry.getObserver().isWindowCacheEnabled() || viewer.getSearchModel().getViewState().isBusy())
			return;
		TableLayout layout = TableLayout.of(viewer);
		RowOffset baseSettings = layout.getSettings();
		// When every row lies within the selected index, only edge moves apply: up with an empty
		// offset resets to 0, down on a non-sortable layout that can scroll drops to no offset.
		if (contentFitsView(layout)) {
			if (direction == ScrollDirection.UP && baseSettings.isEmpty()) {
				applyOffset(RowOffset.of(0));
				if (mode == 0) return;
			}
			if (layout.isSortable() || direction != ScrollDirection.DOWN || !canScroll(layout, direction)) {
				return;
			}
			applyOffset(RowOffset.none());
			if (mode == 0) return;
		}
		// A fifth of the selected index, rounded: an index of 50 gives -10 going up and +10 going
		// down.
		int newOffset = (direction == ScrollDirection.UP ? -1 : 1)
				* (int) Math.round(layout.getSelectedIndex() * LARGE_STEP_RATIO);
		RowOffset newSettings = computeOffset(layout, newOffset);
		if (direction == ScrollDirection.UP && baseSettings.isEmpty()) {
			applyOffset(newSettings);
			if (mode == 0) return;
		}
		if (canScroll(layout, direction)) {
			applyOffsetAndScroll(newSettings, direction);
		}
	}

	/**
	 * Resolves the current offset, adds delta and clamps at zero. If the window would pass the
	 * end, a non-sortable layout gets no offset and a sortable one gets the none offset resolved
	 * against page size and total rows. Example: resolved 30, delta 10, index 50, 100 rows gives
	 * 90 < 100, so RowOffset.of(40).
	 */
	private RowOffset computeOffset(TableLayout layout, int delta) {
		int resolved = Math.max(0, layout.getSettings()
				.resolve(layout.getSelectedIndex(), layout.getRowCount()) + delta);
		if (resolved + layout.getSelectedIndex() >= layout.getRowCount()) {
			if (!layout.isSortable()) return RowOffset.none();
			DataSet dataSet = viewer.getDataSet();
			return RowOffset.of(RowOffset.none().resolve(dataSet.getPageSize(),
					dataSet.getTotalRowCount()));
		}
		return RowOffset.of(resolved);
	}

	/**
	 * The threshold is a tenth of the selected index, rounded and capped at 20, so 50 gives 5 and
	 * 300 gives 20. Up needs a non-zero offset value and a left offset below it; down needs a set
	 * offset and column index minus right offset below it.
	 */
	private boolean canScroll(TableLayout layout, ScrollDirection dir) {
		int rowCount = layout.getSelectedIndex();
		int step = (int) Math.round(rowCount * SMALL_STEP_RATIO);
		boolean conditionMet = false;
		int distance = 0;
		if (dir == ScrollDirection.UP) {
			conditionMet = layout.getSettings().getValue() != 0;
			distance = layout.getLeftOffset();
		} else if (dir == ScrollDirection.DOWN) {
			conditionMet = layout.getSettings().isSet();
			distance = layout.getColumnIndex() - layout.getRightOffset();
		}

		return conditionMet && distance < Math.min(step, MAX_STEP);
	}

	private boolean contentFitsView(TableLayout layout) {
		return layout.getSelectedIndex() >= layout.getRowCount();
	}

	private void applyOffset(RowOffset offset) {
		// Skips the model task when the window already has this offset, so repeated events queue
		// no duplicate reloads.
		if (viewer.getDataSet().getWindow().getOffset().equals(offset)) {
			return;
		}

		updating = true;
		
		viewer.schedule(new ModelRunTask(viewer, offset, () -> {
			pendingScroll.set(true);
			table.onFilterEvent(FilterEventType.RESULT_ENTRIES_LIST_CHANGED);
			updating = false;
		}));
	}

	private void applyOffsetAndScroll(RowOffset newWindowOffset, ScrollDirection direction) {
		if (viewer.getDataSet().getWindow().getOffset().equals(newWindowOffset)) {
			return;
		}

		updating = true;
		
		// Repositioning happens in a UI runnable queued from the completion callback, so updating
		// is cleared once it is queued, not after it has run.
		viewer.schedule(new ModelRunTask(viewer, newWindowOffset, () -> {
			viewer.schedule(new UiThreadRunnable() {
				@Override
				public void execute(IProgressMonitor monitor) {
					viewer.getTableViewer().clearSelection();
					pendingScroll.set(true);
					adjustScrollPosition(newWindowOffset, direction);
				}
			});
			updating = false;
		}));
	}

	/**
	 * The shift is 5% of the selected count, truncated: 40 gives 2 and anything under 20 gives 0.
	 * Nothing happens unless the offset is set.
	 */
	final void adjustScrollPosition(RowOffset newOffset, ScrollDirection direction) {
		int visibleCount = table.getSelectedCount();
		int step = (int) (visibleCount * SHIFT_RATIO);
		if (newOffset.isSet()) {
			if (direction == ScrollDirection.UP) {
				table.scrollToRow(step);
				if (DataModelViewerComponent.modeFlag == 0) return;
			}
			int currentFirst = table.getLastRow();
			table.scrollToRow(visibleCount - currentFirst - step);
		}
	}

	private class ScrollMoveListener extends SelectionAdapter implements MouseWheelListener {
		private long lastScrollTime = 0;
		private int lastPosition = 0;

		@Override
		public void widgetSelected(SelectionEvent e) {
			throttleScroll(n -> {
				if (AutoScrollHandler.hasModifier(e))
					scrollByDelta(n);
			});
		}

		@Override
		public void mouseScrolled(MouseEvent e) {
			throttleScroll(this::scrollByDelta);
		}

		/**
		 * Always updates the gap and records position and time, but runs the action only within
		 * 500 ms of the previous event, so a burst's first event only sets the baseline.
		 */
		private void throttleScroll(Consumer<Integer> action) {
			int n = table.getFirstRow();
			viewer.getSlider().setGap(n);
			long l = System.currentTimeMillis();
			if (l - lastScrollTime < 500L) {
				action.accept(n);
			}
			lastPosition = n;
			lastScrollTime = l;
		}

		private void scrollByDelta(int n) {
			int d = n - lastPosition;
			if (d < 0) {
				scrollInDirection(ScrollDirection.UP);
			}
			if (d > 0) {
				scrollInDirection(ScrollDirection.DOWN);
			}
		}
	}

}
