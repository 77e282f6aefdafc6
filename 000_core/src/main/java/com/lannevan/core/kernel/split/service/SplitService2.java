package com.lannevan.core.kernel.split.service;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.split.regex.RegexTranslator;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Detects the date/time format and its locale in sample text: each known format is tried in each candidate locale;
 * in a text the match that starts first (then the longest) wins, and over several texts the format found most often.
 */
public final class SplitService2 {

    private static final String[] FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss,SSS", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy/MM/dd HH:mm:ss.SSS", "yyyy/MM/dd HH:mm:ss", "yyyyMMdd HH:mm:ss", "dd.MM.yyyy HH:mm:ss,SSS",
            "dd.MM.yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "dd/MMM/yyyy:HH:mm:ss Z",
            "dd MMM yyyy HH:mm:ss,SSS", "dd MMM yyyy HH:mm:ss", "dd-MMM-yyyy HH:mm:ss.SSS", "dd-MMM-yyyy HH:mm:ss",
            "MMM dd, yyyy h:mm:ss a", "MMM d, yyyy h:mm:ss a", "EEE MMM dd HH:mm:ss.SSS yyyy",
            "EEE MMM dd HH:mm:ss yyyy", "EEE MMM d HH:mm:ss yyyy", "MMM dd HH:mm:ss", "MMM d HH:mm:ss",
            "yyyy-MM-dd", "HH:mm:ss,SSS", "HH:mm:ss.SSS", "HH:mm:ss" };

    private final List<Candidate> candidates = new ArrayList<>();

    private SplitService2(Set<Locale> locales) {
        for (String format : FORMATS) {
            boolean named = format.contains("MMM") || format.contains("EEE") || format.contains("a");
            for (Locale locale : locales) {
                candidates.add(new Candidate(format, locale));
                if (!named) {
                    break;
                }
            }
        }
    }

    /** The detector for texts of the data source: English and the local default locale. */
    public static SplitService2 forSource(DataSource source) {
        Set<Locale> locales = new LinkedHashSet<>();
        locales.add(Locale.ENGLISH);
        locales.add(Locale.getDefault());
        return new SplitService2(locales);
    }

    /** The format of the dates in the texts of the entries. */
    public SplitResult splitEntries(List<SplitEntry> entries) {
        return splitTexts(entries.stream().map(SplitEntry::getText).collect(Collectors.toList()));
    }

    /** The format found in most of the texts. */
    public SplitResult splitTexts(List<String> texts) {
        Map<Candidate, Integer> votes = new LinkedHashMap<>();
        for (String text : texts) {
            Match best = bestMatch(text, candidates);
            if (best != null) {
                votes.merge(best.candidate, 1, Integer::sum);
            }
        }
        Candidate winner = null;
        for (Map.Entry<Candidate, Integer> vote : votes.entrySet()) {
            if (winner == null || vote.getValue() > votes.get(winner)) {
                winner = vote.getKey();
            }
        }
        return winner == null ? SplitResult.FAILED : winner.result();
    }

    /** The format of the date the (selected) text is, or else holds. */
    public SplitResult splitText(String text) {
        return detect(text, candidates);
    }

    /** The format of the date the text is, or else holds, in the given locale. */
    public SplitResult splitTextWithLocale(String text, Locale locale) {
        if (locale == null) {
            return splitText(text);
        }
        List<Candidate> inLocale = new ArrayList<>();
        for (String format : FORMATS) {
            inLocale.add(new Candidate(format, locale));
        }
        return detect(text, inLocale);
    }

    private static SplitResult detect(String text, List<Candidate> candidates) {
        String trimmed = text.trim();
        for (Candidate candidate : candidates) {
            Match match = candidate.find(trimmed);
            if (match != null && match.start == 0 && match.end == trimmed.length()) {
                return candidate.result();
            }
        }
        Match best = bestMatch(trimmed, candidates);
        return best == null ? SplitResult.FAILED : best.candidate.result();
    }

    private static Match bestMatch(String text, List<Candidate> candidates) {
        Match best = null;
        for (Candidate candidate : candidates) {
            Match match = candidate.find(text);
            if (match != null && (best == null || match.start < best.start
                    || match.start == best.start && match.end > best.end)) {
                best = match;
            }
        }
        return best;
    }

    /** A date format in a locale, with its regex. */
    private static final class Candidate {

        private final String format;

        private final Locale locale;

        private final String regex;

        private final Pattern pattern;

        Candidate(String format, Locale locale) {
            this.format = format;
            this.locale = locale;
            this.regex = RegexTranslator.translate(format, locale);
            this.pattern = Pattern.compile("(?<![\\p{Alnum}])" + regex + "(?![\\p{Alnum}])");
        }

        /** The first date of this format in the text that also parses, or null. */
        Match find(String text) {
            Matcher matcher = pattern.matcher(text);
            SimpleDateFormat parser = new SimpleDateFormat(format, locale);
            parser.setLenient(false);
            while (matcher.find()) {
                ParsePosition position = new ParsePosition(0);
                if (parser.parse(matcher.group(), position) != null
                        && position.getIndex() == matcher.group().length()) {
                    return new Match(this, matcher.start(), matcher.end());
                }
            }
            return null;
        }

        SplitResult result() {
            return new SplitResult(locale, format, regex);
        }
    }

    private static final class Match {

        final Candidate candidate;

        final int start;

        final int end;

        Match(Candidate candidate, int start, int end) {
            this.candidate = candidate;
            this.start = start;
            this.end = end;
        }
    }
}
