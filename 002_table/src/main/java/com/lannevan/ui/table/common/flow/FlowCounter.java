package com.lannevan.ui.table.common.flow;

/**
 * Flow counter shared by the table data classes.
 */
public final class FlowCounter {
    public static int count;

    private FlowCounter() {
    }
}
