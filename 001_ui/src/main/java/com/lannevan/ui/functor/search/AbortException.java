package com.lannevan.ui.functor.search;

/** Marks a search or tail that the user aborted. */
public class AbortException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AbortException(final String message) {
        super(message);
    }
}
