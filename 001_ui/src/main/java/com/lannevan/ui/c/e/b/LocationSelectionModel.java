/*
 * Holds the observable state behind a location chooser: the available data sources, filter and
 * name text, the selected path, the favorite, recent and excluded path lists, and ready, busy and
 * checked flags. All are JFace data-binding observables created in one Realm, so widgets can bind
 * to them directly. On construction it registers a listener with the ConfigurationController taken
 * from ApplicationRegistry and fills the source list; each DataSourcesEvent refills it.
 * disposeModel unhooks the listener and disposes the observables, guarded by the disposed and
 * disposable flags.
 */
package com.lannevan.ui.c.e.b;

import com.lannevan.core.api.data.AbstractDataSource;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.core.local.path.LocalPath.LocalPathFactory;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.path.ShellPath;
import com.lannevan.core.shell.path.ShellPath.ShellPathFactory;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.model.DisposableModel;
import com.lannevan.ui.common.observer.EventListener;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.config.event.ConfigurationEvent;
import com.lannevan.ui.config.event.DataSourcesEvent;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;

public class LocationSelectionModel implements DisposableModel {

    private final WritableValue readyFlag;
    private final WritableValue busyFlag;
    private final ConfigurationController configController;
    private final EventListener<ConfigurationEvent> configListener;
    /**
     * After each reload, the local data source comes first, followed by the shell data sources
     * from the configuration.
     */
    private final ObservableList sources;
    private final IObservableValue filterText;
    private final IObservableValue nameText;
    private final IObservableValue selectedPath;
    private final IObservableList favoritePaths;
    private final IObservableList recentPaths;
    private final IObservableList excludedPaths;
    /**
     * disposed is set only by disposeModel; disposable starts true in the constructor and lets an
     * owner block disposal.
     */
    private boolean disposed;
    private boolean disposable;
    private final WritableValue checkedFlag;

/**
 * Every observable is created in the realm from RealmUtil, so reads and writes must happen on that
 * realm's thread.
 */
public LocationSelectionModel() {
        this(RealmUtil.getRealm());
    }

private LocationSelectionModel(Realm realm) {
        this.disposable = true;
        // Configuration events other than DataSourcesEvent are ignored.
        this.configListener = event -> {
            if (event instanceof DataSourcesEvent) {
                reloadSources();
            }
        };
        configController = ApplicationRegistry.getBean(ConfigurationController.class);
        configController.addListener(configListener);
        // sources must exist before reloadSources runs, because reloadSources reads its realm;
        // swapping these two lines would throw a NullPointerException.
        sources = new WritableList(realm, new ArrayList(), AbstractDataSource.class);
        reloadSources();
        filterText = new WritableValue(realm, (Object)null, String.class);
        nameText = new WritableValue(realm, (Object)null, String.class);
        selectedPath = new WritableValue(realm, (Object)null, FileSystemPath.class);
        favoritePaths = new WritableList(realm, new ArrayList(), FileSystemPath.class);
        recentPaths = new WritableList(realm, new ArrayList(), FileSystemPath.class);
        excludedPaths = new WritableList(realm, new ArrayList(), FileSystemPath.class);
        // ready starts true, while busy and checked start false. isReady, isBusy and isChecked
        // unbox these values, so setting any of them to null makes those getters throw.
        readyFlag = new WritableValue(realm, Boolean.valueOf(true), Boolean.class);
        busyFlag = new WritableValue(realm, Boolean.FALSE, Boolean.class);
        checkedFlag = new WritableValue(realm, Boolean.FALSE, Boolean.class);
    }

/**
 * The refill is queued with asyncExec, so the list changes on the realm thread even when the event
 * arrives on another thread. Until the runnable runs, the list stays empty or stale. Clearing
 * before adding means bound viewers see a removal followed by additions.
 */
public void reloadSources() {
        final Realm realm = sources.getRealm();
        realm.asyncExec(() -> {
            sources.clear();
            sources.add(LocalDataSource.getInstance());
            Set<ShellDataSource> shellSources = configController.getDataSourcesOfType(ShellDataSource.class);
            sources.addAll(shellSources);
        });
}

/**
 * Removes only the configuration listener; the observables stay alive. disposeModel also removes
 * the listener.
 */
public void unregisterListener() {
        configController.removeListener(configListener);
    }

public IObservableList getSources() {
        return sources;
    }

public boolean hasSelectedPath() {
        return selectedPath.getValue() != null;
    }

public FileSystemPath getSelectedPath() {
        return (FileSystemPath)selectedPath.getValue();
    }

/**
 * Returns null when nothing is selected, otherwise the selected path with its wildcards removed.
 */
public FileSystemPath getSelectedPathWithoutWildcards() {
        return getSelectedPath() != null ? getSelectedPath().removeWildcards() : null;
    }

public IObservableValue selectedPathValue() {
        return selectedPath;
    }

/**
 * Any DataPath is accepted here, but getSelectedPath and resolveSelectedPath cast the value to
 * FileSystemPath, so it must be one.
 */
public void setSelectedPath(DataPath path) {
        selectedPath.setValue(path);
    }

public WritableValue getCheckedFlagValue() {
        return checkedFlag;
    }

public boolean isChecked() {
        return ((Boolean)checkedFlag.getValue()).booleanValue();
    }

public void setChecked(boolean value) {
        checkedFlag.setValue(Boolean.valueOf(value));
    }

/**
 * Does not return the selection itself; it builds a new path of the same kind. A ShellPath yields
 * a path created for the same shell data source, and a LocalPath yields LocalPathFactory.create().
 * No selection, or any other path type, gives null.
 */
public FileSystemPath resolveSelectedPath() {
        FileSystemPath path = (FileSystemPath)selectedPath.getValue();
        FileSystemPath resolved = null;
        if (path != null) {
            if (path instanceof ShellPath) {
                resolved = ShellPathFactory.create((ShellDataSource)path.getDataSource());
            } else if (path instanceof LocalPath) {
                resolved = LocalPathFactory.create();
            }
        }
        return resolved;
    }

public IObservableList getFavoritePaths() {
        return favoritePaths;
    }

public IObservableList getRecentPaths() {
        return recentPaths;
    }

public IObservableList getExcludedPaths() {
        return excludedPaths;
    }

public String getFilterText() {
        return (String)filterText.getValue();
    }

public IObservableValue filterTextValue() {
        return filterText;
    }

public void setFilterText(String filterText) {
        this.filterText.setValue(filterText);
    }

public String getNameText() {
        return (String)nameText.getValue();
    }

public IObservableValue nameTextValue() {
        return nameText;
    }

public void setNameText(String nameText) {
        this.nameText.setValue(nameText);
    }

public boolean isReady() {
        return ((Boolean)readyFlag.getValue()).booleanValue();
    }

public IObservableValue readyValue() {
        return readyFlag;
    }

public boolean isBusy() {
        return ((Boolean)busyFlag.getValue()).booleanValue();
    }

public IObservableValue busyValue() {
        return busyFlag;
    }

public void setBusy(boolean busy) {
        busyFlag.setValue(Boolean.valueOf(busy));
    }

    @Override
    public void disposeModel() {
        // Calling this a second time, or while disposable is false, does nothing. Values and lists
        // are emptied before disposal so bound widgets see an empty state before their observables
        // go away.
        if (!isDisposed() && isDisposable()) {
            configController.removeListener(configListener);
            filterText.setValue(null);
            nameText.setValue(null);
            selectedPath.setValue(null);
            sources.clear();
            favoritePaths.clear();
            recentPaths.clear();
            excludedPaths.clear();
            sources.dispose();
            selectedPath.dispose();
            favoritePaths.dispose();
            recentPaths.dispose();
            excludedPaths.dispose();
            filterText.dispose();
            nameText.dispose();
            readyFlag.dispose();
            busyFlag.dispose();
            this.disposed = true;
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

    /**
     * Passing false turns disposeModel into a no-op until it is set back to true.
     */
    @Override
    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }

public static boolean mirrorFlag;
}
