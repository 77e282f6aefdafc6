/*
 * The user's list of log-level configurations, bound to XML by field access. The no-argument
 * constructor seeds the list with one freshly built configuration flagged as default.
 */
package com.lannevan.core.api.loglevel.model;

import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The user's log-level configurations, one of them the default; starts with one default
 * configuration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class LogLevelConfigPreferences {

    @XmlElement(name = "configuration")
    private List<LogLevelConfiguration> configurations = new ArrayList<>();

    public LogLevelConfigPreferences() {
        // The factory builds a new configuration on each call, so this one belongs to this
        // preferences object alone.
        LogLevelConfiguration configuration = LogLevelConfigurationFactory.getInstance().createConfiguration();
        configuration.setDefault(true);
        configurations.add(configuration);
    }

    public List<LogLevelConfiguration> getConfigurations() {
        return configurations;
    }

    /** The configuration marked default, else the first. */
    public LogLevelConfiguration getDefaultConfiguration() {
        // Example: three configurations with none flagged returns the first, several flagged
        // returns the earliest of them, and an empty list returns null.
        return configurations.stream().filter(LogLevelConfiguration::isDefault).findFirst()
                .orElse(configurations.isEmpty() ? null : configurations.get(0));
    }
}
