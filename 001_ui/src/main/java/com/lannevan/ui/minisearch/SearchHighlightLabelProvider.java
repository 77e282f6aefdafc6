/*
 * Wraps another cell label provider and highlights occurrences of a wildcard search text in each
 * cell's text. For every cell, update lets the delegate fill the cell, turns the search text into
 * a regular expression, marks each match with a highlight style range and records it in a shared
 * list of matches. The match equal to the selected one gets a second, selection-coloured range
 * over the same span. setSearchText clears that list, so it refills only as the viewer updates
 * cells afterwards, and callers read it through getMatches. Tooltip queries go straight to the
 * delegate.
 */
package com.lannevan.ui.minisearch;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Point;

import com.lannevan.ui.labels.ColorPalette;

class SearchHighlightLabelProvider extends StyledCellLabelProvider
{
    private static final String BACKSLASH = "\\";
    private static final String WILDCARD_REPLACEMENT = "";

    private final CellLabelProvider delegate;
    /**
     * Distinct matches found so far, in the order the cells were updated; getMatches hands out
     * this same list, not a copy.
     */
    private final List<SearchMatch> matches;
    private String searchText;
    private SearchMatch selectedMatch;

    SearchHighlightLabelProvider(CellLabelProvider delegate)
    {
        this.delegate = delegate;
        this.matches = new ArrayList<>();
    }

    void setSearchText(String searchText)
    {
        this.searchText = searchText;
        matches.clear();
    }

    List<SearchMatch> getMatches()
    {
        return matches;
    }

    void setSelectedMatch(SearchMatch selectedMatch)
    {
        this.selectedMatch = selectedMatch;
    }

    @Override
    public void update(ViewerCell cell)
    {
        if (delegate != null)
        {
            // The delegate must run first, because the matching below reads the text it puts into
            // the cell.
            delegate.update(cell);
        }
        // Clears ranges left from an earlier search, so an empty search text leaves the cell
        // unstyled.
        cell.setStyleRanges(null);
        if (StringUtils.isNotEmpty(searchText))
        {
            String regex = toRegex(searchText);
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(cell.getText());
            List<StyleRange> ranges = new ArrayList<>();
            int offset = 0;
            // The loop ends at the first zero-length match, so a pattern that can match empty text
            // highlights nothing from that point on.
            while (matcher.find() && matcher.start() != matcher.end())
            {
                offset = highlightMatch(cell, matcher, ranges, offset);
            }
            cell.setStyleRanges(ranges.stream().toArray(StyleRange[]::new));
        }
    }

    private int highlightMatch(ViewerCell cell, Matcher matcher, List<StyleRange> ranges, int offset)
    {
        ranges.add(new StyleRange(matcher.start(), matcher.end() - matcher.start(), ColorPalette.FOREGROUND,
            ColorPalette.HIGHLIGHT));
        offset = matcher.end();
        SearchMatch searchMatch = new SearchMatch(cell.getElement(), matcher);
        // Duplicates are found through SearchMatch equality, so repainting a cell does not add its
        // matches twice.
        if (!matches.contains(searchMatch))
        {
            matches.add(searchMatch);
        }
        if (searchMatch.equals(selectedMatch))
        {
            ranges.add(new StyleRange(matcher.start(), matcher.end() - matcher.start(), ColorPalette.FOREGROUND,
                ColorPalette.SELECTED_HIGHLIGHT));
        }
        return offset;
    }

    /**
     * Builds the regular expression for the search text: '*' and '?' are
     * wildcards, other regex characters are escaped.
     */
    private String toRegex(String searchText)
    {
        String regexSearchText = "";
        int length = searchText.length();
        for (int index = 0; index < length; index++)
        {
            char ch = searchText.charAt(index);
            switch (ch)
            {
                case '*':
                    regexSearchText += WILDCARD_REPLACEMENT;
                    break;
                case '?':
                    regexSearchText += '.';
                    break;
                case '[':
                case ']':
                case '{':
                case '}':
                case '(':
                case ')':
                case '$':
                case '^':
                case '|':
                case '.':
                case '+':
                case '\\':
                    // There is no break here: escaped characters fall through to the default case,
                    // so "a.b?" becomes a\.b. with the dot escaped and '?' turned into any single
                    // character.
                    regexSearchText += BACKSLASH;
                default:
                    regexSearchText += ch;
            }
        }
        return regexSearchText;
    }

    @Override
    public boolean useNativeToolTip(Object element)
    {
        // Each tooltip query is passed on unchanged, so tooltips look the way the wrapped provider
        // defines them.
        return delegate.useNativeToolTip(element);
    }

    @Override
    public String getToolTipText(Object element)
    {
        return delegate.getToolTipText(element);
    }

    @Override
    public int getToolTipStyle(Object object)
    {
        return delegate.getToolTipStyle(object);
    }

    @Override
    public Point getToolTipShift(Object object)
    {
        return delegate.getToolTipShift(object);
    }

    @Override
    public int getToolTipDisplayDelayTime(Object object)
    {
        return delegate.getToolTipDisplayDelayTime(object);
    }

    @Override
    public int getToolTipTimeDisplayed(Object object)
    {
        return delegate.getToolTipTimeDisplayed(object);
    }
}
