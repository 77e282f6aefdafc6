package com.lannevan.core.api.model.loglevel;

public class LogLevelPattern extends LogLevelNode {
}
