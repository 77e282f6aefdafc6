/*
 * Declares the lifecycle of a model (loading and ready flags, refresh, disposal), its listener
 * registration and its row cursor; DataSet declares the same methods with matching signatures.
 */
package com.lannevan.ui.table.data.api;

import com.lannevan.ui.table.cursor.RowCursor;
import com.lannevan.ui.table.data.DataEventListenersRegistry;
import com.lannevan.ui.table.data.model.ChartUpdateListener;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Lifecycle, listeners and cursor of a table model.
 */
public interface ModelCore {

    void addEventListener(ChartUpdateListener listener);

    void removeEventListener(ChartUpdateListener listener);

    DataEventListenersRegistry getListenersRegistry();

    ModelAdapter getAdapter();

    boolean isLoading();

    void setLoading(boolean loading);

    boolean isReady();

    void setReady(boolean ready);

    void refresh(IProgressMonitor monitor);

    /**
     * Returns the row cursor; DataSet's getCursor and getWindow defaults delegate to it.
     */
    RowCursor getCache();

    int getRowCount();

    boolean isUpToDate();

    void disposeModel();
}
