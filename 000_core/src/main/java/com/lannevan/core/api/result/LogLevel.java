package com.lannevan.core.api.result;

public class LogLevel implements java.lang.Comparable<LogLevel> {

    @Override
    public int compareTo(LogLevel other) {
        return 0;
    }
}
