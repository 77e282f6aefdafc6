/*
 * Immutable carrier for the count a store reports after adding rows.
 */
package com.lannevan.ui.table.db;

public class ChangeSummary {

    public final int count;

    ChangeSummary( final int count ) {
        super();

        this.count = count;
    }

}
