/*
 * Combines child search configs with AND or OR. It is itself a search config, so groups nest. Each
 * concrete child type has its own XML element name so a stored tree reads back into the right
 * classes. matches, isEmpty, initialize and getFiltersOfType all recurse through the children.
 */
package com.lannevan.core.api.filter;

import com.lannevan.core.api.filter.text.regex.MatchesFilter;
import com.lannevan.core.api.filter.text.regex.NotMatchesFilter;
import com.lannevan.core.api.filter.text.simple.BeginsWithFilter;
import com.lannevan.core.api.filter.text.simple.ContainsFilter;
import com.lannevan.core.api.filter.text.simple.EndsWithFilter;
import com.lannevan.core.api.filter.text.simple.NotContainsFilter;
import com.lannevan.core.api.filter.time.TimeOffsetFilter;
import com.lannevan.core.api.search.Operation;
import com.lannevan.core.api.search.SearchConfig;
import com.lannevan.core.api.search.time.CurrentTimeUnitFilter;
import com.lannevan.core.api.search.time.TimeFrameFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/** AND/OR group of filters; filters that set no condition are left out of the decision. */
@XmlAccessorType(XmlAccessType.FIELD)
public class GroupingFilter extends SearchConfig {

    /**
     * Defaults to AND; matches treats any value other than OR as AND.
     */
    @XmlAttribute(name = "operation")
    private Operation operation = Operation.AND;

    /**
     * The element name decides which class a child is read back as, so a new filter type needs its
     * own entry here.
     */
    @XmlElements({
            @XmlElement(name = "group", type = GroupingFilter.class),
            @XmlElement(name = "empty", type = EmptyFilter.class),
            @XmlElement(name = "contains", type = ContainsFilter.class),
            @XmlElement(name = "notContains", type = NotContainsFilter.class),
            @XmlElement(name = "beginsWith", type = BeginsWithFilter.class),
            @XmlElement(name = "endsWith", type = EndsWithFilter.class),
            @XmlElement(name = "matches", type = MatchesFilter.class),
            @XmlElement(name = "notMatches", type = NotMatchesFilter.class),
            @XmlElement(name = "timeFrame", type = TimeFrameFilter.class),
            @XmlElement(name = "timeOffset", type = TimeOffsetFilter.class),
            @XmlElement(name = "currentTimeUnit", type = CurrentTimeUnitFilter.class) })
    private List<SearchConfig> filters = new ArrayList<>();

    /**
     * No-argument constructor needed by JAXB.
     */
    public GroupingFilter() {
    }

    /** Sets the operator of the group and adds the given filters to it. */
    public void add(Operation operation, List<? extends SearchConfig> filters) {
        // Replaces the operator for the filters already in the group too, and appends the new
        // filters instead of replacing them.
        this.operation = operation;
        this.filters.addAll(filters);
    }

    public Operation getGroupingOperation() {
        return operation;
    }

    public List<SearchConfig> getGroupedFilters() {
        return filters;
    }

    @Override
    public void initialize() {
        filters.forEach(SearchConfig::initialize);
    }

    @Override
    public boolean matches(String text, Date time) {
        // Empty children would otherwise decide OR groups. Example: OR over an empty
        // ContainsFilter and one with pattern x checks only the second, so text without x fails
        // instead of passing through the empty filter.
        List<SearchConfig> active = filters.stream().filter(f -> !f.isEmpty()).collect(Collectors.toList());
        // No children, or only empty ones, means the group accepts everything.
        if (active.isEmpty()) {
            return true;
        }
        if (operation == Operation.OR) {
            return active.stream().anyMatch(f -> f.matches(text, time));
        }
        return active.stream().allMatch(f -> f.matches(text, time));
    }

    @Override
    public boolean isEmpty() {
        // allMatch over no children is true, so a new group counts as empty.
        return filters.stream().allMatch(SearchConfig::isEmpty);
    }

    @Override
    public <T extends SearchConfig> List<T> getFiltersOfType(Class<T> type) {
        List<T> result = super.getFiltersOfType(type);
        // Recursing into each child collects matching filters at any depth, after whatever the
        // superclass returns for this group.
        filters.forEach(f -> result.addAll(f.getFiltersOfType(type)));
        return result;
    }

    @Override
    public void accept(FilterVisitor visitor) {
        visitor.visitGrouping(this);
    }

    @Override
    public String toString() {
        // Prints the children in parentheses with the operator between them, including empty
        // children that matches ignores.
        return filters.stream().map(String::valueOf).collect(Collectors.joining(" " + operation + " ", "(", ")"));
    }
}
