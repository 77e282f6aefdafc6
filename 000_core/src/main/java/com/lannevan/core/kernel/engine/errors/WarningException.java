package com.lannevan.core.kernel.engine.errors;

/** Engine warning: the request goes on, the message is shown as a warning. */
public class WarningException extends RuntimeException {

    public WarningException(String message) {
        super(message);
    }
}
