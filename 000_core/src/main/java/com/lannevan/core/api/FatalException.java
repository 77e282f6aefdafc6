package com.lannevan.core.api;

/** Failure that ends a request and has already been reported. */
public class FatalException extends RuntimeException {

    public FatalException(String message, Throwable cause) {
        super(message, cause);
    }
}
