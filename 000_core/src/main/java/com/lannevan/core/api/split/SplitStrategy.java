package com.lannevan.core.api.split;

public class SplitStrategy {

    public static class Factory {
    }

    public enum EntryDelimiterLocation {
        BEGINNING, END
    }

    public enum EntryDelimiterType {
        UNDEFINED
    }
}
