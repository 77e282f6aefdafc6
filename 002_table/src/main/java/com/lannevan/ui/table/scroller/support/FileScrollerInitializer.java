/*
 * Wires a scrolling table into every file scroller tab that TabItemFileScrollerObserver announces.
 * For each tab a table model is built, wrapped in a FileScrollerComposite that becomes the tab's
 * control, and the tab's model receives a read-only detail model. When building the model, a tab
 * with a preselected result entry gets a model centred on that entry; otherwise it gets a model
 * over the tab's cache entry. Loading progress goes to the window's progress bar when one exists.
 */
package com.lannevan.ui.table.scroller.support;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.application.h.TableProgressBarsManager;
import com.lannevan.ui.application.h.TableProgressComposite;
import com.lannevan.ui.functor.observer.TabItemFileScrollerObserver;
import com.lannevan.ui.functor.view.FileScrollerTabItem;
import com.lannevan.ui.table.scrolling.ReadOnlyResultTableModel;
import com.lannevan.ui.table.scrolling.ScrollingTableModel;
import com.lannevan.ui.table.scrolling.TableModelFactory;
import com.lannevan.ui.table.scrollview.FileScrollerComposite;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Initializer class which connects all required parts to create a scroller here.
 */
public class FileScrollerInitializer {
    public FileScrollerInitializer() {
        // Each instance registers its own listener, so two initializers would each set up every
        // announced tab.
        TabItemFileScrollerObserver.getInstance().addListener(tabItemView -> {
            setupScroller(tabItemView);
        });
    }

    private void setupScroller(final FileScrollerTabItem tabItemView) {
        final com.lannevan.ui.functor.searchtail.FileScrollerTabItem source = tabItemView.getModel();
        final ScrollingTableModel model = createModel(tabItemView);
        FileScrollerComposite scroller =
            new FileScrollerComposite(tabItemView.getParent(), model, source.getResultEntry());
        // The tab shows the composite's container rather than the composite itself.
        tabItemView.setControl(scroller.getContainer());
        source.setDetailModel(new ReadOnlyResultTableModel(source));
    }

    private ScrollingTableModel createModel(final FileScrollerTabItem tabItem) {
        final com.lannevan.ui.functor.searchtail.FileScrollerTabItem source = tabItem.getModel();

        Optional<ResultEntry> initialEntry = source.getResultEntry();
        // This Optional is never empty, because createProgressMonitor falls back to a
        // NullProgressMonitor instead of returning null.
        Optional<IProgressMonitor> progressMonitor = Optional.of(createProgressMonitor(tabItem));

        // A present entry makes the factory build the model around that entry's position;
        // otherwise the whole cache entry is used.
        if (initialEntry.isPresent()) {
            return new TableModelFactory().createAround(initialEntry.get(), source, progressMonitor);
        } else {
            return new TableModelFactory().create(source.getCacheEntry(), source, progressMonitor);
        }
    }

    private IProgressMonitor createProgressMonitor(FileScrollerTabItem tabItem) {
        Shell shell = tabItem.getParent().getShell();
        TableProgressComposite tableProgressComposite =
            TableProgressBarsManager.getInstance().getComposite(shell);

        // When no progress composite is registered for this shell, a NullProgressMonitor discards
        // the updates, so the factory needs no null checks.
        if (tableProgressComposite != null) {
            return tableProgressComposite.getProgressMonitor();
        } else {
            return new NullProgressMonitor();
        }
    }

}
