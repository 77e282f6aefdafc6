/*
 * Records whether a connection option set is enabled and, once initDetails has run, holds an
 * ExtraOptionPanel that applySource forwards a data source to.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.connection.view.shell.basic.extra.ExtraOptionPanel;

import org.springframework.util.Assert;

public class ConnectionOptions {

    private final boolean enabled;
    private ExtraOptionPanel details;

    private ConnectionOptions(boolean enabled) {
        this.enabled = enabled;
    }

    public static ConnectionOptions createDisabled() {
        return new ConnectionOptions(false);
    }

    public static ConnectionOptions createEnabled() {
        return new ConnectionOptions(true);
    }

    ExtraOptionPanel getDetails() {
        return details;
    }

    /**
     * Spring's Assert.notNull throws IllegalArgumentException while details is still null, so
     * initDetails must run before this.
     */
    void applySource(ShellDataSource dataSource) {
        Assert.notNull(details);
        details.applySource(dataSource);
    }

    boolean isEnabled() {
        return enabled;
    }

    ConnectionOptions initDetails() {
        details = new ExtraOptionPanel();
        return this;
    }
}
