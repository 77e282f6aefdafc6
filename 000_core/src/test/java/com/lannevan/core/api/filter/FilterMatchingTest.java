/*
 * JUnit checks of the search filters. They cover text filters with wildcards, case and negation,
 * regex filters, matching regions, absolute and relative time filters, and grouping filters that
 * join others with AND or OR. Each filter is initialized before matching, as the matches helper
 * does. The open time frame test shows an open end being fixed by initialize.
 */
package com.lannevan.core.api.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.filter.text.regex.MatchesFilter;
import com.lannevan.core.api.filter.text.regex.NotMatchesFilter;
import com.lannevan.core.api.filter.text.simple.BeginsWithFilter;
import com.lannevan.core.api.filter.text.simple.ContainsFilter;
import com.lannevan.core.api.filter.text.simple.EndsWithFilter;
import com.lannevan.core.api.filter.text.simple.NotContainsFilter;
import com.lannevan.core.api.filter.time.TimeFrame;
import com.lannevan.core.api.filter.time.TimeOffsetFilter;
import com.lannevan.core.api.search.Operation;
import com.lannevan.core.api.search.SearchConfig;
import com.lannevan.core.api.search.time.CurrentTimeUnitFilter;
import com.lannevan.core.api.search.time.RelativeTimeFrameFilter;
import com.lannevan.core.api.search.time.TimeFrameFilter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

public class FilterMatchingTest {

    private static final String LINE = "2024-01-02 ERROR Connection refused by host-1";

    private static boolean matches(SearchConfig filter, String text) {
        // initialize runs before every match. The null date means text filters are checked without
        // a line time.
        filter.initialize();
        return filter.matches(text, null);
    }

    @Test
    public void containsTakesWildcardsAndCase() {
        // * spans any text, and false makes matching ignore case, so "connection*host" finds
        // "Connection refused by host".
        assertTrue(matches(new ContainsFilter("connection*host", false), LINE));
        assertTrue(matches(new ContainsFilter("host-?", false), LINE));
        // With true, case matters, and "connection" misses "Connection".
        assertFalse(matches(new ContainsFilter("connection", true), LINE));
        // A dot is a literal character, not a regex wildcard.
        assertFalse(matches(new ContainsFilter("a.c", false), "abc"));
        // A backslash makes * literal, so "x\*y" matches x*y but not xay.
        assertTrue(matches(new ContainsFilter("x\\*y", false), "x*y"));
        assertFalse(matches(new ContainsFilter("x\\*y", false), "xay"));
    }

    @Test
    public void notContainsNegates() {
        assertFalse(matches(new NotContainsFilter("error", false), LINE));
        assertTrue(matches(new NotContainsFilter("warn", false), LINE));
    }

    @Test
    public void beginsAndEndsWithAnchorTheText() {
        assertTrue(matches(new BeginsWithFilter("2024-*ERROR", false), LINE));
        // BeginsWith is anchored at the start, so "ERROR" in the middle of the line does not
        // match.
        assertFalse(matches(new BeginsWithFilter("ERROR", false), LINE));
        // EndsWith still matches with a trailing newline: "host-?" matches "host-1\n".
        assertTrue(matches(new EndsWithFilter("host-?", false), LINE + "\n"));
        assertFalse(matches(new EndsWithFilter("refused", false), LINE));
    }

    @Test
    public void regexFiltersMatchAndNegate() {
        assertTrue(matches(new MatchesFilter("ERROR\\s+conn\\w+", false), LINE));
        // With true, case counts, and the pattern's "conn" misses "Connection".
        assertFalse(matches(new MatchesFilter("ERROR\\s+conn\\w+", true), LINE));
        assertFalse(matches(new NotMatchesFilter("host-\\d", false), LINE));
        assertTrue(matches(new NotMatchesFilter("^WARN", false), LINE));
    }

    @Test
    public void emptyTextFilterMatchesEverything() {
        // An empty text has no condition, so even its negation matches.
        assertTrue(matches(new NotContainsFilter("", false), LINE));
    }

    @Test
    public void findsMatchingRegions() {
        List<Pair<Integer, Integer>> regions = new ContainsFilter("o?", false).findMatchingRegions("foo bar ok");
        // Regions are start and exclusive end offsets, found left to right. In "foo bar ok", "o?"
        // takes "oo" at 1 to 3 and "ok" at 8 to 10.
        assertEquals(Arrays.asList(Pair.of(1, 3), Pair.of(8, 10)), regions);
    }

