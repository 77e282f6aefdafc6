package com.lannevan.core.api.loglevel.model;

import com.lannevan.core.api.model.loglevel.LogLevelNode;

/**
 * Node of the log-level configuration tree with ordered children.
 */
public interface LogLevelParent {

    int getChildCount();

    LogLevelNode getChildAt(int index);

    int indexOf(LogLevelNode child);

    void remove(LogLevelNode child);

    /** Moves the child by the offset (negative: up), within the bounds. */
    void moveBy(LogLevelNode child, int offset);

    String getPath();

    LogLevelParent getParent();
}
