/*
 * Relays row-change events from a data set to a Swing table model as insert, delete and
 * full-change notifications. Each event passes through runGuarded, which drops it while updates
 * are suspended and otherwise fires it under a lock that beginUpdate and endUpdate also take. An
 * editor that brackets its work with those two calls therefore keeps notifications from
 * interleaving with it. resumeUpdates clears the suspension and fires a full reset, so the table
 * catches up on changes it missed.
 */
package com.lannevan.ui.table.a.d.b;

import com.lannevan.ui.application.trace.ApplicationTrace;
import com.lannevan.ui.table.data.model.ChartUpdateListener;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.editor.UpdateGuard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.table.AbstractTableModel;

class MixedDataModelChangeListener implements ChartUpdateListener, UpdateGuard {
	
	/**
	 * The rowsAdded and rowsRemoved parameters shadow this field, so dataReset is the only method
	 * that touches it, by clearing it.
	 */
	private final List<TableRow> rows = Collections.synchronizedList(new ArrayList<TableRow>());
	private final DataSet rowSource;
	private final AbstractTableModel tableModel;
	
	private final Lock lock = new ReentrantLock();
	private final AtomicBoolean notifying = new AtomicBoolean();
	
	MixedDataModelChangeListener(DataSet rowSource, AbstractTableModel tableModel) {
		this.rowSource = rowSource;
		this.tableModel = tableModel;
	}
	
	@Override
	public void rowsRemoved(List<TableRow> rows) {
		// Reports indices 0 through size minus one of the removed list, so the removed rows are
		// treated as if they sat at the top of the table; removing 3 rows reports rows 0 to 2.
		runGuarded(messages[1], () -> {
			tableModel.fireTableRowsDeleted(0, rows.size() - 1);
		});
	}
	
	@Override
	public void dataReset() {
		runGuarded(messages[2], () -> {
			rows.clear();
			tableModel.fireTableDataChanged();
		});
	}
	
	@Override
	public void rowsAdded(List<TableRow> rows) {
		runGuarded(messages[0], () -> {
			// Assumes the source already holds the new rows at its end: with 10 rows after adding
			// 3, rows 7 through 9 are reported.
			int rowCount = rowSource.getRowCount();
			int lastRow = rowCount - 1;
			int firstRow = rowCount - rows.size();
			
			tableModel.fireTableRowsInserted(firstRow, lastRow);
		});
	}
	
	private void runGuarded(String type, DataChangeHandler handler) {
		// The flag is checked before the lock is taken, so events that arrive while updates are
		// suspended are discarded rather than queued.
		if(notifying.get()) {
			return;
		}
		
		// Blocks while another thread holds the lock between beginUpdate and endUpdate, and
		// because the lock is reentrant, the thread inside that bracket can still fire events.
		lock.lock();
		
		try {
			handler.run();
		} finally {
			lock.unlock();
		}
	}

	public void suspendUpdates() {
		ApplicationTrace.enter();
		notifying.set(true);
		ApplicationTrace.exit();
	}

	public void resumeUpdates() {
		ApplicationTrace.enter();
		// The flag must be cleared before dataReset, otherwise runGuarded would discard the reset.
		notifying.set(false);
		dataReset();
		ApplicationTrace.exit();
	}

	@Override
	public void beginUpdate() {
		// Must be paired with endUpdate on the same thread, since ReentrantLock throws
		// IllegalMonitorStateException when a thread that does not hold it unlocks.
		lock.lock();
	}

	@Override
	public void endUpdate() {
		lock.unlock();
	}

	/**
	 * Indexed by event kind (0 added, 1 removed, 2 reset) and passed to runGuarded as its type.
	 */
	private static final String[] messages;
	
	@FunctionalInterface
	private interface DataChangeHandler {
		public void run();
	}
	
	static {
		// XOR-decodes the string constants
		String[] buffer = { "", "", "" };
		
		for(int y = 0; y < buffer.length; y++) {
			char[] bucket = buffer[y].toCharArray();
			
			for(int count = 0; count < bucket.length; count++) {
				// The key is chosen from five values by the character's position modulo 5, so it
				// repeats every five characters.
				bucket[count] = (char) (bucket[count] ^ (char) (count % 5 == 0 ? 50 : (count % 5 == 1 ? 122 : (count % 5 == 2 ? 85 : (count % 5 == 3 ? 37 : 48)))));
			}
			
			buffer[y] = new String(bucket).intern();
		}
		
		messages = buffer;
	}
}
