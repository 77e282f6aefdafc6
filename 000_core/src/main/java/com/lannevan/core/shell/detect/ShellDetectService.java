/*
 * Checks a shell host in two stages and reports each stage in the DetectionResult with a list of
 * messages. detect opens a connection within a host slot; any failure there ends with both flags
 * false. Once connected, checkEnvironment runs PROBE, reports system and effective user, and fails
 * if the probe fails or the user differs from the one the switch should give.
 */
package com.lannevan.core.shell.detect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import com.lannevan.core.api.UserException;
import com.lannevan.core.api.detection.DetectionResult;
import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.service.DetectService;
import com.lannevan.core.api.util.ExceptionUtils;
import com.lannevan.core.kernel.load.HostLoadManager;
import com.lannevan.core.shell.config.SudoConfig;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.session.ShellConnection;

/**
 * Tests a shell host: logs in (through the jump host), switches the user as configured and checks that the host
 * has the commands its files are listed and read with.
 */
public class ShellDetectService implements DetectService {

    static final int TIMEOUT_MS = 30000;

    /** Prints the system, the user the commands run as, and fails unless find and tail do what is needed. */
    static final String PROBE = "uname -sr && id -un && find / -maxdepth 0 -readable -printf '' && tail -c +1 /dev/null";

    private final HostLoadManager hostLoadManager;

    public ShellDetectService(HostLoadManager hostLoadManager) {
        this.hostLoadManager = hostLoadManager;
    }

    @Override
    public DetectionResult detect(ShellDataSource dataSource, ApiRequestContext context) {
        List<String> messages = new ArrayList<>();
        try {
            return ShellConnection.limited(dataSource, hostLoadManager, () -> {
                try (ShellConnection connection = ShellConnection.open(dataSource, TIMEOUT_MS, context)) {
                    messages.add("Connected to " + dataSource.getHost() + ':' + dataSource.getPort());
                    // The first flag is true because the connection opened; the second is the
                    // outcome of the environment check.
                    return new DetectionResult(true, checkEnvironment(connection, context, messages), messages);
                }
            });
        } catch (IOException | UserException e) {
            messages.add(ExceptionUtils.describe(e));
            // Connection failures give false for both, with the reason described as the last
            // message.
            return new DetectionResult(false, false, messages);
        }
    }

    private static boolean checkEnvironment(ShellConnection connection, ApiRequestContext context,
            List<String> messages) {
        String[] lines;
        try {
            // Trim plus splitting on "\s*\n" drops trailing spaces and carriage returns, so the
            // user name compares exactly.
            lines = connection.run(PROBE, context).trim().split("\\s*\n");
        } catch (IOException | UserException e) {
            messages.add("The host cannot be read: " + ExceptionUtils.describe(e));
            return false;
        }
        String user = lines[lines.length - 1];
        messages.add("System: " + lines[0]);
        messages.add("Commands run as: " + user);
        SudoConfig sudo = connection.getSource().getSudoConfig();
        // A null or empty configured user stands for root: with user "app" configured and id
        // printing "root", the check fails.
        if (sudo != null && sudo.getApproach() != null
                && !user.equals(StringUtils.defaultIfEmpty(sudo.getUser(), "root"))) {
            messages.add("Switching the user did not take effect");
            return false;
        }
        return true;
    }
}
