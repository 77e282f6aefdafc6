package com.lannevan.ui.table.data.model;

import java.util.List;

/**
 * Listener of a table model. Every method does nothing by default; the callbacks the model fires
 * pass on to their synonyms, so a listener overrides whichever name it uses.
 */
public interface ChartUpdateListener {

    default void onRowsAdded(List<TableRow> rows) {
        rowsAdded(rows);
    }

    default void rowsAdded(List<TableRow> rows) {
    }

    default void onRowsRemoved(List<TableRow> rows) {
        rowsRemoved(rows);
    }

    default void rowsRemoved(List<TableRow> rows) {
    }

    /** The model content was reset (refresh, new sort, reload). */
    default void onStarted() {
        onRefresh();
    }

    default void onRefresh() {
        onDataCleared();
    }

    default void onDataCleared() {
        dataReset();
    }

    default void dataReset() {
        onModelRefresh();
    }

    default void onModelRefresh() {
    }

    /** A page move or reload is about to change the loaded rows. */
    default void onFinished() {
    }

    /** A page move or reload changed the loaded rows. */
    default void onChanged() {
    }

    default void onEntriesFiltered(List<TableRow> entries) {
    }

    default void onEntriesReplaced(List<TableRow> entries) {
    }
}
