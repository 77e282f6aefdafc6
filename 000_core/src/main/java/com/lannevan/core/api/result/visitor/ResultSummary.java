package com.lannevan.core.api.result.visitor;

import com.lannevan.core.api.entries.visitors.ResultEntryVisitor;

public class ResultSummary implements ResultEntryVisitor {
}
