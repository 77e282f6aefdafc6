/*
 * Keeps a table data set together with the search's view state, turns incoming result entries into
 * numbered rows and tells registered listeners about each batch on the SWT UI thread. addEntries
 * holds a lock while it numbers the entries from a running counter, adds them to the data set and
 * schedules delivery. getStatus offers a notice only when the search finished without being
 * cancelled and the data set is still empty. dispose releases the data set and drops all
 * listeners.
 */
package com.lannevan.ui.table.service;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.functor.model.SplitWriter;
import com.lannevan.ui.functor.model.ResultsListener;
import com.lannevan.ui.functor.model.ResultCollector;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.handlers.confirm.ConfirmContent;
import com.lannevan.ui.handlers.confirm.DefaultConfirmContent;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Container of a retrospective model and result view state.
 */
class ResultObserver implements ResultCollector {

    private static final Logger LOG = Logger.getLogger(ResultObserver.class);

    private static final String unusedText = decode("");
    private static final String unusedNote = decode("");

    /**
     * Put in front of the exception message when logging rows that the data set rejected.
     */
    private static final String errorPrefix = decode("");
    /**
     * Title and text of the notice that getStatus returns when a completed search produced no
     * rows.
     */
    private static final String noticeTitle = decode("");
    private static final String noticeText = decode("");

    private final DataSet model;
    private final ResultViewState modelView;
    private final List<ResultsListener> listeners = new ArrayList<>();
    /**
     * Makes the numbering of a batch, its insertion and the scheduling of its delivery one step
     * per addEntries call.
     */
    private final Object lock = new Object();
    /**
     * Running row counter: toModels pre-increments it once per entry, so the first row after
     * construction or clear gets 1. getCount reads it, and clear resets it to 0 without touching
     * the data set.
     */
    private volatile int version;

    ResultObserver(DataSet model, ResultViewState modelView) {
        this.model = model;
        this.modelView = modelView;
    }

    /** Unmasks a constant string that is stored XOR-masked. */
    private static String decode(String masked) {
        // Each character is XORed with one of five fixed masks, chosen by index modulo 5, so the
        // sixth character reuses the first mask; interning returns the canonical instance.
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 103;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 73;
                    break;
                default:
                    mask = 63;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public int getCount() {
        return version;
    }

    @Override
    public void addListener(ResultsListener l) {
        listeners.add(l);
    }

    public void removeListener(ResultsListener l) {
        listeners.remove(l);
    }

    public void clear() {
        version = 0;
    }

    /**
     * If the data set rejects the rows, the error is logged and rethrown as IllegalStateException
     * and no listener hears about the batch. Otherwise the same entries are passed to
     * notifyListeners while the lock is still held.
     */
    public void addEntries(Collection<ResultEntry> models) {
        synchronized (lock) {
            try {
                model.addRows(toModels(models));
            } catch (TableModelException e) {
                LOG.error(errorPrefix + e.getMessage(), e);
                throw new IllegalStateException(e);
            }
            notifyListeners(models);
        }
    }

    private List<TableRow> toModels(Collection<ResultEntry> logs) {
        // Each entry must be a SplitEntry or the cast throws ClassCastException. With version at 3
        // and two entries, the rows are numbered 4 and 5 and version ends at 5.
        return logs.stream().map(lg -> new TableRow(++version, (SplitEntry) lg)).collect(Collectors.toList());
    }

    private void notifyListeners(Collection<ResultEntry> models) {
        try {
            if (!listeners.isEmpty()) {
                // asyncExec queues delivery on the default Display's UI thread, so this returns
                // before any listener runs; with no listeners nothing is queued.
                Display.getDefault().asyncExec(() -> deliver(models));
            }
        } catch (IllegalStateException ex) {
            throw ex;
        }
    }

    private void deliver(Collection<ResultEntry> models) {
        // Each listener gets its own ArrayList copy of the batch, so a listener that changes its
        // list does not affect the others.
        listeners.forEach(l -> l.onResults(new ArrayList<>(models)));
    }

    public Optional<ConfirmContent> getStatus() {
        try {
            if (shouldFilter()) {
                return Optional.of(new DefaultConfirmContent(noticeTitle, noticeText, false));
            }
        } catch (IllegalStateException ex) {
            throw ex;
        }

        return Optional.empty();
    }

    /**
     * True only when the view state reports completion, reports no cancellation and the data set
     * has no rows; each earlier check returns false at once.
     */
    private boolean shouldFilter() {
        try {
            if (!modelView.isCompleted()) {
                return false;
            }

            if (modelView.isCancelled()) {
                return false;
            }
        } catch (IllegalStateException ise) {
            throw ise;
        }

        try {
            if (model.hasRows()) {
                return false;
            }
        } catch (IllegalStateException ex) {
            throw ex;
        }

        return true;
    }

    public void export(SplitWriter writer, final IProgressMonitor monitor) throws IOException {
        model.export(writer, monitor);
    }

    public void dispose() {
        // The data set is released before the listeners are cleared.
        model.disposeModel();
        listeners.clear();
    }

    DataSet getModel() {
        return this.model;
    }
}
