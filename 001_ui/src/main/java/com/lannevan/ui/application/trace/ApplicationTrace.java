package com.lannevan.ui.application.trace;

import com.lannevan.ui.application.tracing.TraceLog;

/**
 * Tracing calls of the table code, written to {@link TraceLog} (which is switched off in this build).
 */
public final class ApplicationTrace {

    private ApplicationTrace() {
    }

    public static void enter(final Object... args) {
        TraceLog.enter(args);
    }

    public static void exit() {
        TraceLog.exitVoid();
    }

    public static void exit(final Object value) {
        TraceLog.exit(value);
    }

    /** Leaves the method with the given result. */
    public static void leave(final Object value) {
        TraceLog.exit(value);
    }

    /** Leaves the method with the given result. */
    public static void result(final Object value) {
        TraceLog.exit(value);
    }

    /** Starts a traced block. */
    public static void begin() {
        TraceLog.begin();
    }

    /** Ends a traced block. */
    public static void end() {
        TraceLog.end();
    }

    public static void log(final Object message) {
        TraceLog.log(message);
    }

    /** Ends a run of {@link #log(Object)} lines started by {@link #redirectTrace(Object...)}. */
    public static void log() {
        TraceLog.exitVoid();
    }

    /** Starts a run of traced values. */
    public static void redirectTrace(final Object... args) {
        TraceLog.enter(args);
    }
}
