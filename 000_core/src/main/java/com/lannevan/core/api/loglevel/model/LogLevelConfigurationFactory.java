package com.lannevan.core.api.loglevel.model;

public class LogLevelConfigurationFactory {
}
