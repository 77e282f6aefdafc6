/*
 * Supplies the comparisons numbered second to fifth for entries: source description, file path,
 * byte offset, then text. Each method compares one key only.
 */
package com.lannevan.core.api.result.sort;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.profile.DataOrigin;
import com.lannevan.core.api.result.ResultEntry;

import java.util.Comparator;
import java.util.function.Function;

/**
 * The keys after the time (first key) by which result entries are ordered: data source, file
 * path, offset in the file and text. Missing values order last.
 */
public final class ResultEntryOrder {

    /**
     * Ignores case and puts null after any string, so entries without an origin or text sort after
     * those with one.
     */
    private static final Comparator<String> TEXT = Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER);

    private ResultEntryOrder() {
    }

    public static int compareSecondKey(ResultEntry entry1, ResultEntry entry2) {
        // An entry with no origin, or an origin with no source, yields null here and so sorts
        // last.
        return TEXT.compare(origin(entry1, o -> description(o.getDataSource())),
                origin(entry2, o -> description(o.getDataSource())));
    }

    public static int compareThirdKey(ResultEntry entry1, ResultEntry entry2) {
        return TEXT.compare(origin(entry1, DataOrigin::getPath), origin(entry2, DataOrigin::getPath));
    }

    public static int compareFourthKey(ResultEntry entry1, ResultEntry entry2) {
        return Long.compare(entry1.getOffset(), entry2.getOffset());
    }

    public static int compareFifthKey(ResultEntry entry1, ResultEntry entry2) {
        return TEXT.compare(entry1.getText(), entry2.getText());
    }

    /**
     * Turns a missing origin into null before the key function runs, so key functions never
     * receive null.
     */
    private static String origin(ResultEntry entry, Function<DataOrigin, String> key) {
        DataOrigin origin = entry.getOrigin();
        return origin == null ? null : key.apply(origin);
    }

    private static String description(DataSource source) {
        return source == null ? null : source.getDescription();
    }
}
