package com.lannevan.core.service.engine;

import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterLocation;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits the bytes of a file into entries by a split strategy, as {@link SplitStrategy#splitEntries} splits a text,
 * giving each entry's byte offset and length (line ends excluded). Reads whole lines; the last entry is held back
 * while the next lines may still continue it. For charsets in which a line feed is the byte 0x0A.
 */
public class EntryReader {

    /** Receives the entries; returns false to stop. */
    public interface Sink {
        boolean accept(String text, long offset, long length);
    }

    /** An entry held back longer than this is given out as it is. */
    private static final int MAX_PENDING = 4 << 20;

    private final Pattern delimiter;

    private final boolean atBeginning;

    private final Charset charset;

    private long position;

    private String pending = "";

    private boolean stopped;

    public EntryReader(SplitStrategy strategy, Charset charset, long start) {
        SplitStrategy split = strategy == null ? SplitStrategy.NULL_SPLIT_STRATEGY : strategy;
        EntryDelimiterType type = split.getEntryDelimiterType();
        this.delimiter = type == EntryDelimiterType.UNDEFINED ? null : type == EntryDelimiterType.REGEX
                ? Pattern.compile(split.getEntryDelimiter(), Pattern.MULTILINE)
                : Pattern.compile(Pattern.quote(split.getEntryDelimiter()));
        this.atBeginning = split.getEntryDelimiterLocation() == EntryDelimiterLocation.BEGINNING;
        this.charset = charset;
        this.position = start;
    }

    /**
     * Reads whole lines from the stream until its end, until {@code stop} is true or the sink stops; with
     * {@code toEnd} a last line without line feed is read too. Returns the number of bytes read.
     */
    public long feed(InputStream in, boolean toEnd, BooleanSupplier stop, Sink sink) throws IOException {
        byte[] buffer = new byte[64 << 10];
        ByteArrayOutputStream partial = new ByteArrayOutputStream();
        long consumed = 0;
        int read;
        while (!stopped && !stop.getAsBoolean() && (read = in.read(buffer)) > 0) {
            int lastFeed = lastIndexOf(buffer, read, (byte) '\n');
            if (lastFeed < 0) {
                partial.write(buffer, 0, read);
                continue;
            }
            partial.write(buffer, 0, lastFeed + 1);
            consumed += partial.size();
            append(new String(partial.toByteArray(), charset), sink);
            partial.reset();
            partial.write(buffer, lastFeed + 1, read - lastFeed - 1);
        }
        if (toEnd && partial.size() > 0 && !stopped) {
            consumed += partial.size();
            append(new String(partial.toByteArray(), charset), sink);
        }
        return consumed;
    }

    /** Gives out the entry held back. */
    public void flush(Sink sink) {
        if (!stopped) {
            emit(pending, 0, pending.length(), sink);
        }
        position += bytes(pending, 0, pending.length());
        pending = "";
    }

    private void append(String text, Sink sink) {
        String all = pending + text;
        List<int[]> spans = spans(all);
        int keep = delimiter == null || spans.isEmpty() || all.length() > MAX_PENDING ? spans.size() : spans.size() - 1;
        int done = 0;
        for (int i = 0; i < keep && !stopped; i++) {
            int[] span = spans.get(i);
            position += bytes(all, done, span[0]);
            emit(all, span[0], span[1], sink);
            done = span[0];
        }
        if (keep < spans.size()) {
            int start = spans.get(keep)[0];
            position += bytes(all, done, start);
            pending = all.substring(start);
        } else {
            position += bytes(all, done, all.length());
            pending = "";
        }
    }

    /** Gives out the entry at [start, end) of the text; position is the byte offset of start. */
    private void emit(String text, int start, int end, Sink sink) {
        int last = end;
        while (last > start && (text.charAt(last - 1) == '\n' || text.charAt(last - 1) == '\r')) {
            last--;
        }
        if (text.substring(start, last).trim().isEmpty()) {
            return;
        }
        if (!sink.accept(text.substring(start, last), position, bytes(text, start, last))) {
            stopped = true;
        }
    }

    /** The non-blank entries of the text as [start, end) character ranges. */
    private List<int[]> spans(String text) {
        List<int[]> spans = new ArrayList<>();
        int start = 0;
        if (delimiter == null) {
            for (int end = text.indexOf('\n'); end >= 0; end = text.indexOf('\n', start)) {
                add(spans, text, start, end + 1);
                start = end + 1;
            }
        } else {
            Matcher matcher = delimiter.matcher(text);
            while (matcher.find()) {
                if (matcher.end() > matcher.start()) {
                    int cut = atBeginning ? matcher.start() : matcher.end();
                    add(spans, text, start, cut);
                    start = Math.max(start, cut);
                }
            }
        }
        add(spans, text, start, text.length());
        return spans;
    }

    private static void add(List<int[]> spans, String text, int start, int end) {
        if (end > start && !text.substring(start, end).trim().isEmpty()) {
            spans.add(new int[] { start, end });
        }
    }

    private long bytes(String text, int start, int end) {
        return end <= start ? 0 : text.substring(start, end).getBytes(charset).length;
    }

    private static int lastIndexOf(byte[] buffer, int length, byte value) {
        for (int i = length - 1; i >= 0; i--) {
            if (buffer[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
