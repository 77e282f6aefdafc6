package com.lannevan.ui.table.scroller.support;

import com.lannevan.core.api.result.ResultEntry;

import java.util.List;

/**
 * Helper interface for fetchers of results. Based on the given parameters, its list of entries shall be
 * retrieved.
 */
public interface ResultFetcher {

    /**
     * Retrieves entries in the given range.
     * @param lowerBound lower bound for the lowest returned entry
     * @param upperBound upper bound for the highest returned entry
     * @param fullLimit when not set, a first entry that does not start at offset zero is dropped
     * @param trimEnds when not set, a last entry that does not reach the end of its source is dropped
     * @return resulting list of entries
     */
    List<ResultEntry> fetch(long lowerBound, long upperBound, boolean fullLimit, boolean trimEnds);
}