    @Test
    public void timeFrameIsInclusiveAndNeedsATime() {
        Calendar from = calendar(1000);
        Calendar to = calendar(2000);
        TimeFrameFilter filter = new TimeFrameFilter(new TimeFrame(from, to));
        filter.initialize();
        // Both borders are inclusive: 1000 and 2000 match and 2001 does not. A line without a time
        // never matches.
        assertTrue(filter.matches(LINE, new Date(1000)));
        assertTrue(filter.matches(LINE, new Date(2000)));
        assertFalse(filter.matches(LINE, new Date(2001)));
        assertFalse(filter.matches(LINE, null));
    }

    @Test
    public void openTimeFrameEndsWhenInitialized() {
        TimeFrameFilter filter = new TimeFrameFilter(new TimeFrame(calendar(1000), null));
        filter.initialize();
        // The open end is fixed at initialize and read back through getInitializedToBorder.
        Date border = filter.getInitializedToBorder().getTime();
        assertTrue(filter.matches(LINE, border));
        assertFalse(filter.matches(LINE, new Date(border.getTime() + 1)));
    }

    @Test
    public void timeOffsetCoversTheLastUnits() {
        TimeOffsetFilter filter = new TimeOffsetFilter(TimeUnit.HOURS, 2);
        filter.initialize();
        long now = System.currentTimeMillis();
        // The frame covers the last two hours: 119 minutes ago is inside and 121 outside. The
        // one-minute margins keep the test stable while now moves on after initialize.
        assertTrue(filter.matches(LINE, new Date(now - TimeUnit.MINUTES.toMillis(119))));
        assertFalse(filter.matches(LINE, new Date(now - TimeUnit.MINUTES.toMillis(121))));
    }

    @Test
    public void currentTimeUnitStartsAtTheUnitStart() {
        CurrentTimeUnitFilter filter = new CurrentTimeUnitFilter(TimeUnit.DAYS);
        filter.initialize();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The start of today is inside, and one millisecond earlier is not.
        assertTrue(filter.matches(LINE, start.getTime()));
        assertFalse(filter.matches(LINE, new Date(start.getTimeInMillis() - 1)));
        // The relative filter builds an absolute filter whose frame starts at that same instant.
        assertEquals(start, filter.getAbsoluteFilter().getFrame().getFrom());
    }

    @Test
    public void groupingAndNeedsAllOrNeedsOne() {
        GroupingFilter and = group(Operation.AND, new ContainsFilter("error", false), new ContainsFilter("warn", false));
        GroupingFilter or = group(Operation.OR, new ContainsFilter("error", false), new ContainsFilter("warn", false));
        // AND needs both words, and LINE has "ERROR" but no "warn".
        assertFalse(matches(and, LINE));
        assertTrue(matches(or, LINE));
        assertFalse(matches(or, "info only"));
    }

    @Test
    public void groupingLeavesOutFiltersWithoutCondition() {
        GroupingFilter or = group(Operation.OR, new ContainsFilter("", false), new ContainsFilter("warn", false));
        // The empty contains filter is left out, so OR rests on "warn" alone and fails. An empty
        // group matches everything.
        assertFalse(matches(or, LINE));
        assertTrue(matches(new GroupingFilter(), LINE));
    }

    @Test
    public void groupingFindsNestedRelativeFilters() {
        TimeOffsetFilter offset = new TimeOffsetFilter(TimeUnit.MINUTES, 5);
        GroupingFilter outer = group(Operation.AND, new ContainsFilter("x", false),
                group(Operation.OR, offset, new CurrentTimeUnitFilter(TimeUnit.HOURS)));
        outer.initialize();
        // The search reaches nested groups, so both relative filters inside the inner OR are
        // found.
        List<RelativeTimeFrameFilter> relative = outer.getFiltersOfType(RelativeTimeFrameFilter.class);
        assertEquals(2, relative.size());
        // Initializing the outer group also initializes the nested offset filter, which then has
        // its absolute filter.
        assertNotNull(offset.getAbsoluteFilter());
    }

    static GroupingFilter group(Operation operation, SearchConfig... filters) {
        GroupingFilter group = new GroupingFilter();
        group.add(operation, Arrays.asList(filters));
        return group;
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
