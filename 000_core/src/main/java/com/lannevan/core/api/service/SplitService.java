package com.lannevan.core.api.service;

import com.lannevan.core.api.entries.ContentEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.split.SplitStrategy;

import java.util.List;

/** Splits raw content into entries with a split strategy. */
public interface SplitService {

    /** The result tree of splitting the content entries. */
    ResultEntry split(List<ContentEntry> entries, SplitStrategy strategy);

    default ResultEntry evaluate(List<ContentEntry> entries, SplitStrategy strategy) {
        return split(entries, strategy);
    }
}
