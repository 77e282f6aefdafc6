package com.lannevan.core.shell.datasource;

import com.lannevan.core.shell.config.SudoConfig;
import com.lannevan.core.shell.datasource.auth.Authenticator;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;

/** Creates shell hosts, each with a new uuid. */
public final class ShellDataSourceFactory {

    private ShellDataSourceFactory() {
    }

    /** A new host without address, logging in with a password. */
    public static ShellDataSource createDefault() {
        return create("", ShellDataSource.DEFAULT_PORT, new PasswordAuthenticator("", ""));
    }

    /** A host with its default description. */
    public static ShellDataSource create(String host, int port, Authenticator authenticator) {
        ShellDataSource source = new ShellDataSource();
        source.setHost(host);
        source.setPort(port);
        source.setAuthenticator(authenticator);
        source.setDescription(source.getDefaultDescription());
        return source;
    }

    /** A host with the given description that logs in with the user name and an empty password. */
    public static ShellDataSource create(String description, String host, String username, int port) {
        ShellDataSource source = create(host, port, new PasswordAuthenticator(username, ""));
        source.setDescription(description);
        return source;
    }

    /** A host with the given settings; the login and the user switch are copied. */
    public static ShellDataSource create(String cluster, String host, int port, Authenticator authenticator,
            ShellDataSource jumpThroughHost, SudoConfig sudoConfig, int niceAdjustment, int maximalConnectionCount,
            String terminalEncoding) {
        ShellDataSource source = create(host, port, authenticator == null ? null : authenticator.clone());
        source.setCluster(cluster);
        source.setJumpThroughHost(jumpThroughHost);
        source.setSudoConfig(sudoConfig == null ? null : sudoConfig.clone());
        source.setNiceAdjustment(niceAdjustment);
        source.setMaximalConnectionCount(maximalConnectionCount);
        source.setTerminalEncoding(terminalEncoding);
        return source;
    }
}
