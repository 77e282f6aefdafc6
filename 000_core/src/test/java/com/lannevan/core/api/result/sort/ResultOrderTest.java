/*
 * Checks the keys that order result entries and how grouping entries pass their leaf entries to
 * visitors and collections. The first key compares dates. The second, third, fourth and fifth keys
 * compare source description, file path, offset and text. Every entry is built by one helper over
 * an anonymous data source.
 */
package com.lannevan.core.api.result.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.data.AbstractDataSource;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.core.api.entries.GroupingEntry;
import com.lannevan.core.api.entry.visitor.EntrySplitCollector;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.collection.ResultCollection;
import com.lannevan.core.api.result.time.Interval;
import com.lannevan.core.api.result.visitor.ResultSummary;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class ResultOrderTest {

    /**
     * Builds an entry whose interval runs from offset to offset plus the text length. That
     * interval is what the byte count below adds up. The description set on the source is what the
     * second key compares.
     */
    private static SplitEntry entry(String host, String file, long offset, String text, Date date) {
        AbstractDataSource source = new AbstractDataSource() {
        };
        source.setDescription(host);
        CacheEntry cacheEntry = new CacheEntry(new DataUnit(1000, file, source, null));
        return SplitEntry.builder(offset, null, cacheEntry).interval(new Interval(offset, offset + text.length()))
                .text(text).date(date).build();
    }

    @Test
    public void entriesOrderByTimeThenSourcePathOffsetAndText() {
        // The early entry comes first even though its host, path, offset and text are all larger,
        // so the date decides the first key.
        SplitEntry early = entry("b", "/x.log", 50, "z", new Date(1000));
        SplitEntry late = entry("a", "/a.log", 0, "a", new Date(2000));
        assertTrue(early.getFirstKey().compareWith(late.getFirstKey()) < 0);

        assertTrue(ResultEntryOrder.compareSecondKey(entry("A", "/x", 0, "t", null), entry("b", "/a", 0, "t", null)) < 0);
        // The offsets differ the other way (9 against 0), so the negative result comes from the
        // paths.
        assertTrue(ResultEntryOrder.compareThirdKey(entry("h", "/a", 9, "t", null), entry("h", "/b", 0, "t", null)) < 0);
        // Host, path and text are equal, so offset 9 against 10 decides.
        assertTrue(ResultEntryOrder.compareFourthKey(entry("h", "/a", 9, "a", null), entry("h", "/a", 10, "a", null)) < 0);
        assertTrue(ResultEntryOrder.compareFifthKey(entry("h", "/a", 0, "Abc", null), entry("h", "/a", 0, "abd", null)) < 0);
    }

    @Test
    public void visitorsAndCollectionsSeeTheLeavesOfGroups() {
        SplitEntry first = entry("h", "/a", 0, "first", null);
        SplitEntry second = entry("h", "/a", 5, "second", null);
        // Nests the second entry one level deeper, so the checks below cover leaves at more than
        // one depth.
        GroupingEntry group = new GroupingEntry(Arrays.asList(first, new GroupingEntry(Arrays.asList(second))));

        ResultSummary summary = new ResultSummary();
        group.addTo(summary);
        assertEquals(2, summary.getRowCount());
        // The byte count is the sum of the interval lengths: "first" is 5 and "second" is 6,
        // giving 11. Rows count only the two leaves, not the groups.
        assertEquals(11, summary.getByteCount());

        EntrySplitCollector collector = new EntrySplitCollector();
        group.accept(collector);
        // The leaves come out depth-first, in the order the groups list them.
        assertEquals(Arrays.asList(first, second), collector.getEntries());

        ResultCollection collection = new ResultCollection();
        group.addTo(collection);
        assertEquals(Arrays.asList(first, second), collection.getEntries());
    }
}
