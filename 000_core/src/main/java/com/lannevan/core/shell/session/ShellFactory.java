package com.lannevan.core.shell.session;

import java.io.IOException;

import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.shell.datasource.ShellDataSource;

/** Opens interactive shells on shell hosts. */
public interface ShellFactory {

    /** Logs in and opens a shell on a pseudo terminal of the host's terminal type, waiting up to the timeout. */
    ShellSession openSession(ShellDataSource dataSource, int timeoutMs, CancellationToken token) throws IOException;
}
