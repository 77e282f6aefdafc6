/*
 * Collects autofind outcomes for a data path in two parts. One part is plain boolean flags with no
 * locking. The other is three path-keyed maps, read and written only under the object's lock.
 * Callers record findings through addPathProblem and addPathException and read them back as
 * copies, so iterating a result never races with further additions.
 */
package com.lannevan.core.api.autofind;

import com.lannevan.core.api.data.DataPath;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What autofind found out about the files of a data path: whether they share an encoding and a
 * split strategy, mismatches with the configured strategy, and per-file problems and errors.
 */
public class AutofindResult {

    /**
     * Both common-detection flags start true, so a result that no file ever changed reports a
     * shared encoding and strategy.
     */
    private boolean detectedCommonEncoding = true;

    private boolean detectedCommonStrategy = true;

    private boolean encodingMismatch;

    private boolean entryDelimiterTooLong;

    private boolean strategyEntryDelimiterMismatch;

    private boolean strategyDateFormatMismatch;

    /**
     * Insertion-ordered, one entry per path: a second problem for the same path replaces the
     * first.
     */
    private final Map<DataPath, String> pathsProblems = new LinkedHashMap<>();

    /**
     * A subset of pathsAllExceptions, holding only errors recorded with processing set to true.
     */
    private final Map<DataPath, Exception> pathsProcessingExceptions = new LinkedHashMap<>();

    private final Map<DataPath, Exception> pathsAllExceptions = new LinkedHashMap<>();

    public boolean isDetectedCommonEncoding() {
        return detectedCommonEncoding;
    }

    public void setDetectedCommonEncoding(boolean detectedCommonEncoding) {
        this.detectedCommonEncoding = detectedCommonEncoding;
    }

    public boolean isDetectedCommonStrategy() {
        return detectedCommonStrategy;
    }

    public void setDetectedCommonStrategy(boolean detectedCommonStrategy) {
        this.detectedCommonStrategy = detectedCommonStrategy;
    }

    public boolean isEncodingMismatch() {
        return encodingMismatch;
    }

    public void setEncodingMismatch(boolean encodingMismatch) {
        this.encodingMismatch = encodingMismatch;
    }

    public boolean isEntryDelimiterTooLong() {
        return entryDelimiterTooLong;
    }

    public void setEntryDelimiterTooLong(boolean entryDelimiterTooLong) {
        this.entryDelimiterTooLong = entryDelimiterTooLong;
    }

    public boolean isStrategyEntryDelimiterMismatch() {
        return strategyEntryDelimiterMismatch;
    }

    public void setStrategyEntryDelimiterMismatch(boolean strategyEntryDelimiterMismatch) {
        this.strategyEntryDelimiterMismatch = strategyEntryDelimiterMismatch;
    }

    public boolean isStrategyDateFormatMismatch() {
        return strategyDateFormatMismatch;
    }

    public void setStrategyDateFormatMismatch(boolean strategyDateFormatMismatch) {
        this.strategyDateFormatMismatch = strategyDateFormatMismatch;
    }

    /**
     * Synchronized like every map accessor here; the boolean flags above are not covered by this
     * lock.
     */
    public synchronized void addPathProblem(DataPath path, String problem) {
        pathsProblems.put(path, problem);
    }

    /** Records an error; one that stopped processing the path is also a processing error. */
    public synchronized void addPathException(DataPath path, Exception exception, boolean processing) {
        // Every error lands in the all-errors map first, so that map always holds the latest error
        // per path whatever its kind.
        pathsAllExceptions.put(path, exception);
        if (processing) {
            pathsProcessingExceptions.put(path, exception);
        }
    }

    public synchronized boolean hasPathsProblems() {
        // Errors recorded with processing false do not count. For example, addPathException(p, e,
        // false) alone leaves this false, while adding (p, e, true) makes it true.
        return !pathsProblems.isEmpty() || !pathsProcessingExceptions.isEmpty();
    }

    public synchronized Map<DataPath, String> getPathsProblemsMap() {
        // Copy taken under the lock, so callers can iterate or change it without touching the
        // internal map.
        return new LinkedHashMap<>(pathsProblems);
    }

    public synchronized Map<DataPath, Exception> getPathsProcessingExceptions() {
        return new LinkedHashMap<>(pathsProcessingExceptions);
    }

    public synchronized Map<DataPath, Exception> getPathsAllExceptions() {
        return new LinkedHashMap<>(pathsAllExceptions);
    }
}
