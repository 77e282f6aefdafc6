package com.lannevan.ui.selection.model;

/**
 * Notice about the current selection or table state, e.g. why an export is not possible.
 */
public interface SelectedEntry {

    String getTitle();

    String getText();

    /** @return whether the notice reports an error rather than an information */
    boolean isError();
}
