/*
 * Middle level of the log-level tree, holding types that in turn hold patterns. Types enter
 * through add, which links each type back to this category as its parent. children() hands the
 * same list to the LogLevelNode operations, so counting, removing and moving types there changes
 * this category directly. getPatterns flattens the patterns of all types in type order.
 * LogLevelConfiguration uses it when copying and also builds a nameless category with a null
 * colour for entries that match nothing.
 */
package com.lannevan.core.api.model.loglevel;

import com.lannevan.core.api.loglevel.model.LogLevelParent;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Category of log-level types (e.g. the error group) with the background colour ("#RRGGBB") of
 * its entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LogLevelCategory extends LogLevelNode implements LogLevelParent {

    /**
     * The empty default and the no-argument constructor let JAXB create the object before it fills
     * the attributes.
     */
    @XmlAttribute(name = "name")
    private String name = "";

    @XmlAttribute(name = "bgColor")
    private String bgColor;

    @XmlElement(name = "type")
    private List<LogLevelType> types = new ArrayList<>();

    public LogLevelCategory() {
    }

    public LogLevelCategory(String name, String bgColor) {
        this.name = name;
        this.bgColor = bgColor;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void add(LogLevelType type) {
        // adopt sets the parent link that getPath and getParent need. Types added straight to
        // getTypes() get no parent.
        types.add(adopt(type));
    }

    public List<LogLevelType> getTypes() {
        return types;
    }

    /** The patterns of all types of this category. */
    public List<LogLevelPattern> getPatterns() {
        return types.stream().flatMap(t -> t.getPatterns().stream()).collect(Collectors.toList());
    }

    @Override
    protected List<LogLevelType> children() {
        return types;
    }

    LogLevelCategory copy() {
        // Deep copy: each type is copied with its patterns and adopted by the new category, so the
        // copy shares no nodes with this one.
        LogLevelCategory copy = new LogLevelCategory(name, bgColor);
        types.forEach(t -> copy.add(t.copy()));
        return copy;
    }
}
