package com.lannevan.core.api.filter.text;

import com.lannevan.core.api.filter.FilterVisitor;
import com.lannevan.core.api.search.SearchConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/** Filter on the text of an entry. Simple filters take wildcards (* ? and \ to escape), regex filters a regular expression. */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class TextFilter extends SearchConfig {

    @XmlAttribute(name = "pattern")
    private String pattern = StringUtils.EMPTY;

    @XmlAttribute(name = "caseSensitive")
    private boolean caseSensitive;

    private transient Pattern compiled;

    protected TextFilter() {
    }

    protected TextFilter(String pattern, boolean caseSensitive) {
        this.pattern = StringUtils.defaultString(pattern);
        this.caseSensitive = caseSensitive;
    }

    public String getPattern() {
        return pattern;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    /** Regular expression that finds the pattern in a text. */
    protected abstract String toRegex();

    /** True when the entry text passes the filter, given the matcher of the pattern over that text. */
    protected abstract boolean test(Matcher matcher);

    /** Compiles the pattern; throws PatternSyntaxException for an invalid regular expression. */
    @Override
    public void initialize() {
        int flags = Pattern.MULTILINE | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        compiled = Pattern.compile(toRegex(), flags);
    }

    private Matcher matcher(String text) {
        if (compiled == null) {
            initialize();
        }
        return compiled.matcher(StringUtils.defaultString(text));
    }

    @Override
    public boolean matches(String text, Date time) {
        return isEmpty() || test(matcher(text));
    }

    @Override
    public boolean isEmpty() {
        return pattern.isEmpty();
    }

    /** Start (inclusive) and end (exclusive) of every region of the text found by the pattern. */
    public List<Pair<Integer, Integer>> findMatchingRegions(String text) {
        List<Pair<Integer, Integer>> regions = new ArrayList<>();
        if (isEmpty()) {
            return regions;
        }
        Matcher matcher = matcher(text);
        while (matcher.find()) {
            if (matcher.end() > matcher.start()) {
                regions.add(Pair.of(matcher.start(), matcher.end()));
            }
        }
        return regions;
    }

    @Override
    public void accept(FilterVisitor visitor) {
        visitor.visitText(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + pattern + "]";
    }

    /** Translates a wildcard pattern: * any text, ? one character, \ takes the next character literally. */
    protected static String wildcardToRegex(String wildcard) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < wildcard.length(); i++) {
            char c = wildcard.charAt(i);
            if (c == '*') {
                regex.append("[\\s\\S]*?");
            } else if (c == '?') {
                regex.append("[\\s\\S]");
            } else {
                if (c == '\\' && i + 1 < wildcard.length()) {
                    c = wildcard.charAt(++i);
                }
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return regex.toString();
    }
}
