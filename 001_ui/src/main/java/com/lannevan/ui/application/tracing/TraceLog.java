/*
 * Writes per-thread trace lines for method entry, exit and ad-hoc messages to the calling class's
 * logger, each line prefixed with a timestamp and indented by the thread's current call depth.
 * enter pushes a start time and raises the depth, while exit lowers the depth and pops that start
 * time to report elapsed milliseconds, so the two calls must pair up on the same thread. Depth and
 * start times are kept in synchronized maps keyed by thread. Every public trace method returns at
 * once while isEnabled reports false, and its code always does.
 */
package com.lannevan.ui.application.tracing;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Logs method entry and exit per thread, indented by call depth, with optional
 * elapsed time and caller location.
 */
public class TraceLog {

    public static boolean verbose = false;

    private static final boolean ENABLED = false;

    private static boolean includeLocation = true;
    private static boolean timing = true;

    /**
     * Only put and get are called on these maps, so each thread that has traced keeps its entries.
     */
    private static Map<Thread, Integer> depthByThread = Collections.synchronizedMap(new HashMap<>());
    /**
     * Each thread has a stack of start times in milliseconds: enter pushes, exit pops, and nested
     * calls are therefore timed innermost first.
     */
    private static Map<Thread, Deque<Long>> startTimesByThread = Collections.synchronizedMap(new HashMap<>());

    /**
     * Suppress default constructor for noninstantiability
     */
    private TraceLog() {
    }

    private static void logWithTimestamp(Logger logger, String s) {
        // A fresh formatter on each call means threads never share SimpleDateFormat state.
        SimpleDateFormat formatter = new SimpleDateFormat(stringTable[7]);
        String formattedDate = formatter.format(new Date());
        // Fatal is log4j's highest level, so these lines appear under any level setting short of
        // OFF.
        logger.fatal(new StringBuilder(formattedDate).append(stringTable[8]).append(s).toString());
    }

    public static void enter(Object... obj) {
        if (!isEnabled()) {
            return;
        }

        // The start time is pushed before the caller lookup and the entry line are built, so the
        // reported elapsed time includes this method's own logging.
        if (timing) {
            currentStartTimes().push(System.currentTimeMillis());
        }
        StackTraceElement caller = callerFrame();
        Logger l = Logger.getLogger(caller.getClassName());

        StringBuilder sb = new StringBuilder();
        sb.append(indentation());
        sb.append(caller.getMethodName());
        sb.append(joinArgs(obj));
        sb.append(stringTable[9]);
        if (includeLocation) {
            sb.append(stringTable[10]).append(caller.getFileName()).append("").append(caller.getLineNumber()).append("");
        }
        logWithTimestamp(l, sb.toString());

        // The depth rises only after logging, so the entry line sits at the outer depth and lines
        // logged inside the traced call sit one level deeper.
        incrementDepth();
    }

    private static Deque<Long> currentStartTimes() {
        Thread thread = Thread.currentThread();
        Deque<Long> result = startTimesByThread.get(thread);
        if (result == null) {
            result = new ArrayDeque<>();
            startTimesByThread.put(thread, result);
        }
        return result;
    }

    /** Starts a traced block (an {@link #enter(Object...)} without arguments). */
    public static void begin() {
        // Calling enter from here adds a TraceLog frame, and callerFrame skips that frame so the
        // method that called begin is still reported.
        enter();
    }

    /** Ends a traced block. */
    public static void end() {
        exitVoid();
    }

    public static void exitVoid() {
        // A null return value selects the no-value form of the exit line.
        exit((Object) null);
    }

