/*
 * Callback pair that JobQueue invokes around each job it runs.
 */
package com.lannevan.ui.table.columns;

/**
 * <h2>JobListener Interface</h2><br>
 */
public interface JobListener
{
    void onRunStart();
    void onRunEnd();
}
