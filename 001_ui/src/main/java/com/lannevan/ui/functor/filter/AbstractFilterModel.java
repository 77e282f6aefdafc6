/*
 * Holds the state that every filter model shares: an identity given a random UUID at construction,
 * a display name, and the removable, enabled and can-add-filter flags. The setters for those three
 * flags fire through one per-instance BooleanPropertyListeners only when the value really changes.
 * Disposal is a one-way flag, and isDisposable gates it. Equality and hashing look at the id
 * alone, compared without regard to case, and equality also needs the exact same runtime class.
 */
package com.lannevan.ui.functor.filter;

import java.util.UUID;

import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.StringUtils;

@XmlType
public abstract class AbstractFilterModel implements FilterModel {

    private String id;
    private String name;
    private boolean isRemovable = true;
    private boolean isEnabled = true;
    private boolean canAddFilter = true;
    private boolean isDisposed;
    private boolean isDisposable = true;

    /**
     * One notifier per model, final for the model's lifetime; views register on it through
     * getBaseListenerSupport.
     */
    private final BooleanPropertyListeners listenerSupport = new BooleanPropertyListeners();

    public BooleanPropertyListeners getBaseListenerSupport() {
        return listenerSupport;
    }

    protected AbstractFilterModel() {
        // Each new model starts with a distinct id; setId replaces it when a stored model is
        // restored, as in the fromPojo factories.
        id = UUID.randomUUID().toString();
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isRemovable() {
        return isRemovable;
    }

    @Override
    public void setRemovable(boolean removable) {
        // Listeners hear only real transitions, so setRemovable(true) on a new model, already
        // true, fires nothing.
        if (isRemovable != removable) {
            isRemovable = removable;
            listenerSupport.fireRemovableChanged(isRemovable);
        }
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            listenerSupport.fireEnabledChanged(isEnabled);
        }
    }

    @Override
    public boolean canAddFilter() {
        return canAddFilter;
    }

    @Override
    public void setCanAddFilter(boolean canAddFilter) {
        if (this.canAddFilter != canAddFilter) {
            this.canAddFilter = canAddFilter;
            listenerSupport.fireCanAddFilterChanged(this.canAddFilter);
        }
    }

    @Override
    public void disposeModel() {
        // If isDisposable is false this does nothing and isDisposed stays false; no method here
        // ever resets isDisposed to false.
        if (isDisposable) {
            isDisposed = true;
        }
    }

    @Override
    public boolean isDisposed() {
        return isDisposed;
    }

    @Override
    public boolean isDisposable() {
        return isDisposable;
    }

    @Override
    public void setDisposable(boolean disposable) {
        // Only gates later disposeModel calls; a model that is already disposed stays disposed.
        isDisposable = disposable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means two different subclasses never match, even with the same id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AbstractFilterModel that = (AbstractFilterModel) o;
        // Ids match regardless of case, and two null ids count as equal.
        return StringUtils.equalsIgnoreCase(getId(), that.getId());
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Lower-casing keeps the hash consistent with the case-insensitive equals, so "ABC" and
        // "abc" hash alike; a null id gives 31 * 1 + 0 = 31.
        result = 31 * result + ((getId() == null) ? 0 : getId().toLowerCase().hashCode());
        return result;
    }
}
