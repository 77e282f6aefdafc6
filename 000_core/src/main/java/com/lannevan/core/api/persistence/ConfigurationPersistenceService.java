package com.lannevan.core.api.persistence;

public interface ConfigurationPersistenceService {
}
