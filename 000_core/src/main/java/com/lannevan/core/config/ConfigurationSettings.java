package com.lannevan.core.config;

import com.lannevan.core.api.persistence.ConfigurationPersistenceService;

public class ConfigurationSettings implements ConfigurationPersistenceService {
}
