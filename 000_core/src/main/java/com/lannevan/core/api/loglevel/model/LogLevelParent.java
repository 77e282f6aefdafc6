package com.lannevan.core.api.loglevel.model;

public interface LogLevelParent {
}
