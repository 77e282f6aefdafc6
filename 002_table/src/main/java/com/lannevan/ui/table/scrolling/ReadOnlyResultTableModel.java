/*
 * Wraps a scrolling table model built over a tab item's cache entry and offers it as a result
 * collector that can be counted, checked and exported but not changed. The constructor builds the
 * model through TableModelFactory and passes it to an ExportTask. Row counts come straight from
 * the model, while status and export go through the export task. The listener methods, clear and
 * addEntries each throw IllegalStateException.
 */
package com.lannevan.ui.table.scrolling;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.functor.searchtail.FileScrollerTabItem;
import com.lannevan.ui.functor.model.ResultsListener;
import com.lannevan.ui.functor.model.ResultCollector;
import com.lannevan.ui.functor.model.SplitWriter;
import com.lannevan.ui.handlers.confirm.ConfirmContent;
import com.lannevan.ui.handlers.confirm.DefaultConfirmContent;
import com.lannevan.ui.table.scroller.support.ExportTask;

import java.io.IOException;
import java.util.Collection;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Decorator class for {@link ScrollingTableModel <code>ScrollingTableModel</code>} that prevents
 * the underlying model from changing.
 */
public class ReadOnlyResultTableModel implements ResultCollector {

    /**
     * 10 × 1024 × 1024 bytes; the constructor passes it to the factory as both the maximum size
     * and the page size of the model.
     */
    public static final long CACHE_LIMIT = 10485760L;

    private static final String label = "";

    private final ScrollingTableModel model;

    private final ExportTask loader;

    private static final String[] messages = {"", "", "", ""};

    public ReadOnlyResultTableModel(FileScrollerTabItem source) {
        // A prefetch size of 0 makes the factory skip window positioning, so the model is returned
        // without any seek; ascending is true for the row fetcher, and the tab item is also used
        // as the message sink.
        this.model =
                new TableModelFactory(CACHE_LIMIT, 0, CACHE_LIMIT, true).create(
                                                                                source.getCacheEntry(),
                                                                                source,
                                                                                Optional.empty());

        this.loader = new ExportTask(model);
    }

    @Override
    public int getCount() {
        return model.getRowCount();
    }

    @Override
    public void addListener(ResultsListener change) {
        // Listeners are refused because no entries can be added or cleared through this collector.
        throw new IllegalStateException(messages[3]);
    }

    @Override
    public void removeListener(ResultsListener change) {
        throw new IllegalStateException(messages[1]);
    }

    @Override
    public void clear() {
        throw new IllegalStateException(messages[2]);
    }

    @Override
    public void addEntries(Collection<ResultEntry> entries) {
        throw new IllegalStateException(messages[0]);
    }

    @Override
    public Optional<ConfirmContent> getStatus() {
        // Each problem reported by the export task's validation becomes a confirmation content
        // with the same title, text and error flag; an empty result stays empty.
        return loader.validate().map(e -> new DefaultConfirmContent(e.getTitle(), e.getText(), e.isError()));
    }

    @Override
    public void export(SplitWriter writer, IProgressMonitor monitor) throws IOException {
        loader.export(writer, monitor);
    }

    @Override
    public void dispose() {
    }

}
