/*
 * Keeps an observable list of HistoryEntryModel rows in step with the singleton history
 * controller. The constructor fills the list from the controller's current entries before it
 * registers the listener. Each later controller event then converts or matches entries through the
 * anonymous HistoryListener. Rows are matched to stored entries by their source link. disposeModel
 * unregisters and empties the list at most once, and only while the model is disposable.
 */
package com.lannevan.ui.i.b;

import com.lannevan.ui.history.impl.HistoryControllerImpl;
import com.lannevan.ui.history.impl.HistoryListener;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.model.DisposableModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

/**
 * The rows of the history tab, kept in step with the history controller.
 */
public class HistoryModel implements DisposableModel {
    private final IObservableList entries;
    private final HistoryControllerImpl controller = HistoryControllerImpl.getInstance();
    private final HistoryListener observer = new HistoryListener() {
        @Override
        public void onAdded(HistoryEntryPojo entry) {
            entries.add(entry.toModel());
        }

        @Override
        public void onRemoved(HistoryEntryPojo entry) {
            removeItems(List.of(entry));
        }

        @Override
        public void addItems(List<HistoryEntryPojo> added) {
            added.forEach(this::onAdded);
        }

        @Override
        public void removeItems(List<HistoryEntryPojo> removed) {
            // Matching rows are gathered first and removed in one call, so the list is not
            // modified while it is iterated. Matching relies on the pojos' equals, which
            // HistoryEntryPojo does not override, so only the same stored object matches.
            List<Object> rows = new ArrayList<>();
            for (Object row : entries) {
                if (removed.contains(((HistoryEntryModel) row).getSource())) {
                    rows.add(row);
                }
            }
            entries.removeAll(rows);
        }

        @Override
        public void onCleared() {
            entries.clear();
        }

        @Override
        public void onReplaced(HistoryPojo history) {
            // A replaced history discards every row, then rebuilds the rows from the new entries.
            entries.clear();
            addItems(history.getHistoryEntries());
        }
    };
    /**
     * While false, disposeModel does nothing and the model stays subscribed to the controller.
     */
    private boolean disposable = true;
    private boolean disposed;

    public HistoryModel() {
        this(RealmUtil.getRealm());
    }

    public HistoryModel(Realm realm) {
        // All changes to this list, including those made from controller events, have to happen in
        // the given realm.
        entries = new WritableList(realm, new ArrayList<>(), HistoryEntryModel.class);
        observer.addItems(controller.getEntries());
        controller.addListener(observer);
    }

    public IObservableList getEntries() {
        return entries;
    }

    @Override
    public void disposeModel() {
        if (!disposed && disposable) {
            controller.removeListener(observer);
            entries.clear();
            entries.dispose();
            disposed = true;
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public boolean isDisposable() {
        return disposable;
    }

    @Override
    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }
}
