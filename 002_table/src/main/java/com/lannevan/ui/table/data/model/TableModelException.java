package com.lannevan.ui.table.data.model;

import java.io.IOException;

/**
 * Failure reading or writing model rows. It is an IOException, so row exports may pass it on.
 */
public class TableModelException extends IOException {

    public TableModelException(final Throwable cause) {
        super(cause);
    }
}
