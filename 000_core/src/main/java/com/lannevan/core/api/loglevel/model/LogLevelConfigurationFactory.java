/*
 * Singleton that builds a new default log-level configuration on every call. The configuration has
 * the categories ERROR, WARN, INFO and DEBUG in that order, each with a hex color string and one
 * or more level types.
 */
package com.lannevan.core.api.loglevel.model;

import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.model.loglevel.LogLevelType;

/**
 * Creates log-level configurations with the common levels: ERROR (fatal, error), WARN, INFO and
 * DEBUG (debug, trace) categories with the usual level words as patterns.
 */
public class LogLevelConfigurationFactory {

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final LogLevelConfigurationFactory INSTANCE = new LogLevelConfigurationFactory();

    private LogLevelConfigurationFactory() {
    }

    public static LogLevelConfigurationFactory getInstance() {
        return INSTANCE;
    }

    public LogLevelConfiguration createConfiguration() {
        // Nothing is shared between calls, so callers may edit the result without affecting
        // configurations created later.
        LogLevelConfiguration configuration = new LogLevelConfiguration("Default");
        LogLevelCategory error = new LogLevelCategory("ERROR", "#FFC8C8");
        // ERROR holds two types, FATAL before ERROR, and DEBUG below likewise holds DEBUG before
        // TRACE; WARN and INFO hold one type each.
        error.add(new LogLevelType("FATAL", "fatal", "FATAL", "CRITICAL", "EMERG", "ALERT"));
        error.add(new LogLevelType("ERROR", "error", "ERROR", "SEVERE", "ERR"));
        configuration.add(error);
        LogLevelCategory warn = new LogLevelCategory("WARN", "#FFF0C0");
        warn.add(new LogLevelType("WARN", "warning", "WARN", "WARNING"));
        configuration.add(warn);
        LogLevelCategory info = new LogLevelCategory("INFO", "#FFFFFF");
        info.add(new LogLevelType("INFO", "info", "INFO", "NOTICE", "CONFIG"));
        configuration.add(info);
        LogLevelCategory debug = new LogLevelCategory("DEBUG", "#E8F0FF");
        debug.add(new LogLevelType("DEBUG", "debug", "DEBUG", "FINE"));
        debug.add(new LogLevelType("TRACE", "trace", "TRACE", "FINER", "FINEST"));
        configuration.add(debug);
        return configuration;
    }
}
