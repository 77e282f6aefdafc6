/*
 * Computes SWT StyleRange highlights for a string from two sources. One is the default text
 * filters of a GroupingFilterModel, where each filter that matches gets the next ColorPalette
 * color; the other is the plain search text of a SearchFilterModel, highlighted with
 * SEARCH_HIGHLIGHT. getStyleRangesWithin joins both lists and sorts them by start offset, leaving
 * out search matches that overlap the region given by searchStart and searchLength. getStyleRanges
 * passes -1 and 0, so it excludes no region. Filter matches come from a TextFilter built and
 * initialized on each call, and search matches come from repeated indexOf calls.
 */
package com.lannevan.ui.functor.export;

import com.lannevan.core.api.filter.text.TextFilter;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.TextFilterModel;
import com.lannevan.ui.functor.model.SearchFilterModel;
import com.lannevan.ui.labels.ColorPalette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

//**********************************************************************************
//                             SearchHighlighter Class
//**********************************************************************************
public class SearchHighlighter {
    /**
     * Supplies the default text filters whose matches are colored.
     */
    private final GroupingFilterModel filterSource;
    private final SearchFilterModel searchOptions;

    public SearchHighlighter(final GroupingFilterModel filterSource, final SearchFilterModel searchOptions) {
        this.filterSource = filterSource;
        this.searchOptions = searchOptions;
    }

    public List<StyleRange> getStyleRanges(final String str) {
        return getStyleRangesWithin(str, -1, 0);
    }
    public List<StyleRange> getStyleRangesWithin(final String str, final int searchStart, final int searchLength) {
        final List<StyleRange> results = getFilterRanges(str, 0);
        results.addAll(getSearchRanges(str, searchStart, searchLength));

        // Filter and search ranges can interleave, so sorting by start puts them in text order;
        // the subtraction compares string offsets.
        Collections.sort(results, (final StyleRange a, final StyleRange b) -> a.start - b.start);
        return results;
    }

    /**
     * The start argument shifts every range by the same amount. index only advances when a filter
     * has matches, so colors go to matching filters in turn: with filters A, B and C where only A
     * and C match, A gets color 0 and C gets color 1.
     */
    public List<StyleRange> getFilterRanges(final String str, final int start) {
        final List<StyleRange> results = new ArrayList<>();
        int index = 0;

        for (final TextFilterModel filter : filterSource.getDefaultFilters()) {
            final List<Pair<Integer, Integer>> matches = findMatches(str, filter);
            if (CollectionUtils.isNotEmpty(matches))
                results.addAll(toStyleRanges(matches, start, ColorPalette.getColor(index++)));
        }

        return results;
    }
    /**
     * A filter with an empty or null pattern yields no matches without a TextFilter being built.
     */
    private List<Pair<Integer, Integer>> findMatches(final String str, final TextFilterModel filterModel) {
        if (StringUtils.isEmpty(filterModel.getPattern()))
            return Collections.emptyList();

        final TextFilter filter = filterModel.toPojo();
        filter.initialize();
        return filter.findMatchingRegions(str);
    }
    /**
     * Each pair is taken as a start and an exclusive end, so (3, 8) with offset 10 becomes a range
     * at 13 of length 5. The color is set as the background and the foreground is left null.
     */
    private List<StyleRange> toStyleRanges(final List<Pair<Integer, Integer>> intervals, final int offset, final Color color) {
        final List<StyleRange> results = new ArrayList<>();
        for (final Pair<Integer, Integer> interval : intervals) {
            final int leftValue = interval.getLeft().intValue();
            final int rightValue = interval.getRight().intValue();
            results.add(new StyleRange(offset + leftValue, rightValue - leftValue, null, color));
        }

        return results;
    }

    private List<StyleRange> getSearchRanges(final String srcString, final int searchStart, final int searchLength) {
        final List<StyleRange> ranges = new ArrayList<>();
        if (StringUtils.isNotEmpty(searchOptions.getText())) {
            int index = -1;
            String matchString = searchOptions.getText();
            String wholeString = srcString;

            // When isEnabled() is false, both strings are upper-cased so the match ignores case;
            // otherwise the match is exact.
            if (!searchOptions.isEnabled()) {
                wholeString = wholeString.toUpperCase();
                matchString = matchString.toUpperCase();
            }

            // Each search resumes one past the last match start, so overlapping matches are found:
            // "aa" in "aaa" matches at 0 and at 1.
            while ((index = wholeString.indexOf(matchString, index + 1)) >= 0) {
                if (isOutsideSearch(index, matchString.length(), searchStart, searchLength)) {
                    ranges.add(new StyleRange(index, matchString.length(), null, ColorPalette.SEARCH_HIGHLIGHT));
                    continue;
                }

                // A match overlapping the region moves index to the region's last position, so the
                // next indexOf skips the rest of the region; with region 10 and length 5, index
                // becomes 14 and the search resumes at 15.
                if (index < searchStart + searchLength) {
                    index = searchStart + searchLength - 1;
                }
            }
        }

        return ranges;
    }

    // True when no search range is given or the match lies completely outside it.
    static boolean isOutsideSearch(final int matchStart, final int matchLength, final int searchStart, final int searchLength) {
        if (searchStart == -1 || searchLength == 0)
            return true;

        // Half-open intervals overlap when each starts before the other ends: a match at 8 of
        // length 3 overlaps region 10 of length 5, while a match at 7 of length 3 ends at 10 and
        // does not.
        if (matchStart + matchLength > searchStart && matchStart < searchStart + searchLength)
            return false;

        return true;
    }
}
