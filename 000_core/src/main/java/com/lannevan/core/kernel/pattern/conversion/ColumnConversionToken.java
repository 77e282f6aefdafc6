package com.lannevan.core.kernel.pattern.conversion;

import com.lannevan.core.api.split.regex.RegexTranslator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One element of a column pattern: a conversion naming a column ({@code %p}, {@code %-5p}, {@code %d{HH:mm:ss}},
 * as in a log layout pattern) or the literal text between conversions. A pattern with conversions splits an entry
 * into the named columns; whitespace in the literal text matches any run of whitespace.
 */
public final class ColumnConversionToken {

    private static final Pattern CONVERSION = Pattern.compile("%(-?\\d+)?(?:\\.\\d+)?([a-zA-Z])(?:\\{([^}]*)\\})?");

    /** The columns a conversion can name, with the conversion character, the values' regex and an example. */
    public enum PredefinedToken {
        DATE('d', "(?:\\d{4}[-/.]\\d{2}[-/.]\\d{2}[ T])?\\d{2}:\\d{2}:\\d{2}(?:[.,]\\d{1,9})?",
                "2024-03-15 14:07:59,123"),
        LEVEL('p', "[A-Za-z]+", "INFO"),
        LOGGER('c', "[\\w$.\\-]+", "com.example.OrderService"),
        CLASS('C', "[\\w$.\\-]+", "com.example.OrderService$Worker"),
        THREAD('t', ".+?", "main"),
        METHOD('M', "[\\w$<>]+", "placeOrder"),
        FILE('F', "[\\w$.\\-]+", "OrderService.java"),
        LINE('L', "\\d+", "118"),
        RELATIVE('r', "\\d+", "52314"),
        MESSAGE('m', ".*", "Order 4711 placed");

        private final char conversion;

        private final String regex;

        private final String example;

        PredefinedToken(char conversion, String regex, String example) {
            this.conversion = conversion;
            this.regex = regex;
            this.example = example;
        }

        /** The conversion as written in a pattern, e.g. "%p". */
        public String getConversion() {
            return "%" + conversion;
        }

        public String getRegex() {
            return regex;
        }

        public String getExample() {
            return example;
        }

        static PredefinedToken of(char conversion) {
            for (PredefinedToken token : values()) {
                if (token.conversion == conversion) {
                    return token;
                }
            }
            return null;
        }
    }

    private final PredefinedToken token;

    private final String text;

    private final boolean padded;

    private ColumnConversionToken(PredefinedToken token, String text, boolean padded) {
        this.token = token;
        this.text = text;
        this.padded = padded;
    }

    /** The elements of a pattern; unknown conversions stay literal text. */
    private static List<ColumnConversionToken> parse(String pattern) {
        List<ColumnConversionToken> tokens = new ArrayList<>();
        Matcher matcher = CONVERSION.matcher(pattern);
        int start = 0;
        while (matcher.find()) {
            PredefinedToken token = PredefinedToken.of(matcher.group(2).charAt(0));
            if (token == null) {
                continue;
            }
            if (matcher.start() > start) {
                tokens.add(new ColumnConversionToken(null, pattern.substring(start, matcher.start()), false));
            }
            tokens.add(new ColumnConversionToken(token, matcher.group(3), matcher.group(1) != null));
            start = matcher.end();
        }
        if (start < pattern.length()) {
            tokens.add(new ColumnConversionToken(null, pattern.substring(start), false));
        }
        return tokens;
    }

    /** Whether the pattern names columns by conversions (else it is a plain delimiter). */
    public static boolean hasConversions(String pattern) {
        return parse(pattern).stream().anyMatch(t -> t.token != null);
    }

    /**
     * The splitter of entries by a conversion pattern: it gives the columns of an entry, named after the tokens (a
     * repeated token gets a number), or an empty map when the entry does not match the pattern.
     *
     * @param dateRegex the regex of a plain date conversion; the generic date regex when empty
     */
    public static Function<String, Map<String, String>> splitter(String pattern, String dateRegex, Locale locale) {
        List<ColumnConversionToken> tokens = parse(pattern);
        StringBuilder regex = new StringBuilder();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tokens.size(); i++) {
            ColumnConversionToken element = tokens.get(i);
            if (element.token == null) {
                for (String part : element.text.split("(?<=\\s)(?=\\S)|(?<=\\S)(?=\\s)")) {
                    regex.append(part.trim().isEmpty() ? "\\s+" : Pattern.quote(part));
                }
                continue;
            }
            String name = element.token.name();
            for (int n = 2; names.contains(name); n++) {
                name = element.token.name() + n;
            }
            names.add(name);
            regex.append('(').append(valueRegex(element, dateRegex, locale, i == tokens.size() - 1)).append(')');
            if (element.padded) {
                regex.append("\\s*");
            }
        }
        Pattern compiled = Pattern.compile(regex.toString(), Pattern.DOTALL);
        return entry -> {
            Matcher matcher = compiled.matcher(entry);
            if (!matcher.lookingAt()) {
                return Collections.emptyMap();
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < names.size(); i++) {
                values.put(names.get(i), matcher.group(i + 1).trim());
            }
            return values;
        };
    }

    private static String valueRegex(ColumnConversionToken element, String dateRegex, Locale locale, boolean last) {
        if (element.token == PredefinedToken.DATE) {
            if (element.text != null && !element.text.isEmpty()) {
                return RegexTranslator.translate(element.text, locale);
            }
            return dateRegex == null || dateRegex.isEmpty() ? element.token.regex : dateRegex;
        }
        if (element.token == PredefinedToken.MESSAGE && !last) {
            return ".*?";
        }
        return element.token.regex;
    }
}
