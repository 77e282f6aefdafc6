/*
 * Event carrying text for a status label; the text is stored as given and may be null.
 */
package com.lannevan.ui.view.event;

public class LabelChanged implements ViewEvent {

    private final String text;

    public LabelChanged(final String text) {
        super();
        this.text = text;
    }

    public String getText() {
        return text;
    }

}
