package com.lannevan.core.api;

/** Failure of a core service. */
public class ServiceException extends RuntimeException {

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
