package com.lannevan.core.api.errors;

import org.apache.log4j.Logger;

/** Central reporting of unexpected errors: they go to the error log. */
public final class ErrorReporter {

    private static final Logger LOG = Logger.getLogger(ErrorReporter.class);

    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        LOG.error(error.getMessage(), error);
    }
}
