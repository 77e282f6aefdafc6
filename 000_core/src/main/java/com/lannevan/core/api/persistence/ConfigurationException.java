package com.lannevan.core.api.persistence;

public class ConfigurationException extends RuntimeException {
}
