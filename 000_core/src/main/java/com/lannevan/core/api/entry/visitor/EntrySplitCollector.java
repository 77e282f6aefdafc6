package com.lannevan.core.api.entry.visitor;

import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;

public class EntrySplitCollector implements ResultEntryVisitor {
}