    public static void exit(Object retval) {
        if (!isEnabled()) {
            return;
        }

        // Lowering the depth before the line is built makes the exit line align with its matching
        // entry line.
        decrementDepth();
        StackTraceElement caller = callerFrame();
        Logger l = Logger.getLogger(caller.getClassName());

        StringBuilder sb = new StringBuilder();
        sb.append(indentation());
        sb.append(caller.getMethodName());
        if (retval != null) {
            sb.append(stringTable[3]).append(retval);
            if (verbose) {
                sb.append(stringTable[2]);
            }
        } else {
            sb.append(stringTable[2]);
        }

        if (timing) {
            // This pops the start time pushed by the matching enter. An entry at 1000 ms and an
            // exit at 1250 ms reports 250. If no enter is pending on this thread, ArrayDeque.pop
            // throws NoSuchElementException.
            long start = currentStartTimes().pop();
            long elapsed = System.currentTimeMillis() - start;
            sb.append(stringTable[5]).append(elapsed).append(stringTable[1]);
        }
        if (includeLocation) {
            sb.append(stringTable[4]).append(caller.getFileName()).append("").append(caller.getLineNumber()).append("");
        }
        logWithTimestamp(l, sb.toString());
    }

    public static void log(Object mixed) {
        if (!isEnabled()) {
            return;
        }

        StackTraceElement caller = callerFrame();
        Logger l = Logger.getLogger(caller.getClassName());

        // A null message logs the table's null-marker entry in place of a value.
        if (mixed == null) {
            logWithTimestamp(l, new StringBuilder().append(indentation()).append(stringTable[6]).toString());
            if (!verbose) {
                return;
            }
        }

        logWithTimestamp(l, new StringBuilder().append(indentation()).append(mixed.toString()).toString());
    }

    /**
     * If the thread has no recorded depth, nothing changes. Otherwise the depth drops by one, and
     * with verbose off a result below zero is stored as 0.
     */
    private static void decrementDepth() {
        Thread thread = Thread.currentThread();
        Integer depth = depthByThread.get(thread);
        if (depth != null) {
            depth--;
            if (depth < 0) {
                depthByThread.put(thread, 0);
                if (!verbose) {
                    return;
                }
            }
            depthByThread.put(thread, depth);
        }
    }

    /**
     * With verbose off, a thread's first call stores 1; later calls add one to the stored depth.
     */
    private static void incrementDepth() {
        Thread thread = Thread.currentThread();
        Integer depth = depthByThread.get(thread);
        if (depth == null) {
            depthByThread.put(thread, 1);
            if (!verbose) {
                return;
            }
        }
        depthByThread.put(thread, Integer.valueOf(depth + 1));
    }

    /**
     * Each argument is appended through StringBuilder.append, which renders nulls as "null", and a
     * separator entry follows each one. When at least one argument was given, the final character
     * is then deleted. An empty array, as from begin, skips that deletion.
     */
    private static String joinArgs(Object mixed[]) {
        StringBuilder result = new StringBuilder();
        result.append("");
        for (Object obj : mixed) {
            result.append(obj).append("");
        }
        if (mixed.length > 0) {
            result.deleteCharAt(result.length() - 1);
        }
        result.append("");
        return result.toString();
    }

    /**
     * Appends one table entry per level of depth; a thread with no recorded depth gets no
     * indentation.
     */
    private static String indentation() {
        StringBuilder result = new StringBuilder();
        Integer depth = depthByThread.get(Thread.currentThread());
        if (depth != null) {
            for (int ii = 0; ii < depth; ii++) {
                result.append(stringTable[0]);
            }
        }
        return result.toString();
    }

    /**
     * Index 0 is getStackTrace, 1 is this method, 2 is the public TraceLog method and 3 is its
     * caller. When index 3 is still TraceLog, as when exitVoid calls exit, one more frame is
     * skipped. A stack of four or fewer frames returns null.
     */
    private static StackTraceElement callerFrame() {
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        if (frames.length > 3) {
            StackTraceElement elementCaller = frames[3];
            if (elementCaller.getClassName().equals(TraceLog.class.getName())) {
                return frames[4];
            }
            return elementCaller;
        }
        return null;
    }


    /**
     * Built at class load by running each literal through decode, and the methods above select
     * entries by fixed index.
     */
    private static final String[] stringTable = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    // Reverses the XOR encoding of the string table entries.
    private static String decode(String encoded) {
        // This uses the same cyclic scheme as the registry's decode but with its own five keys:
        // each character is XORed with the key for its index modulo 5, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Returns a constant false, so each public trace call exits before touching depth, start times
     * or loggers.
     */
    public static boolean isEnabled() {
        return false;
    }

}
