package com.lannevan.core.api.persistence;

/** Failure loading or saving the configuration. */
public class ConfigurationException extends RuntimeException {

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
