/*
 * Runs an external command through Runtime.exec after prefixing it with a fixed string, and
 * returns its standard output as text; runCommandWithArg first joins a command and one argument
 * with a fixed separator.
 */
package com.lannevan.ui.importer;

import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class CommandRunner {
    private final static Logger log;
    private static final String messages[];
    private static final String argPrefix;

    public String runCommandWithArg(String command, String arg) {
        String cmd = (new StringBuilder(String.valueOf(command))).append(messages[2]).append(arg).toString();
        return runCommand(cmd);
    }

    public String runCommand(String command) {
        String fullCommand = (new StringBuilder(messages[1])).append(command).toString();
        String commandOutput = "";
        try {
            final Process process = Runtime.getRuntime().exec(fullCommand);
            final StringWriter writer = new StringWriter();
            // Copies stdout until the process closes it; stderr is not read and the exit code is
            // not checked.
            IOUtils.copy(process.getInputStream(), writer);
            commandOutput = writer.toString();
        } catch (Exception ex) {
            // Failures are logged at debug level only, and the method then returns whatever output
            // was captured, an empty string if none.
            log.debug((new StringBuilder(messages[0])).append(fullCommand).toString(), ex);
        }
        return commandOutput;
    }

    static {
        argPrefix = "";
        messages = new String[] { "", "", "" };
        log = Logger.getLogger(CommandRunner.class);
    }
}
