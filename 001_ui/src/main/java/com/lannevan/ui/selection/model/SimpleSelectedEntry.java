/*
 * Holds a notice whose title, text and error flag are fixed at construction; each getter returns
 * its field unchanged, so the notice never changes after it is built.
 */
package com.lannevan.ui.selection.model;

/**
 * Fixed notice.
 */
public class SimpleSelectedEntry implements SelectedEntry {

    private final String title;
    private final String text;
    private final boolean error;

    public SimpleSelectedEntry(String title, String text, boolean error) {
        this.title = title;
        this.text = text;
        this.error = error;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public boolean isError() {
        return error;
    }
}
