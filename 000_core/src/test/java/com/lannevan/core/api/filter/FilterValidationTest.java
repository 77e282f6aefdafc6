/*
 * Tests how filters are validated. The regex and wildcard validation logics each report whether
 * their text is valid and give a message when it is not. SearchConfigValidator checks a whole
 * search configuration and throws UserException for an invalid filter at any depth of grouping, or
 * for a time frame built with the later calendar first. Grouped configurations come from
 * FilterMatchingTest.group.
 */
package com.lannevan.core.api.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lannevan.core.api.UserException;
import com.lannevan.core.api.filter.text.regex.MatchesFilter;
import com.lannevan.core.api.filter.text.simple.ContainsFilter;
import com.lannevan.core.api.filter.time.TimeFrame;
import com.lannevan.core.api.filter.validation.FilterValidationLogic;
import com.lannevan.core.api.filter.validation.regex.RegexFilterValidationLogic;
import com.lannevan.core.api.filter.validation.wildcard.WildcardFilterValidationLogic;
import com.lannevan.core.api.search.Operation;
import com.lannevan.core.api.search.SearchConfig;
import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.core.api.validation.SearchConfigValidator;

import java.util.Calendar;

import org.junit.Test;

public class FilterValidationTest {

    @Test
    public void regexLogic() {
        FilterValidationLogic valid = new RegexFilterValidationLogic("ERROR\\s+(\\d+)");
        // A valid pattern has no message, so callers can take a non-null message to mean a
        // failure.
        assertTrue(valid.isValid());
        assertNull(valid.getMessage());
        // The group opened by "(" is never closed, so the pattern cannot compile.
        FilterValidationLogic invalid = new RegexFilterValidationLogic("ERROR(");
        assertFalse(invalid.isValid());
        assertNotNull(invalid.getMessage());
    }

    @Test
    public void wildcardLogic() {
        // Wildcard text is not a regex, so an unbalanced parenthesis or bracket is accepted, and
        // so is an escaped backslash. Only a lone trailing backslash, which escapes nothing, is
        // rejected.
        assertTrue(new WildcardFilterValidationLogic("a*b?c\\\\").isValid());
        assertTrue(new WildcardFilterValidationLogic("(unbalanced[").isValid());
        FilterValidationLogic invalid = new WildcardFilterValidationLogic("abc\\");
        assertFalse(invalid.isValid());
        assertNotNull(invalid.getMessage());
    }

    @Test
    public void validatorRejectsInvalidNestedFilters() {
        // This configuration is valid, so validate must return without throwing. Any exception
        // here fails the test.
        SearchConfigValidator.validate(FilterMatchingTest.group(Operation.AND,
                new ContainsFilter("a*", false), new MatchesFilter("b+", false)));
        // The bad regex "[x" sits two levels deep beside a valid sibling under OR, and it still
        // causes the rejection.
        assertRejected(FilterMatchingTest.group(Operation.OR, new ContainsFilter("ok", false),
                FilterMatchingTest.group(Operation.AND, new MatchesFilter("[x", false))));
        // ContainsFilter text goes through the wildcard rules, so the trailing backslash rejects
        // it.
        assertRejected(FilterMatchingTest.group(Operation.AND, new ContainsFilter("bad\\", false)));
        Calendar later = Calendar.getInstance();
        // The clone starts at the same instant and is then moved back one hour, so passing later
        // before earlier builds an inverted frame.
        Calendar earlier = (Calendar) later.clone();
        earlier.add(Calendar.HOUR, -1);
        assertRejected(new TimeFrameFilter(new TimeFrame(later, earlier)));
    }

    /**
     * fail sits inside the try, but the AssertionError it throws is not a UserException, so it
     * escapes the catch and fails the test. A rejection must also carry a message.
     */
    private static void assertRejected(SearchConfig config) {
        try {
            SearchConfigValidator.validate(config);
            fail("accepted " + config);
        } catch (UserException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
