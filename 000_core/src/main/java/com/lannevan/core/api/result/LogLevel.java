package com.lannevan.core.api.result;

import com.lannevan.core.api.model.loglevel.LogLevelCategory;

import java.util.Objects;

/**
 * Log level assigned to a result entry: a log-level type of the configuration, with its category
 * (colours), icon and code. Lower levels are more severe; code and level 0 mean "no level".
 */
public class LogLevel implements Comparable<LogLevel> {

    private final String name;

    private final LogLevelCategory category;

    private final String imageKey;

    private final int code;

    public LogLevel(String name, LogLevelCategory category, String imageKey, int code) {
        this.name = name;
        this.category = category;
        this.imageKey = imageKey;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public LogLevelCategory getCategory() {
        return category;
    }

    /** The colours of the level: those of its category. */
    public LogLevelCategory getStyle() {
        return category;
    }

    public LogLevelCategory getColors() {
        return category;
    }

    /** The key of the level's icon. */
    public String getType() {
        return imageKey;
    }

    public String getImageKey() {
        return imageKey;
    }

    public int getCode() {
        return code;
    }

    /** The rank of the level: its position in the configuration (1 = most severe), 0 for none. */
    public int getLevel() {
        return code;
    }

    @Override
    public int compareTo(LogLevel other) {
        return Integer.compare(code, other.code);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LogLevel && code == ((LogLevel) obj).code && Objects.equals(name, ((LogLevel) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, code);
    }

    @Override
    public String toString() {
        return name;
    }
}
