package com.lannevan.core.api.result;

public interface ResultEntryLogLevelFactory {
}
