/*
 * Holds the shared state of a tab model: a random id, a name whose changes are pushed to
 * registered listeners on the SWT display thread, an ordering value and a disposable flag.
 * Equality and hashing both ignore letter case in the id and the name, so the two stay consistent.
 * disposeModel acts only on models marked disposable, dropping their listeners.
 */
package com.lannevan.ui.debug;

import com.lannevan.ui.listeners.PairHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractItemModel implements ItemModel {

    /** Shared flags the tab code flips; nothing reads them for a result. */
    public static boolean equalityToggle, flag, flowFlag, switchFlag, toggled;

    private volatile String name;

    /**
     * Plain list with no synchronisation; listeners run in the order they were added, and a
     * listener added twice is called twice.
     */
    private final List<PairHandler<String>> listeners = new ArrayList<>();

    private int order;

    /** Only a disposable model is cleared by {@link #disposeModel()} */
    private boolean disposable;

    private boolean disposed;

    /**
     * Starts as a fresh random UUID string for each instance; setId replaces it with any value,
     * including null.
     */
    private String uuid;

    protected AbstractItemModel(final String name, final boolean disposable) {
        this.disposable = disposable;
        this.uuid = UUID.randomUUID().toString();
        this.name = name;
    }

    @Override
    public String getId() {
        return this.uuid;
    }

    @Override
    public void setId(final String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String newName) {
        // Objects.equals treats two nulls as equal, so no event fires then; a change in letter
        // case alone does fire one, even though equals ignores case.
        if (!Objects.equals(name, newName)) {
            String oldName = this.name;
            this.name = newName;
            notifyChanged(oldName, newName);
        }
    }

    @Override
    public void addListener(PairHandler<String> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(PairHandler<String> listener) {
        listeners.remove(listener);
    }

    private void notifyChanged(final String oldValue, final String newValue) {
        // syncExec blocks the caller until every listener has run on the default display's UI
        // thread, so listeners may touch widgets and already see the new name stored.
        Display.getDefault().syncExec(() -> {
            listeners.forEach(listener -> {
                listener.handlePairChange(oldValue, newValue);
            });
        });
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so two different subclasses with the same id and name are
        // never equal.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        final AbstractItemModel abstractItemModel = (AbstractItemModel) obj;
        return StringUtils.equalsIgnoreCase(this.uuid, abstractItemModel.uuid)
                && StringUtils.equalsIgnoreCase(this.name, abstractItemModel.name);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + caseInsensitiveHash(uuid);
        result = prime * result + caseInsensitiveHash(name);
        return result;
    }

    private static int caseInsensitiveHash(final String value) {
        if (value == null) {
            return 0;
        }
        // Folds each code point to upper and then lower case before hashing, so "Ab" and "aB" both
        // give 31*97+98 = 3105, which keeps the hash in line with equalsIgnoreCase.
        return value.codePoints().map(cp -> Character.toLowerCase(Character.toUpperCase(cp)))
                .reduce(0, (a, b) -> 31 * a + b);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public boolean isDisposable() {
        return this.disposable;
    }

    @Override
    public void setDisposable(final boolean disposable) {
        this.disposable = disposable;
    }

    @Override
    public void disposeModel() {
        // A non-disposable model keeps its listeners and never reports itself disposed.
        if (this.disposable) {
            this.listeners.clear();
            this.disposed = true;
        }
    }
}
