/*
 * Leaf-holding level of the log-level tree: a named type with an image and the patterns that
 * recognise it. Patterns come in through the varargs constructor or add, and both set the
 * pattern's parent to this type. LogLevelConfiguration numbers each type by its position across
 * all categories plus one and passes the name and image to the LogLevel it builds. So reordering
 * types changes their level codes.
 */
package com.lannevan.core.api.model.loglevel;

import com.lannevan.core.api.loglevel.model.LogLevelParent;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Log-level type (e.g. ERROR) within a category, with its icon and the patterns recognising it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LogLevelType extends LogLevelNode implements LogLevelParent {

    @XmlAttribute(name = "name")
    private String name = "";

    @XmlAttribute(name = "image")
    private String image;

    @XmlElement(name = "pattern")
    private List<LogLevelPattern> patterns = new ArrayList<>();

    public LogLevelType() {
    }

    public LogLevelType(String name, String image, String... patterns) {
        this.name = name;
        this.image = image;
        // Each pattern string becomes its own adopted LogLevelPattern, in argument order. Order
        // matters: on equal match positions the earlier type in the configuration wins.
        for (String pattern : patterns) {
            add(new LogLevelPattern(pattern));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void add(LogLevelPattern pattern) {
        patterns.add(adopt(pattern));
    }

    /** The patterns of this type (the live list). */
    public List<LogLevelPattern> getPatterns() {
        // Patterns added to this list directly get no parent link. Use add for that.
        return patterns;
    }

    @Override
    protected List<LogLevelPattern> children() {
        return patterns;
    }

    LogLevelType copy() {
        // Copies through the constructor with no pattern strings, then adds a fresh copy of each
        // pattern, so the copy shares no nodes with this type.
        LogLevelType copy = new LogLevelType(name, image);
        patterns.forEach(p -> copy.add(p.copy()));
        return copy;
    }
}
