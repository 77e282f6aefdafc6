package com.lannevan.core.kernel.query.error;

/** Error in the query (the search filter); reported as a warning without a stack trace. */
public class QueryException extends RuntimeException {

    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
