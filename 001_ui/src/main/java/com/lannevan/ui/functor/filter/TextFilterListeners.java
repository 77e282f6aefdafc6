/*
 * Keeps four listener lists for a text filter: its text, its removable and enabled flags, and its
 * TextFilterType. Text and flag changes go through the inherited notifyStrings and notifyBooleans
 * helpers. Type changes run on the SWT default display's thread through syncExec, with the caller
 * blocked until all type listeners are done. The flag lists here are separate from the
 * BooleanPropertyListeners held by AbstractFilterModel, whose setters fire only that other
 * notifier.
 */
package com.lannevan.ui.functor.filter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

import com.lannevan.ui.listeners.ListenerNotifier;
import com.lannevan.ui.listeners.ValueListener;

public class TextFilterListeners extends ListenerNotifier {

    private final List<ValueListener<String>> textListeners = new ArrayList<>();
    /**
     * These flag listeners get events only from fireRemovableChanged and fireEnabledChanged below,
     * not from the base model's setters.
     */
    private final List<ValueListener<Boolean>> removableListeners = new ArrayList<>();
    private final List<ValueListener<Boolean>> enabledListeners = new ArrayList<>();
    private final List<ValueListener<TextFilterType>> typeListeners = new ArrayList<>();

    public void addTextListener(ValueListener<String> listener) {
        textListeners.add(listener);
    }

    public void removeTextListener(ValueListener<String> listener) {
        textListeners.remove(listener);
    }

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

    public void addTypeListener(ValueListener<TextFilterType> listener) {
        typeListeners.add(listener);
    }

    public void removeTypeListener(ValueListener<TextFilterType> listener) {
        typeListeners.remove(listener);
    }

    protected void fireTextChanged(String value) {
        notifyStrings(textListeners, value);
    }

    protected void fireRemovableChanged(Boolean value) {
        notifyBooleans(removableListeners, value);
    }

    protected void fireEnabledChanged(Boolean value) {
        notifyBooleans(enabledListeners, value);
    }

    protected void fireTypeChanged(TextFilterType value) {
        // Runs on the display thread and makes the caller wait, the same as time-frame filter
        // changes elsewhere in this package.
        Display.getDefault().syncExec(() -> typeListeners.forEach(l -> l.handleValue(value)));
    }
}
