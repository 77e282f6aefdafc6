/*
 * Formats parts of an AutofindOutcome as display text: elapsed time, processed and total amounts,
 * and processed and total item counts. Elapsed time goes through DurationFormatUtils with one of
 * four patterns chosen by its size, and those patterns are set up once by the static block.
 */
package com.lannevan.ui.functor.a.a;

import com.lannevan.core.api.outcome.AutofindOutcome;
import com.lannevan.core.api.text.ValueFormatter;
import com.lannevan.ui.functor.searchtail.AccumulationMode;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class ProgressTimeFormatter {

    /**
     * Duration patterns indexed by pickUnit: 0 for at least a minute, 1 for at least a day, 2 for
     * at least an hour, 3 for under a minute.
     */
    private static final String[] labels;

    public static String formatElapsed(final AutofindOutcome result) {
        // The outcome counts whole seconds, but DurationFormatUtils expects milliseconds; 90
        // seconds becomes 90000.
        final long elapsed = TimeUnit.SECONDS.toMillis(result.getElapsedSeconds());
        final String unit = pickUnit(elapsed);
        return DurationFormatUtils.formatDuration(elapsed, unit);
    }

    /**
     * Checks from the largest unit down, so the first threshold reached wins. 90000 ms fails the
     * day and hour tests but passes the 60000 ms minute test, giving labels[0]; 3600000 ms gives
     * labels[2].
     */
    private static String pickUnit(final long elapsed) {
        if (elapsed >= TimeUnit.DAYS.toMillis(1)) {
            return labels[1];
        }
        if (elapsed >= TimeUnit.HOURS.toMillis(1)) {
            return labels[2];
        }
        if (elapsed >= TimeUnit.MINUTES.toMillis(1)) {
            return labels[0];
        }
        return labels[3];
    }

    /**
     * Only SEARCH mode appends the total amount after the processed one; any other mode, including
     * null, returns the processed amount alone.
     */
    public static String formatRange(final AutofindOutcome result, final AccumulationMode mode) {
        String start = ValueFormatter.format(result.getProcessedAmount());
        if (mode == AccumulationMode.SEARCH) {
            String end = ValueFormatter.format(result.getTotalAmount());
            return start + "" + end;
        } else {
            return start;
        }
    }

    /**
     * Joins the processed and total item counts as decimal strings.
     */
    public static String formatKey(final AutofindOutcome result) {
        return Long.toString(result.getProcessedItems()) + "" + Long.toString(result.getTotalItems());
    }

    // Decodes each stored label with a repeating XOR key.
    static {
        String[] decoded = new String[4];
        String[] encoded = new String[] {"", "", "", ""};
        // Each of the four slots is decoded separately, with the key restarting at index 0, and
        // then interned.
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 1;
                        break;
                    case 2:
                        key = 56;
                        break;
                    case 3:
                        key = 31;
                        break;
                    default:
                        key = 16;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[slot] = new String(chars).intern();
        }
        labels = decoded;
    }
}
