package com.lannevan.core.api.model.loglevel;

import com.lannevan.core.api.loglevel.model.LogLevelParent;

public class LogLevelCategory extends LogLevelNode implements LogLevelParent {
}
