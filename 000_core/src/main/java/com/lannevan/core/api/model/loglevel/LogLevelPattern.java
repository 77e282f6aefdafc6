package com.lannevan.core.api.model.loglevel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Text recognising a log-level type in an entry (matched ignoring case).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LogLevelPattern extends LogLevelNode {

    @XmlAttribute(name = "text")
    private String text = "";

    @XmlTransient
    private Pattern compiled;

    @XmlTransient
    private boolean compiledDelimited;

    public LogLevelPattern() {
    }

    public LogLevelPattern(String text) {
        this.text = text;
    }

    @Override
    public String getName() {
        return text;
    }

    public String getText() {
        return text;
    }

    public synchronized void setText(String text) {
        this.text = text;
        this.compiled = null;
    }

    /**
     * The position of the first occurrence of the text in the entry text, or -1. When delimited,
     * only occurrences not adjacent to letters or digits count.
     */
    public synchronized int find(String entryText, boolean delimited) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        if (compiled == null || compiledDelimited != delimited) {
            String quoted = Pattern.quote(text);
            String regex = delimited ? "(?<![\\p{L}\\p{N}])" + quoted + "(?![\\p{L}\\p{N}])" : quoted;
            compiled = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            compiledDelimited = delimited;
        }
        Matcher matcher = compiled.matcher(entryText);
        return matcher.find() ? matcher.start() : -1;
    }

    LogLevelPattern copy() {
        return new LogLevelPattern(text);
    }
}
