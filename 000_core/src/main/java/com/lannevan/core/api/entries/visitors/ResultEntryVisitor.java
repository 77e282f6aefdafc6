package com.lannevan.core.api.entries.visitors;

public interface ResultEntryVisitor {
}
