package com.lannevan.core.api.model.loglevel;

import com.lannevan.core.api.loglevel.model.LogLevelParent;
import com.lannevan.core.api.result.LogLevel;
import com.lannevan.core.api.result.ResultEntryLogLevelFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Named log-level scheme: categories of types, each recognised by patterns. Assigns an entry the
 * level of the type whose pattern occurs first in the entry's text (ties: the type listed first).
 * The levels are numbered in configuration order from 1; 0 is the level of entries no pattern
 * matches.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LogLevelConfiguration extends LogLevelNode implements LogLevelParent, ResultEntryLogLevelFactory {

    @XmlAttribute(name = "name")
    private String name = "";

    @XmlAttribute(name = "default")
    private boolean defaultConfiguration;

    @XmlAttribute(name = "nonAlphanumericallyDelimited")
    private boolean patternsNonAlphanumericallyDelimited = true;

    @XmlAttribute(name = "allCharsAllowed")
    private boolean allCharsPatternAllowed;

    @XmlElement(name = "category")
    private List<LogLevelCategory> categories = new ArrayList<>();

    public LogLevelConfiguration() {
    }

    public LogLevelConfiguration(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return defaultConfiguration;
    }

    public void setDefault(boolean defaultConfiguration) {
        this.defaultConfiguration = defaultConfiguration;
    }

    /** Whether a pattern only matches where it is not adjacent to letters or digits. */
    public boolean isPatternsNonAlphanumericallyDelimited() {
        return patternsNonAlphanumericallyDelimited;
    }

    public void setPatternsNonAlphanumericallyDelimited(boolean delimited) {
        this.patternsNonAlphanumericallyDelimited = delimited;
    }

    /** Whether patterns may contain characters other than letters and digits. */
    public boolean isAllCharsPatternAllowed() {
        return allCharsPatternAllowed;
    }

    public void setAllCharsPatternAllowed(boolean allowed) {
        this.allCharsPatternAllowed = allowed;
    }

    public void add(LogLevelCategory category) {
        categories.add(adopt(category));
    }

    public List<LogLevelCategory> getCategories() {
        return categories;
    }

    public LogLevelCategory getCategory(String categoryName) {
        return categories.stream().filter(c -> c.getName().equals(categoryName)).findFirst().orElse(null);
    }

    public List<LogLevelType> getLogLevelTypes() {
        return categories.stream().flatMap(c -> c.getTypes().stream()).collect(Collectors.toList());
    }

    public List<LogLevelPattern> getPatterns() {
        return categories.stream().flatMap(c -> c.getPatterns().stream()).collect(Collectors.toList());
    }

    /** The type whose pattern occurs first in the text, or null. */
    public LogLevelType findType(String text) {
        LogLevelType found = null;
        int first = Integer.MAX_VALUE;
        if (text != null) {
            for (LogLevelType type : getLogLevelTypes()) {
                for (LogLevelPattern pattern : type.getPatterns()) {
                    int position = pattern.find(text, patternsNonAlphanumericallyDelimited);
                    if (position >= 0 && position < first) {
                        first = position;
                        found = type;
                    }
                }
            }
        }
        return found;
    }

    /** The log level of an entry with the given text. */
    public LogLevel getLogLevel(String text) {
        return toLogLevel(findType(text));
    }

    @Override
    public LogLevel fromCode(Integer code) {
        List<LogLevelType> types = getLogLevelTypes();
        return toLogLevel(code == null || code < 1 || code > types.size() ? null : types.get(code - 1));
    }

    private LogLevel toLogLevel(LogLevelType type) {
        if (type == null) {
            return new LogLevel("", new LogLevelCategory("", null), null, 0);
        }
        return new LogLevel(type.getName(), (LogLevelCategory) type.getParent(), type.getImage(),
                getLogLevelTypes().indexOf(type) + 1);
    }

    public LogLevelConfiguration deepCopy() {
        LogLevelConfiguration copy = new LogLevelConfiguration(name);
        copy.defaultConfiguration = defaultConfiguration;
        copy.patternsNonAlphanumericallyDelimited = patternsNonAlphanumericallyDelimited;
        copy.allCharsPatternAllowed = allCharsPatternAllowed;
        categories.forEach(c -> copy.add(c.copy()));
        return copy;
    }

    @Override
    protected List<LogLevelCategory> children() {
        return categories;
    }
}
