/*
 * Turns the current row of a result set into a SplitEntry. Each field is read through its
 * RetrospectiveColumn, the cache entry is restored from the map that the DAO's writers fill, and
 * the shared factory maps the stored code to a log level.
 */
package com.lannevan.ui.table.service;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.cache.KeyBuilder;
import com.lannevan.core.api.result.LogLevel;
import com.lannevan.core.api.result.ResultEntryLogLevelFactory;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.time.Interval;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

class SplitEntryReader {

    private final Map<String, CacheEntry> entries;

    private final ResultEntryLogLevelFactory resultEntryFactory;

    private final ResultSet resultSet;

    public SplitEntryReader(Map<String, CacheEntry> entries, ResultEntryLogLevelFactory resultEntryFactory, ResultSet resultSet) {
        this.entries = entries;
        this.resultEntryFactory = resultEntryFactory;
        this.resultSet = resultSet;
    }

    SplitEntry read() throws SQLException {
        Date date = readColumn(RetrospectiveColumn.dateColumn);
        String description = readColumn(RetrospectiveColumn.stringColumn1);
        Integer statusCode = readColumn(RetrospectiveColumn.intColumn1);
        String loggerCategory = readColumn(RetrospectiveColumn.stringColumn3);
        String entryUuid = readColumn(RetrospectiveColumn.stringColumn4);

        // The entry key and the lowercased source uuid together form the lookup key in
        // findCacheEntry.
        String entryKey = readColumn(RetrospectiveColumn.stringColumn6);

        // These five values are unboxed into primitives, so a null from extract throws
        // NullPointerException; statusCode stays an Integer.
        long start = readColumn(RetrospectiveColumn.longColumn1);
        long finish = readColumn(RetrospectiveColumn.longColumn2);
        long id = readColumn(RetrospectiveColumn.longColumn3);
        long size = readColumn(RetrospectiveColumn.longColumn4);
        int groupCount = readColumn(RetrospectiveColumn.intColumn2);

        // The row id, stringColumn2 and stringColumn5, which the writer binds, are not read back.
        return SplitEntry.builder(id, loggerCategory, findCacheEntry(entryKey, entryUuid))
                .interval(new Interval(start, finish))
                .date(date).description(description)
                .logLevel(lookupLogLevel(statusCode))
                .size(size)
                .groupCount(groupCount)
                .build();
    }

    private <T> T readColumn(RetrospectiveColumn<T> dateColumn) throws SQLException {
        return dateColumn.extract(resultSet);
    }

    /**
     * HashMap.get returns null when no writer stored this key, and that null goes into the
     * builder.
     */
    private CacheEntry findCacheEntry(String entryKey, String entryUuid) {
        return this.entries.get(KeyBuilder.build(entryKey, entryUuid));
    }

    private LogLevel lookupLogLevel(Integer statusCode) {
        return resultEntryFactory.fromCode(statusCode);
    }
}
