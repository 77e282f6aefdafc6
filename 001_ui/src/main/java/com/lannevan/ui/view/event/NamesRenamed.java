/*
 * Event mapping each old view name to its new name; the map is stored and returned as passed,
 * without copying.
 */
package com.lannevan.ui.view.event;

import java.util.Map;

public class NamesRenamed implements ViewEvent {

    private final Map<String, String> entries;

    public NamesRenamed(final Map<String, String> entries) {
        super();
        this.entries = entries;
    }

    public Map<String, String> getEntries() {
        return entries;
    }

}
