/*
 * Turns a SimpleDateFormat pattern into a regular expression that finds text the pattern would
 * produce, so a date can be located inside a longer log entry before it is parsed. translate walks
 * the pattern once: quoted text and other non-letters become escaped literals, and each run of one
 * repeated letter goes to field, which picks a digit range or an alternation of names. The month,
 * weekday, era and am/pm names come from the DateFormatSymbols of the given locale, or of the
 * default locale when it is null.
 */
package com.lannevan.core.api.split.regex;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Translates a {@link java.text.SimpleDateFormat} pattern and its locale into a regular
 * expression that matches the dates the pattern formats.
 */
public final class RegexTranslator {

    private RegexTranslator() {
    }

    public static String translate(String pattern, Locale locale) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(locale == null ? Locale.getDefault() : locale);
        StringBuilder regex = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                StringBuilder literal = new StringBuilder();
                int end = i + 1;
                // Reads up to the closing quote; a doubled quote inside the literal is kept as one
                // quote and steps over both characters.
                while (end < pattern.length() && (pattern.charAt(end) != '\'' || pattern.startsWith("''", end))) {
                    literal.append(pattern.charAt(end));
                    end += pattern.startsWith("''", end) ? 2 : 1;
                }
                // Two quotes with nothing between, as in "hh''mm", stand for one literal quote;
                // here end stops at the second quote and i moves past it.
                if (end == i + 1 && pattern.startsWith("''", i)) {
                    literal.append('\'');
                } else if (end >= pattern.length()) {
                    throw new IllegalArgumentException("Unterminated quote in " + pattern);
                }
                regex.append(escape(literal.toString()));
                i = end + 1;
            } else if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                int count = 1;
                // Counts the whole run, so "yyyy" gives a single field with count 4.
                while (i + count < pattern.length() && pattern.charAt(i + count) == c) {
                    count++;
                }
                regex.append(field(c, count, symbols));
                i += count;
            } else {
                // Non-letters such as '-' or ':' are literal in SimpleDateFormat and only need
                // regex escaping.
                regex.append(escape(String.valueOf(c)));
                i++;
            }
        }
        return regex.toString();
    }

    private static String field(char letter, int count, DateFormatSymbols symbols) {
        switch (letter) {
        case 'y':
        case 'Y':
            // Two letters match exactly two digits, as for a two-digit year; one or three letters
            // allow 1 to 4 digits; four or more letters need exactly that many digits.
            return count == 2 ? "\\d{2}" : count < 4 ? "\\d{1,4}" : "\\d{" + count + "}";
        case 'M':
        case 'L':
            // Three letters use the locale's short month names and four or more its full names; M
            // and MM use digits, e.g. MM gives \d{2,2}.
            return count >= 4 ? names(symbols.getMonths()) : count == 3 ? names(symbols.getShortMonths()) : digits(count, 2);
        case 'E':
            return count >= 4 ? names(symbols.getWeekdays()) : names(symbols.getShortWeekdays());
        case 'G':
            return names(symbols.getEras());
        case 'a':
            return names(symbols.getAmPmStrings());
        case 'd':
        case 'H':
        case 'k':
        case 'K':
        case 'h':
        case 'm':
        case 's':
        case 'w':
            return digits(count, 2);
        case 'D':
        case 'S':
            return digits(count, 3);
        case 'u':
        case 'F':
        case 'W':
            return digits(count, 1);
        case 'z':
            // General time zones: four or more letters match a full name of letters and spaces,
            // and fewer letters match an abbreviation with an optional offset.
            return count >= 4 ? "[A-Za-z][A-Za-z ]*[A-Za-z]" : "[A-Z][A-Za-z]{1,5}(?:[+-]\\d{1,2}(?::?\\d{2})?)?";
        case 'Z':
            return "[+-]\\d{4}";
        case 'X':
            // X, XX and XXX match ISO 8601 zones such as Z, +01, +0100 and +01:00.
            return count == 1 ? "(?:Z|[+-]\\d{2})" : count == 2 ? "(?:Z|[+-]\\d{4})" : "(?:Z|[+-]\\d{2}:\\d{2})";
        default:
            // Letters with no mapping throw IllegalArgumentException, and translate passes it on
            // to its caller.
            throw new IllegalArgumentException("Illegal pattern character '" + letter + "'");
        }
    }

    /** At least {@code count} digits when padded, as a value may need more; else one up to {@code max} digits. */
    private static String digits(int count, int max) {
        // Example: count 2 with max 2 gives \d{2,2}, count 3 with max 2 gives \d{3,3}, and count 1
        // with max 3 gives \d{1,3}.
        return count > 1 ? "\\d{" + count + "," + Math.max(count, max) + "}" : "\\d{1," + max + "}";
    }

    /** The text with the characters that are special in a regex escaped. */
    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Only these characters are escaped; a '-' outside a character class needs no escape.
            if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        return escaped.toString();
    }

    /** Alternation of the non-empty names, longest first. */
    private static String names(String[] names) {
        // Empty entries are removed, since getWeekdays and getShortWeekdays hold an empty string
        // at index 0; longest first keeps a name that is a prefix of a longer one from winning the
        // alternation.
        return Arrays.stream(names).filter(n -> n != null && !n.isEmpty()).distinct()
                .sorted(Comparator.comparingInt(String::length).reversed()).map(RegexTranslator::escape)
                .collect(Collectors.joining("|", "(?:", ")"));
    }
}
