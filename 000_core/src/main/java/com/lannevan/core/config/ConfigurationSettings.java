package com.lannevan.core.config;

import com.lannevan.core.api.persistence.ConfigurationPersistenceService;

public abstract class ConfigurationSettings implements ConfigurationPersistenceService {
}
