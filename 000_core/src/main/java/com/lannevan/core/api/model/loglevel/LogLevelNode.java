package com.lannevan.core.api.model.loglevel;

public abstract class LogLevelNode {
}
