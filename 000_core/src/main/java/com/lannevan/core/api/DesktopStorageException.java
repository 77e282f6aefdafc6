package com.lannevan.core.api;

/** Failure storing or reading desktop state as XML. */
public class DesktopStorageException extends RuntimeException {

    public DesktopStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
