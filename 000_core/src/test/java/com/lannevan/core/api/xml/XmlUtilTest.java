/*
 * Writes a tree of filters to XML with XmlUtil and reads it back, holding the tree in the JAXB
 * root type Tab. It checks that the copy equals the original, keeps filter ids, and still matches
 * text and dates after initialize. It also checks that text which is not XML of the type, or null,
 * reads back as null.
 */
package com.lannevan.core.api.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.api.filter.text.regex.NotMatchesFilter;
import com.lannevan.core.api.filter.text.simple.ContainsFilter;
import com.lannevan.core.api.filter.time.TimeFrame;
import com.lannevan.core.api.filter.time.TimeOffsetFilter;
import com.lannevan.core.api.search.Operation;
import com.lannevan.core.api.search.time.CurrentTimeUnitFilter;
import com.lannevan.core.api.search.time.TimeFrameFilter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Test;

public class XmlUtilTest {

    /**
     * JAXB needs a root element to marshal. FIELD access lets it read and write the
     * package-private field without accessors.
     */
    @XmlRootElement(name = "tab")
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Tab {
        GroupingFilter groupFilter;
    }

    @Test
    public void filterTreeSurvivesXml() {
        Calendar from = Calendar.getInstance();
        // A fixed instant as the start and null as the end give a frame with no upper bound.
        from.setTimeInMillis(1_700_000_000_000L);
        ContainsFilter contains = new ContainsFilter("conn*refused", true);
        contains.setId("c1");
        GroupingFilter inner = new GroupingFilter();
        // The inner group joins its three filters with OR, so one passing filter is enough for the
        // inner group to match.
        inner.add(Operation.OR, Arrays.asList(new NotMatchesFilter("^DEBUG", false),
                new TimeOffsetFilter(TimeUnit.MINUTES, 15), new CurrentTimeUnitFilter(TimeUnit.DAYS)));
        GroupingFilter root = new GroupingFilter();
        root.add(Operation.AND, Arrays.asList(contains, new TimeFrameFilter(new TimeFrame(from, null)), inner));
        Tab tab = new Tab();
        tab.groupFilter = root;

        Tab read = XmlUtil.fromXML(Tab.class, XmlUtil.toXML(tab));

        // Equality compares the whole tree, nested group included.
        assertEquals(root, read.groupFilter);
        assertEquals("c1", read.groupFilter.getGroupedFilters().get(0).getId());
        read.groupFilter.initialize();
        // AND needs every child to pass. The wildcard "conn*refused" matches "conn was refused",
        // the date one second ago lies after the fixed start, and the inner OR group must pass
        // too.
        assertTrue(read.groupFilter.matches("x conn was refused", new Date(System.currentTimeMillis() - 1000)));
        GroupingFilter other = new GroupingFilter();
        other.add(Operation.AND, Collections.singletonList(new ContainsFilter("conn*refused", false)));
        // The only difference is the second constructor argument of ContainsFilter, so that flag
        // takes part in equality.
        assertNotEquals(root, other);
    }

    @Test
    public void textThatIsNoXmlOfTheTypeGivesNull() {
        // Both non-XML text and null give null.
        assertNull(XmlUtil.fromXML(Tab.class, "no xml"));
        assertNull(XmlUtil.fromXML(Tab.class, null));
    }
}
