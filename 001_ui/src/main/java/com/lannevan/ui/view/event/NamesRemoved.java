/*
 * Event listing removed view names; the collection is stored and returned as passed, without
 * copying.
 */
package com.lannevan.ui.view.event;

import java.util.Collection;

public class NamesRemoved implements ViewEvent {

    private final Collection<String> items;

    public NamesRemoved(final Collection<String> items) {
        super();

        this.items = items;
    }

    public Collection<String> getItems() {
        return items;
    }

}
