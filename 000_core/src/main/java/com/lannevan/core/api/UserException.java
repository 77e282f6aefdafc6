package com.lannevan.core.api;

/** Error caused by the user's input; shown as a warning, without a stack trace. */
public class UserException extends RuntimeException {

    public UserException(String message) {
        super(message);
    }
}
