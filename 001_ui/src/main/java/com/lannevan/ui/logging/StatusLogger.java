/*
 * Implements the commons-logging Log interface by turning each call into a StatusRecord placed at
 * the head of an observable list, so the newest record is always at index 0 of the list that
 * getEntries returns. The is*Enabled queries read the shared LogLevelFilter, but the logging
 * methods record every message regardless of those flags. Trace output is never recorded, and only
 * String messages are accepted.
 */
package com.lannevan.ui.logging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.status3.LogLevel;
import com.lannevan.ui.status3.StatusRecord;

public class StatusLogger implements Log {

	private LogLevelFilter filter;
	/**
	 * Backed by an ArrayList and typed to StatusRecord; as a WritableList it fires list change
	 * events on each insertion.
	 */
	private final IObservableList entries;

	/**
	 * Text placed between a message and the exception message, indexed by
	 * level: error, debug, info, fatal, warning.
	 */
	private static final String[] SEPARATORS = {
			decode(""), decode(""), decode(""), decode(""), decode("") };

	/**
	 * The filter is held by reference, so later changes to its flags show up in the is*Enabled
	 * answers. When AbstractItemModel.equalityToggle is set, construction flips
	 * LogLevelFilter.filterToggle from the value read on entry.
	 */
	public StatusLogger(LogLevelFilter filter) {
		final boolean toggle = LogLevelFilter.filterToggle;
		entries = new WritableList(new ArrayList<StatusRecord>(), StatusRecord.class);
		this.filter = filter;
		if (AbstractItemModel.equalityToggle) {
			LogLevelFilter.filterToggle = !toggle;
		}
	}

	/**
	 * Restores a string that is stored in XOR-encoded form.
	 */
	private static String decode(String encoded) {
		final int[] key = { 110, 94, 113, 72, 43 };
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars).intern();
	}

	private final void addRecord(final StatusRecord entry) {
		// Inserting at index 0 keeps the list newest-first. No size limit is applied, so the list
		// grows with every logged message.
		entries.add(0, entry);
	}

	private final void recordLog(final Date date, final LogLevel kind,
			final String message) {
		addRecord(new StatusRecord(date, kind, message));
	}

	public final IObservableList getEntries() {
		return entries;
	}

	@Override
	public void debug(final Object message) {
		// Messages that are not Strings, including null, are dropped silently; the same check
		// guards every logging method here.
		if (!(message instanceof String)) {
			return;
		}
		recordLog(Calendar.getInstance().getTime(), LogLevel.DEBUG, (String) message);
	}

	@Override
	public void debug(final Object message, final Throwable t) {
		if (!(message instanceof String)) {
			return;
		}
		// The throwable's message is appended after a level-specific separator. t must not be
		// null, since getMessage is called on it unconditionally.
		final String text = (String) message + SEPARATORS[1] + t.getMessage();
		recordLog(Calendar.getInstance().getTime(), LogLevel.DEBUG, text);
	}

	@Override
	public void error(final Object message) {
		if (!(message instanceof String)) {
			return;
		}
		recordLog(Calendar.getInstance().getTime(), LogLevel.ERROR, (String) message);
	}

	@Override
	public void error(final Object message, final Throwable t) {
		if (!(message instanceof String)) {
			return;
		}
		final String text = (String) message + SEPARATORS[0] + t.getMessage();
		recordLog(Calendar.getInstance().getTime(), LogLevel.ERROR, text);
	}

	@Override
	public void fatal(final Object message) {
		if (!(message instanceof String)) {
			return;
		}
		recordLog(Calendar.getInstance().getTime(), LogLevel.FATAL, (String) message);
	}

	@Override
	public void fatal(final Object message, final Throwable t) {
		if (!(message instanceof String)) {
			return;
		}
		final String text = (String) message + SEPARATORS[3] + t.getMessage();
		recordLog(Calendar.getInstance().getTime(), LogLevel.FATAL, text);
	}

	@Override
	public void info(final Object message) {
		if (!(message instanceof String)) {
			return;
		}
		recordLog(Calendar.getInstance().getTime(), LogLevel.INFORMATION,
				(String) message);
	}

	@Override
	public void info(final Object message, final Throwable t) {
		if (!(message instanceof String)) {
			return;
		}
		final String text = (String) message + SEPARATORS[2] + t.getMessage();
		recordLog(Calendar.getInstance().getTime(), LogLevel.INFORMATION, text);
	}

	@Override
	public boolean isDebugEnabled() {
		return filter.isShowDebug();
	}

	@Override
	public boolean isErrorEnabled() {
		return filter.isShowError();
	}

	@Override
	public boolean isFatalEnabled() {
		return filter.isShowFatal();
	}

	@Override
	public boolean isInfoEnabled() {
		return filter.isShowInfo();
	}

	/**
	 * Always false, matching the trace methods below, which record nothing.
	 */
	@Override
	public boolean isTraceEnabled() {
		return false;
	}

	@Override
	public boolean isWarnEnabled() {
		return filter.isShowWarning();
	}

	@Override
	public void trace(final Object arg0) {
		// Do nothing
	}

	@Override
	public void trace(final Object arg0, final Throwable arg1) {
		// Do nothing
	}

	@Override
	public void warn(final Object message) {
		if (!(message instanceof String)) {
			return;
		}
		recordLog(Calendar.getInstance().getTime(), LogLevel.WARNING, (String) message);
	}

	@Override
	public void warn(final Object message, final Throwable t) {
		if (!(message instanceof String)) {
			return;
		}
		final String text = (String) message + SEPARATORS[4] + t.getMessage();
		recordLog(Calendar.getInstance().getTime(), LogLevel.WARNING, text);
	}

}
