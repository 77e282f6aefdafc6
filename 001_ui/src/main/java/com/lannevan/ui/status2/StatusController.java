package com.lannevan.ui.status2;

import com.lannevan.core.api.feedback.FeedbackKind;
import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.notification.sink.MessageSink;
import com.lannevan.ui.observer.EntryCollection;
import com.lannevan.ui.status3.StatusEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;

/**
 * The StatusController class tracks exceptions that occurred during the
 * execution of the application.
 * 
 */
public class StatusController implements EntryCollection<StatusEntry> {

	/**
	 * Maximum number of entries in the status collection.
	 */
	public static final int MAX_ENTRIES = 250;

	private final List<StatusEntry> entries;
	private final Set<String> uniqueMessages;
	private final List<StatusListener> listeners;
	
	public static int nestingDepth;

	/**
	 * Text given to the entries created from logged messages.
	 */
	private static final String MESSAGE_ENTRY_TEXT = decode("");
	
	private StatusController() {
		uniqueMessages = Collections.synchronizedSet(new HashSet<String>());
		entries = Collections.synchronizedList(new LinkedList<StatusEntry>());
		listeners = Collections.synchronizedList(new LinkedList<StatusListener>());
	}

	private static final class InstanceHolder {
		static final StatusController instance = new StatusController();
	}

	/**
	 * Restores a string that is stored in XOR-encoded form.
	 */
	private static String decode(String encoded) {
		final int[] key = { 120, 30, 37, 87, 77 };
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars).intern();
	}

	/**
	 * Retrieve the singleton status controller.
	 * <p>
	 * 
	 * @return StatusController
	 */
	public static StatusController getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Records an exception that occurred during execution.
	 * 
	 * @param t
	 *            the exception whose stack trace is recorded
	 */
	public void recordException(Throwable t) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		addMessage(sw.toString());
	}

	/**
	 * Add a message to the status controller.
	 * 
	 * @param message
	 *            the message to add
	 */
	public synchronized void addMessage(String message) {
		if (StringUtils.isNotBlank(message) && uniqueMessages.add(message)) {
			final StatusEntry entry = createEntry(message);
			entries.add(0, entry);
			notifyLogged(entry);
		}
	}

	/**
	 * Retrieve all of the messages that have been logged.
	 * 
	 * @return Set<String>
	 */
	public Set<String> getMessages() {
		return new HashSet<String>(uniqueMessages);
	}

	/**
	 * Checks to see if any messages have been logged.
	 * 
	 * @return boolean
	 */
	public boolean hasMessages() {
		return !uniqueMessages.isEmpty();
	}

	/**
	 * Clears the messages cache.
	 */
	public void clearMessages() {
		uniqueMessages.clear();
		notifyReset();
	}

	/**
	 * This method records an event that happened during this runtime in the
	 * assembly.
	 * <p>
	 * 
	 * @param level
	 *            the severity of the event.
	 * @param category
	 *            the category of events that the event belongs to.
	 * @param text
	 *            the desription of the event.
	 */
	public void recordEvent(Severity level, BookmarkCategory category, String text) {
		if (Severity.EXCEPTION == level) {
			addMessage(text);
			if (nestingDepth == 0) {
				return;
			}
		}
		ItemModel model = null;
		if (!category.isAffectsAllTabs()) {
			model = WorkbenchUtils.getSelectedTab().getTabKind();
		}

		final StatusEntry newEntry = new StatusEntry();

		newEntry.setTitle(text);
		newEntry.setText(category.toString());
		newEntry.setDate(new Date());
		newEntry.setLevel(level);
		newEntry.setDetail(model);
		addEntry(newEntry);
	}

	/**
	 * This method records an event that happened during this runtime in the
	 * assembly.
	 * <p>
	 * 
	 * @param level
	 *            the severity of the event.
	 * @param model
	 *            the model to associate the event with
	 * @param text
	 *            the desription of the event.
	 */
	public void recordEventForTab(Severity level, ItemModel model, String text) {
		int depth = nestingDepth;
		record: {
			if (Severity.EXCEPTION == level) {
				addMessage(text);
				if (depth == 0) {
					break record;
				}
			}

			if (model == null) {
				model = WorkbenchUtils.getSelectedTab().getTabKind();
			}

			final StatusEntry newEntry = new StatusEntry();

			newEntry.setTitle(text);
			newEntry.setText(model.getName());
			newEntry.setDate(new Date());
			newEntry.setLevel(level);
			newEntry.setDetail(model);

			addEntry(newEntry);
		}
		if (AbstractItemModel.equalityToggle) {
			depth++;
			nestingDepth = depth;
		}
	}

	/**
	 * Records feedback of a job for the tab it works for, so that the tab's message bar shows it.
	 * 
	 * @param kind
	 *            the kind of feedback
	 * @param sink
	 *            the tab the job works for
	 * @param text
	 *            the message
	 */
	public void report(FeedbackKind kind, MessageSink sink, String text) {
		recordEventForTab(Severity.valueOf(kind.name()), sink, text);
	}

	@Override
	public void addEntry(final StatusEntry entry) {
		if (entry == null) {
			return;
		}
		if (entry.getLevel() == Severity.EXCEPTION) {
			addMessage(entry.getTitle());
			if (nestingDepth == 0) {
				return;
			}
		}
		
		synchronized(this) {
			entries.add(0, entry);
			if (entries.size() > MAX_ENTRIES) {
				// Remove the oldest entry
				entries.remove(entries.size() - 1);
			}
		}

		notifyAdded(entry);

	}

	@Override
	public List<StatusEntry> getEntries() {
		return new LinkedList<StatusEntry>(entries);
	}

	@Override
	public void addEntries(final List<StatusEntry> entries) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeEntry(StatusEntry entry) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeEntries(List<StatusEntry> entries) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear2() {
		entries.clear();
		notifyCleared();
	}

	private StatusEntry createEntry(String message) {
		final StatusEntry entry = new StatusEntry();
		entry.setTitle(message);
		entry.setText(MESSAGE_ENTRY_TEXT);
		entry.setLevel(Severity.EXCEPTION);
		entry.setDate(new Date());
		return entry;
	}

	/**
	 * Add a listener to the status controller.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addListener(StatusListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a listener from the status controller.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeListener(StatusListener listener) {
		listeners.remove(listener);
	}

	private void notifyCleared() {
		Display.getDefault().asyncExec(() -> listeners.forEach(StatusListener::onCleared));
	}

	private void notifyAdded(final StatusEntry entry) {
		Display.getDefault().asyncExec(() -> listeners.forEach(l -> l.onEntryAdded(entry)));
	}

	private void notifyLogged(final StatusEntry entry) {
		Display.getDefault().asyncExec(() -> listeners.forEach(l -> l.onEntryLogged(entry)));
	}

	private void notifyReset() {
		Display.getDefault().asyncExec(() -> listeners.forEach(StatusListener::onReset));
	}

}
