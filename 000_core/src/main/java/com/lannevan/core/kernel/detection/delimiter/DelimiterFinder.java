package com.lannevan.core.kernel.detection.delimiter;

import com.lannevan.core.kernel.task.CancellationToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Guesses the column delimiter of sample entries: the first of the usual delimiters that occurs the same number of
 * times in the first line of nearly every entry.
 */
public class DelimiterFinder {

    private static final String[] CANDIDATES = { "\t", "|", ";", " - ", ",", " " };

    /** Share of the entries that must hold the delimiter the same number of times. */
    private static final double AGREEMENT = 0.8;

    private final CancellationToken token;

    public DelimiterFinder(CancellationToken token) {
        this.token = token;
    }

    public Result find(List<String> values) {
        for (String candidate : CANDIDATES) {
            if (token.isCancelled()) {
                break;
            }
            Map<Integer, Integer> counts = new HashMap<>();
            int lines = 0;
            for (String value : values) {
                String line = StringUtils.substringBefore(value, "\n");
                if (!line.trim().isEmpty()) {
                    counts.merge(StringUtils.countMatches(line, candidate), 1, Integer::sum);
                    lines++;
                }
            }
            for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
                if (count.getKey() > 0 && count.getValue() >= Math.ceil(lines * AGREEMENT)) {
                    return new Result(candidate);
                }
            }
        }
        return new Result(null);
    }

    /** The delimiter found, if any. */
    public static class Result {

        private final String delimiter;

        Result(String delimiter) {
            this.delimiter = delimiter;
        }

        public boolean isFound() {
            return delimiter != null;
        }

        public String getDelimiter() {
            return delimiter;
        }
    }
}
