package com.lannevan.core.kernel.conversion.format;

import com.lannevan.core.kernel.pattern.conversion.ColumnConversionToken.PredefinedToken;

import java.util.Arrays;

/** The conversions a column pattern is made of ("%p", "%c", ...): their regex and an example value. */
public final class ConversionHelper {

    private ConversionHelper() {
    }

    public static String[] getNames() {
        return Arrays.stream(PredefinedToken.values()).map(PredefinedToken::getConversion).toArray(String[]::new);
    }

    /** The regex the values of the conversion match, or "" for an unknown name. */
    public static String getPattern(String name) {
        PredefinedToken token = find(name);
        return token == null ? "" : token.getRegex();
    }

    /** The column the conversion names and an example value, e.g. "LEVEL: INFO". */
    public static String formatExample(String name) {
        PredefinedToken token = find(name);
        return token == null ? "" : token.name() + ": " + token.getExample();
    }

    private static PredefinedToken find(String name) {
        return Arrays.stream(PredefinedToken.values()).filter(t -> t.getConversion().equals(name)).findFirst()
                .orElse(null);
    }
}
