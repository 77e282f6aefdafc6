package com.lannevan.core.api.result;

/**
 * Maps stored log-level codes back to log levels.
 */
public interface ResultEntryLogLevelFactory {

    LogLevel fromCode(Integer code);
}
