package com.lannevan.ui.table.scroller.support;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.EntryRange;
import com.lannevan.core.api.fetch.FetchService;
import com.lannevan.core.api.fetch.search.SearchParameters;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.notification.sink.MessageSink;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.table.contextmenu.AbstractTableViewer;

import java.util.Arrays;
import java.util.List;

/**
 * Default implementation of {@link ResultFetcher}. Basically wraps the calls to the
 * {@link FetchService}.
 */
public class DefaultResultFetcher implements ResultFetcher {

    private final UserPreferencesController preferences;
    private final FetchService            service;
    private final boolean                 trimEnds;
    private final DataPath                dataSource;
    private final MessageSink             statusSource;

    /**
     * Constructor with mandatory parameters.
     * @param service service to call
     * @param trimEnds when set, the collected entries are returned unchanged
     * @param preferences app preferences storage
     * @param dataSource data source to use
     * @param statusSource status source to register
     */
    public DefaultResultFetcher(final FetchService service, final boolean trimEnds,
        final UserPreferencesController preferences, final DataPath dataSource,
        final MessageSink statusSource) {
        this.service = service;
        this.trimEnds = trimEnds;
        this.dataSource = dataSource;
        this.preferences = preferences;
        this.statusSource = statusSource;
    }

    @Override
    public List<ResultEntry> fetch(final long lowerBound, final long upperBound, final boolean fullLimit,
        final boolean trimEnds) {
        boolean bool = ExportTask.counter != 0;
        final List<ResultEntry> result;
        synchronized (dataSource) {
            final EntryRange range = new EntryRange(lowerBound, upperBound);
            final ResultCollector callback = new ResultCollector(statusSource);
            final SearchParameters parameters = preferences.getPreferences().getSearchParameters();
            service.fetch(Arrays.asList(dataSource), range, callback, parameters);
            callback.awaitCompletion();
            // wait until finished before unlocking

            result = collectEntries(callback, fullLimit, trimEnds);
        }
        if (bool) {
            AbstractTableViewer.sharedCounter++;
        }

        return result;
    }

    /**
     * Collects the entries from the collector. Unless this fetcher was created to keep the entries
     * unchanged, the first and last entries may be excluded.
     * @param callback collector to use
     * @param fullLimit when not set, a first entry that does not start at offset zero is dropped
     * @param trimEnds when not set, a last entry that does not reach the end of its source is dropped
     * @return resulting list of entries
     */
    private List<ResultEntry> collectEntries(final ResultCollector callback, final boolean fullLimit,
        final boolean trimEnds) {
        final List<ResultEntry> resultList = callback.getEntries();
        if (!this.trimEnds) {
            dropFirst(resultList, fullLimit);
            dropLast(resultList, trimEnds);
        }
        return resultList;
    }

    /**
     * Drops first entry of the result list. This is done when the first entry is not to be kept and
     * the offset of the (former) first entry is not zero.
     * @param resultList list of entries
     * @param fullLimit keep the first entry in any case
     */
    private void dropFirst(final List<ResultEntry> resultList, final boolean fullLimit) {
        if (!fullLimit) {
            if (resultList.size() > 1) {
                final ResultEntry firstEntry = resultList.get(0);
                if (firstEntry.getOffset() > 0) {
                    resultList.remove(0);
                }
            }
        }
    }

    /**
     * Drops last entry of the result list. This is done when the last entry is not to be kept and
     * the (former) last entry does not reach the end of its source.
     * @param resultList list of entries
     * @param keepLast keep the last entry in any case
     */
    private void dropLast(final List<ResultEntry> resultList, final boolean keepLast) {
        if (!keepLast) {
            if (resultList.size() > 1) {
                final ResultEntry lastEntry = resultList.get(resultList.size() - 1);
                if (!isLastEntry(lastEntry)) {
                    resultList.remove(resultList.size() - 1);
                }
            }
        }
    }

    /**
     * Determines if the entry is the last of the linked data file.
     * @param lastEntry entry to check against the associated file size.
     * @return true if it is the last entry and false otherwise
     */
    private boolean isLastEntry(final ResultEntry lastEntry) {
        final long size = lastEntry.getSource().getSize();
        final boolean lastEntry2 = lastEntry.getOffset() + lastEntry.getLength() + 1 >= size;
        return lastEntry2;
    }

}
