package com.lannevan.ui.functor.searchtail;

/**
 * How results are accumulated: a one-off search, or a monitor (tail) that keeps adding. Each mode is named by the
 * text its search/tail button shows.
 */
public enum AccumulationMode {

    SEARCH(SearchTailButtonModel.LABEL_SEARCH), MONITOR(SearchTailButtonModel.LABEL_TAIL);

    private final String name;

    AccumulationMode(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The first mode named by the text (ignoring case), or null. */
    public static AccumulationMode getType(final String text) {
        for (final AccumulationMode mode : values()) {
            if (mode.name.equalsIgnoreCase(text)) {
                return mode;
            }
        }
        return null;
    }

    public static boolean isOfType(final AccumulationMode mode, final String text) {
        return getType(text) == mode;
    }

    public static boolean isSearch(final String text) {
        return isOfType(SEARCH, text);
    }

    public static boolean isMonitor(final String text) {
        return isOfType(MONITOR, text);
    }
}
