/*
 * Turns one entry text into a result entry using a split strategy fixed at construction. The
 * constructor prepares the date regex, a non-lenient date format and a column splitter once, and
 * build applies them to each text. The resulting column map chooses the text the log level is read
 * from and the logger name. It also decides whether a StructuredEntry wraps the plain SplitEntry.
 * The single shared SimpleDateFormat is what ties one builder to one thread.
 */
package com.lannevan.core.service.engine;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.core.api.result.time.Interval;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.api.split.SplitStrategy.EntryDelimiterType;
import com.lannevan.core.kernel.pattern.conversion.ColumnConversionToken;
import com.lannevan.core.kernel.pattern.conversion.ColumnConversionToken.PredefinedToken;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Makes result entries of entry texts by a split strategy: the date (found by the date regex, parsed by the date
 * format), the columns (by a conversion pattern, a regex with named groups, or a delimiter) and the log level (of the
 * level column, else of the whole text). Not thread-safe.
 */
public class EntryBuilder {

    /**
     * Captures the name of each (?<name> group in a column regex; the name must start with a
     * letter and go on with letters or digits.
     */
    private static final Pattern GROUP_NAME = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");

    private final SplitStrategy strategy;

    private final LogLevelConfiguration levels;

    private final Pattern dateRegex;

    private final SimpleDateFormat dateFormat;

    private final Function<String, Map<String, String>> columns;

    public EntryBuilder(SplitStrategy strategy, LogLevelConfiguration levels) {
        // A null strategy falls back to the null split strategy, so the getters below always have
        // an object to call.
        this.strategy = strategy == null ? SplitStrategy.NULL_SPLIT_STRATEGY : strategy;
        this.levels = levels;
        // Dates are read only when both the regex and the format are non-empty; otherwise date()
        // returns null for every text.
        boolean dated = StringUtils.isNotEmpty(this.strategy.getDateRegex())
                && StringUtils.isNotEmpty(this.strategy.getDateFormat());
        this.dateRegex = dated ? Pattern.compile(this.strategy.getDateRegex()) : null;
        Locale locale = this.strategy.getDateLocale() == null ? Locale.getDefault() : this.strategy.getDateLocale();
        this.dateFormat = dated ? new SimpleDateFormat(this.strategy.getDateFormat(), locale) : null;
        if (dateFormat != null) {
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them into the next year.
            dateFormat.setLenient(false);
        }
        this.columns = columnSplitter(this.strategy, locale);
    }

    public ResultEntry build(long id, CacheEntry cacheEntry, String text, long offset, long length) {
        Map<String, String> values = columns.apply(text);
        // The level column defaults to the LEVEL token name; when the map lacks that key, the
        // whole entry text is matched against the level configuration.
        String levelKey = StringUtils.defaultIfEmpty(strategy.getLogLevelColumn(), PredefinedToken.LEVEL.name());
        String levelText = values.containsKey(levelKey) ? values.get(levelKey) : text;
        // A LOGGER column wins over a CLASS column, and when neither is present the logger is
        // null.
        String logger = values.containsKey(PredefinedToken.LOGGER.name()) ? values.get(PredefinedToken.LOGGER.name())
                : values.get(PredefinedToken.CLASS.name());
        // The interval covers [offset, offset + length), so offset 100 and length 40 give 100 to
        // 140.
        SplitEntry entry = SplitEntry.builder(id, logger, cacheEntry).interval(new Interval(offset, offset + length))
                .text(text).date(date(text)).logLevel(levels.getLogLevel(levelText)).size(length).build();
        // Only texts that produced at least one column become structured entries.
        return values.isEmpty() ? entry : new StructuredEntry(entry, values);
    }

    /** The date of the entry text, or null. */
    public Date date(String text) {
        if (dateRegex == null) {
            return null;
        }
        Matcher matcher = dateRegex.matcher(text);
        // Only the first regex match is parsed. With a ParsePosition, parse returns null instead
        // of throwing, so a match that does not fit the format gives a null date.
        return matcher.find() ? dateFormat.parse(matcher.group(), new ParsePosition(0)) : null;
    }

    private static Function<String, Map<String, String>> columnSplitter(SplitStrategy strategy, Locale locale) {
        String delimiter = strategy.getColumnDelimiter();
        EntryDelimiterType type = strategy.getColumnDelimiterType();
        // The cases are tried in order: no delimiter gives no columns; a STRING delimiter with
        // conversion tokens uses the conversion splitter; a REGEX with named groups maps group
        // names to values; anything else is split by the strategy.
        if (type == EntryDelimiterType.UNDEFINED || StringUtils.isEmpty(delimiter)) {
            return text -> Collections.emptyMap();
        }
        if (type == EntryDelimiterType.STRING && ColumnConversionToken.hasConversions(delimiter)) {
            return ColumnConversionToken.splitter(delimiter, strategy.getDateRegex(), locale);
        }
        List<String> groups = new ArrayList<>();
        Matcher names = GROUP_NAME.matcher(delimiter);
        // Names are collected only for REGEX delimiters; for other types the loop never runs and
        // groups stays empty, which leads to the plain split below.
        while (type == EntryDelimiterType.REGEX && names.find()) {
            groups.add(names.group(1));
        }
        if (!groups.isEmpty()) {
            // DOTALL lets "." match line breaks, so a regex can span multi-line entries.
            Pattern pattern = Pattern.compile(delimiter, Pattern.DOTALL);
            return text -> {
                Matcher matcher = pattern.matcher(text);
                Map<String, String> values = new LinkedHashMap<>();
                // No match gives an empty map and thus a plain entry; a group that took no part in
                // the match is stored as "" rather than null.
                if (matcher.find()) {
                    groups.forEach(group -> values.put(group, StringUtils.defaultString(matcher.group(group))));
                }
                return values;
            };
        }
        return text -> {
            String[] parts = strategy.splitColumns(text);
            Map<String, String> values = new LinkedHashMap<>();
            // Parts are trimmed and keyed "1", "2" and so on, so three parts give keys 1, 2 and 3;
            // a text that splits into a single part gives no columns.
            for (int i = 0; parts.length > 1 && i < parts.length; i++) {
                values.put(Integer.toString(i + 1), parts[i].trim());
            }
            return values;
        };
    }
}
