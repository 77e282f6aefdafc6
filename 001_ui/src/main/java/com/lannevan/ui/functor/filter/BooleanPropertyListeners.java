/*
 * Keeps separate listener lists for the removable, enabled and can-add-filter boolean properties
 * of a filter model. AbstractFilterModel owns one instance and calls the protected fire methods
 * from its setters after a change. Delivery to each list goes through the inherited notifyBooleans
 * helper. Registration order is kept, and nothing stops the same listener from being added twice.
 */
package com.lannevan.ui.functor.filter;

import java.util.ArrayList;
import java.util.List;

import com.lannevan.ui.listeners.ListenerNotifier;
import com.lannevan.ui.listeners.ValueListener;

public class BooleanPropertyListeners extends ListenerNotifier {

    /**
     * Backed by ArrayList: a listener added twice is notified twice, and a remove call drops only
     * its first occurrence.
     */
    private final List<ValueListener<Boolean>> removableListeners = new ArrayList<>();
    private final List<ValueListener<Boolean>> enabledListeners = new ArrayList<>();
    private final List<ValueListener<Boolean>> canAddFilterListeners = new ArrayList<>();

    public void addRemovableListener(ValueListener<Boolean> listener) {
        removableListeners.add(listener);
    }

    public void removeRemovableListener(ValueListener<Boolean> listener) {
        removableListeners.remove(listener);
    }

    public void addEnabledListener(ValueListener<Boolean> listener) {
        enabledListeners.add(listener);
    }

    public void removeEnabledListener(ValueListener<Boolean> listener) {
        enabledListeners.remove(listener);
    }

    public void addCanAddFilterListener(ValueListener<Boolean> listener) {
        canAddFilterListeners.add(listener);
    }

    public void removeCanAddFilterListener(ValueListener<Boolean> listener) {
        canAddFilterListeners.remove(listener);
    }

    /**
     * Protected, so only this package or subclasses can raise the event; outside code can only
     * subscribe.
     */
    protected void fireRemovableChanged(Boolean value) {
        notifyBooleans(removableListeners, value);
    }

    protected void fireEnabledChanged(Boolean value) {
        notifyBooleans(enabledListeners, value);
    }

    protected void fireCanAddFilterChanged(Boolean value) {
        notifyBooleans(canAddFilterListeners, value);
    }
}
