package com.lannevan.core.kernel.pattern.conversion;

public class ColumnConversionToken {

    public enum PredefinedToken {
        LEVEL, LOGGER, CLASS
    }
}
