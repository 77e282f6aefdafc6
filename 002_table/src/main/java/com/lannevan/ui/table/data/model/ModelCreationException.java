package com.lannevan.ui.table.data.model;

/**
 * Failure creating a data model or its database table.
 */
public class ModelCreationException extends Exception {

    public ModelCreationException(final Throwable cause) {
        super(cause);
    }
}
