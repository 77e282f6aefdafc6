/*
 * Holds the settings that cut raw log text into entries, find and parse a date inside each entry,
 * and cut an entry into columns. A Factory fills a private working instance through its setters;
 * build copies it, checks both delimiters and the date format, and derives the date regex from the
 * format and locale through RegexTranslator. The built strategy then serves splitEntries,
 * parseDate and splitColumns, which compile their patterns again on every call. The fields carry
 * JAXB annotations, so the settings can be read from and written to XML field by field.
 */
package com.lannevan.core.api.split;

import com.lannevan.core.api.split.regex.RegexTranslator;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Describes how raw log text is split into entries (entry delimiter and where it stands), how the
 * date of an entry is found (date format and locale, translated into a regular expression) and
 * how an entry is split into columns (column delimiter, column holding the log level).
 * Immutable; built by {@link Factory}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SplitStrategy {

    /** Splits nothing: one entry per line, no date, no columns. */
    public static final SplitStrategy NULL_SPLIT_STRATEGY = new SplitStrategy();

    /**
     * Where the entry delimiter stands: BEGINNING cuts before each match, so the match opens the
     * next entry; END cuts after it, so the match closes the current one.
     */
    public enum EntryDelimiterLocation {
        BEGINNING, END
    }

    /** Kind of a delimiter: none, a plain string or a regular expression. */
    public enum EntryDelimiterType {
        UNDEFINED, STRING, REGEX
    }

    /**
     * Defaults to empty, and the Factory turns null into empty, so the split code can call string
     * methods on it without a null check.
     */
    @XmlElement(name = "entryDelimiter")
    private String entryDelimiter = "";

    @XmlElement(name = "entryDelimiterType")
    private EntryDelimiterType entryDelimiterType = EntryDelimiterType.UNDEFINED;

    @XmlElement(name = "entryDelimiterLocation")
    private EntryDelimiterLocation entryDelimiterLocation = EntryDelimiterLocation.BEGINNING;

    @XmlElement(name = "dateFormat")
    private String dateFormat = "";

    /**
     * Stored as the locale's string form rather than as a Locale; null means the JVM default
     * locale is used when parsing.
     */
    @XmlElement(name = "dateLocale")
    private String dateLocale;

    /**
     * Set only by build, from dateFormat and dateLocale; it stays empty until a non-empty date
     * format is built, and parseDate returns null while it is empty.
     */
    @XmlElement(name = "dateRegex")
    private String dateRegex = "";

    @XmlElement(name = "columnDelimiter")
    private String columnDelimiter = "";

    /**
     * Reuses the entry delimiter kinds; UNDEFINED or an empty delimiter makes splitColumns return
     * the whole entry as one column.
     */
    @XmlElement(name = "columnDelimiterType")
    private EntryDelimiterType columnDelimiterType = EntryDelimiterType.UNDEFINED;

    /**
     * Only stored and returned here; none of the split methods reads it.
     */
    @XmlElement(name = "logLevelColumn")
    private String logLevelColumn = "";

    /**
     * Private, so instances come only from the Factory or from the shared empty constant.
     */
    private SplitStrategy() {
    }

    public static Factory factory() {
        return new Factory();
    }

    public String getEntryDelimiter() {
        return entryDelimiter;
    }

    public EntryDelimiterType getEntryDelimiterType() {
        return entryDelimiterType;
    }

    public EntryDelimiterLocation getEntryDelimiterLocation() {
        return entryDelimiterLocation;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    /**
     * Converts the stored string back with LocaleUtils, e.g. "de_DE" gives German for Germany;
     * null stays null so callers can fall back to the default.
     */
    public Locale getDateLocale() {
        return dateLocale == null ? null : LocaleUtils.toLocale(dateLocale);
    }

    public String getDateRegex() {
        return dateRegex;
    }

    public String getColumnDelimiter() {
        return columnDelimiter;
    }

    public EntryDelimiterType getColumnDelimiterType() {
        return columnDelimiterType;
    }

    /**
     * True for a plain STRING delimiter, which delimiterPattern quotes so that it matches
     * literally.
     */
    public boolean isColumnDelimiterPattern() {
        return columnDelimiterType == EntryDelimiterType.STRING;
    }

    public boolean isColumnDelimiterRegex() {
        return columnDelimiterType == EntryDelimiterType.REGEX;
    }

    public String getLogLevelColumn() {
        return logLevelColumn;
    }

    /**
     * Splits text into entries. Without an entry delimiter each line is an entry; a delimiter at
     * the beginning starts a new entry at each match, one at the end closes an entry after each
     * match. Empty entries are dropped.
     */
    public List<String> splitEntries(String text) {
        List<String> entries = new ArrayList<>();
        if (entryDelimiterType == EntryDelimiterType.UNDEFINED) {
            // Accepts both \n and \r\n line ends; blank lines are dropped by addEntry.
            for (String line : text.split("\r?\n")) {
                addEntry(entries, line);
            }
            return entries;
        }
        // Example with delimiter "B" on "A1 B2": at BEGINNING the cut falls at index 3, giving "A1
        // " and "B2"; at END it falls at index 4, giving "A1 B" and "2".
        Matcher matcher = delimiterPattern(entryDelimiter, entryDelimiterType).matcher(text);
        boolean beginning = entryDelimiterLocation == EntryDelimiterLocation.BEGINNING;
        int start = 0;
        while (matcher.find()) {
            // Zero-width regex matches are skipped, so a regex that matches only empty text, such
            // as ^ alone, leaves the whole text as one entry.
            if (matcher.end() == matcher.start()) {
                continue;
            }
            int cut = beginning ? matcher.start() : matcher.end();
            addEntry(entries, text.substring(start, cut));
            start = cut;
        }
        // The rest after the last cut is the final entry; with no match at all the whole text is
        // one entry.
        addEntry(entries, text.substring(start));
        return entries;
    }

    /** The date found in the entry by the date regex and parsed by the date format, or null. */
    public Date parseDate(String entry) {
        // Both must be set; build derives the regex only from a non-empty format, so a strategy
        // without a date format finds no date.
        if (StringUtils.isEmpty(dateRegex) || StringUtils.isEmpty(dateFormat)) {
            return null;
        }
        // The first match anywhere in the entry is taken as the date text.
        Matcher matcher = Pattern.compile(dateRegex).matcher(entry);
        if (!matcher.find()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(dateFormat, localeOrDefault());
        // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them over
        // into the next year.
        format.setLenient(false);
        // The ParsePosition overload returns null instead of throwing when the matched text cannot
        // be parsed.
        return format.parse(matcher.group(), new ParsePosition(0));
    }

    /** The columns of an entry; the entry itself without a column delimiter. */
    public String[] splitColumns(String entry) {
        if (columnDelimiterType == EntryDelimiterType.UNDEFINED || columnDelimiter.isEmpty()) {
            return new String[] { entry };
        }
        // Limit -1 keeps trailing empty columns, so "a;b;" split on ";" gives three columns, the
        // last one empty.
        return delimiterPattern(columnDelimiter, columnDelimiterType).split(entry, -1);
    }

    private Locale localeOrDefault() {
        Locale locale = getDateLocale();
        // Falls back to the JVM default, as RegexTranslator does for a null locale, so the regex
        // and the parser use the same names.
        return locale == null ? Locale.getDefault() : locale;
    }

    private static void addEntry(List<String> entries, String entry) {
        // Whitespace-only pieces are dropped, but the entries that are kept are not trimmed.
        if (!entry.trim().isEmpty()) {
            entries.add(entry);
        }
    }

    private static Pattern delimiterPattern(String delimiter, EntryDelimiterType type) {
        // REGEX delimiters compile with MULTILINE so that ^ and $ match at every line inside the
        // text; STRING delimiters are quoted so characters like . or | match literally. A bad
        // regex throws PatternSyntaxException here.
        return type == EntryDelimiterType.REGEX ? Pattern.compile(delimiter, Pattern.MULTILINE)
                : Pattern.compile(Pattern.quote(delimiter));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SplitStrategy)) {
            return false;
        }
        SplitStrategy other = (SplitStrategy) obj;
        return Objects.equals(entryDelimiter, other.entryDelimiter) && entryDelimiterType == other.entryDelimiterType
                && entryDelimiterLocation == other.entryDelimiterLocation && Objects.equals(dateFormat, other.dateFormat)
                && Objects.equals(dateLocale, other.dateLocale) && Objects.equals(dateRegex, other.dateRegex)
                && Objects.equals(columnDelimiter, other.columnDelimiter)
                && columnDelimiterType == other.columnDelimiterType && Objects.equals(logLevelColumn, other.logLevelColumn);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entryDelimiter, entryDelimiterType, entryDelimiterLocation, dateFormat, dateLocale,
                columnDelimiter, columnDelimiterType, logLevelColumn);
    }

    /**
     * Builds split strategies, starting empty or from an existing strategy.
     */
    public static class Factory {

        /**
         * The working instance that each setter changes; build hands out a copy, so later setter
         * calls do not change strategies already built.
         */
        private final SplitStrategy strategy = new SplitStrategy();

        /**
         * Copies every setting except the derived date regex, which build computes again from the
         * copied format and locale.
         */
        public Factory from(SplitStrategy source) {
            strategy.entryDelimiter = source.entryDelimiter;
            strategy.entryDelimiterType = source.entryDelimiterType;
            strategy.entryDelimiterLocation = source.entryDelimiterLocation;
            strategy.dateFormat = source.dateFormat;
            strategy.dateLocale = source.dateLocale;
            strategy.columnDelimiter = source.columnDelimiter;
            strategy.columnDelimiterType = source.columnDelimiterType;
            strategy.logLevelColumn = source.logLevelColumn;
            return this;
        }

        public Factory entryDelimiter(String delimiter, EntryDelimiterType type, EntryDelimiterLocation location) {
            strategy.entryDelimiter = StringUtils.defaultString(delimiter);
            strategy.entryDelimiterType = type;
            strategy.entryDelimiterLocation = location;
            return this;
        }

        public Factory withPattern(String dateFormat) {
            strategy.dateFormat = StringUtils.defaultString(dateFormat);
            return this;
        }

        public Factory withLocale(Locale locale) {
            // Stored as Locale.toString, which getDateLocale parses back with LocaleUtils.
            strategy.dateLocale = locale == null ? null : locale.toString();
            return this;
        }

        public Factory regexDelimiter(String delimiter) {
            return columnDelimiter(delimiter, EntryDelimiterType.REGEX);
        }

        public Factory patternDelimiter(String delimiter) {
            return columnDelimiter(delimiter, EntryDelimiterType.STRING);
        }

        public Factory noDelimiter() {
            return columnDelimiter("", EntryDelimiterType.UNDEFINED);
        }

        /** The column that holds the log level of an entry. */
        public Factory columnKey(String key) {
            strategy.logLevelColumn = StringUtils.defaultString(key);
            return this;
        }

        private Factory columnDelimiter(String delimiter, EntryDelimiterType type) {
            strategy.columnDelimiter = StringUtils.defaultString(delimiter);
            strategy.columnDelimiterType = type;
            return this;
        }

        /**
         * Validates the delimiters and the date format and derives the date regex.
         *
         * @throws IllegalArgumentException if a delimiter or the date format is invalid
         */
        public SplitStrategy build() {
            // Works on a copy, so the factory's own instance never escapes; only the copy gets the
            // derived regex.
            SplitStrategy result = new Factory().from(strategy).strategy;
            if (result.entryDelimiterType != EntryDelimiterType.UNDEFINED) {
                // Throws IllegalArgumentException for an empty delimiter, and
                // PatternSyntaxException, a subclass of it, for a regex that does not compile.
                checkDelimiter(result.entryDelimiter, result.entryDelimiterType);
            }
            if (result.columnDelimiterType != EntryDelimiterType.UNDEFINED) {
                checkDelimiter(result.columnDelimiter, result.columnDelimiterType);
            }
            if (!result.dateFormat.isEmpty()) {
                // Constructed only as a check: SimpleDateFormat throws IllegalArgumentException
                // for an invalid pattern before any regex is derived.
                new SimpleDateFormat(result.dateFormat, result.localeOrDefault());
                // Passes the stored locale, which may be null; RegexTranslator then uses the
                // default locale too.
                result.dateRegex = RegexTranslator.translate(result.dateFormat, result.getDateLocale());
            }
            return result;
        }

        private static void checkDelimiter(String delimiter, EntryDelimiterType type) {
            if (delimiter.isEmpty()) {
                throw new IllegalArgumentException("Empty delimiter");
            }
            delimiterPattern(delimiter, type);
        }
    }
}
