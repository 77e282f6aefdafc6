/*
 * Exercises the default log level configuration from LogLevelConfigPreferences. It covers turning
 * a line of text into a LogLevel by the pattern that appears earliest, matching patterns only as
 * whole words, mapping codes back to levels, and editing patterns at run time. Code 0 marks text
 * that has no level.
 */
package com.lannevan.core.api.model.loglevel;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.loglevel.model.LogLevelConfigPreferences;
import com.lannevan.core.api.result.LogLevel;

import org.junit.Test;

public class LogLevelAssignmentTest {

    /**
     * JUnit 4 makes a new test instance for each method, so every test gets a fresh configuration.
     * The setter and pattern edits in one test do not leak into another.
     */
    private final LogLevelConfiguration configuration = new LogLevelConfigPreferences().getDefaultConfiguration();

    @Test
    public void theFirstMatchingPatternInTheTextGivesTheLevel() {
        // The line holds both "warning" and "Error". "warning" comes first in the text, so WARN
        // wins, and its category is WARN as well.
        LogLevel level = configuration.getLogLevel("2024-03-05 10:11:12 warning [main] Error count: 3");
        assertEquals("WARN", level.getName());
        assertEquals("WARN", level.getCategory().getName());
        assertEquals("ERROR", configuration.getLogLevel("12:00 SEVERE disk full").getName());
    }

    @Test
    public void delimitedPatternsIgnoreWordParts() {
        // "ERROR" appears inside the word TERRORIST. With delimited patterns only the
        // free-standing INFO counts. Once delimiting is off, ERROR at index 1 comes before INFO at
        // index 10.
        assertEquals("INFO", configuration.getLogLevel("TERRORIST INFO").getName());
        configuration.setPatternsNonAlphanumericallyDelimited(false);
        assertEquals("ERROR", configuration.getLogLevel("TERRORIST INFO").getName());
    }

    @Test
    public void unmatchedTextHasNoLevelAndCodesMapBack() {
        assertEquals(0, configuration.getLogLevel("plain text").getCode());
        LogLevel debug = configuration.getLogLevel("DEBUG x");
        // fromCode returns a level equal to the one the code came from. A null code gives the
        // no-level result.
        assertEquals(debug, configuration.fromCode(debug.getCode()));
        assertEquals(0, configuration.fromCode(null).getCode());
    }

    @Test
    public void editedPatternsTakeEffect() {
        LogLevelType debug = configuration.getCategory("DEBUG").getTypes().get(0);
        // "VERBOSE: x" matches the pattern "verbose", so matching ignores case.
        debug.add(new LogLevelPattern("verbose"));
        assertEquals("DEBUG", configuration.getLogLevel("VERBOSE: x").getName());
        debug.getPatterns().get(0).setText("DBG");
        assertEquals("DEBUG", configuration.getLogLevel("dbg x").getName());
        // After the first DEBUG pattern is renamed, plain "DEBUG" no longer matches. The assertion
        // relies on that pattern being the only one matching DEBUG.
        assertEquals(0, configuration.getLogLevel("DEBUG x").getCode());
    }
}
