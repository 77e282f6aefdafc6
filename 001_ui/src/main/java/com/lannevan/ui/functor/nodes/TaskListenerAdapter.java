/*
 * Gives an empty body to each method it declares, so a listener can extend it and override only
 * the callbacks it needs.
 */
package com.lannevan.ui.functor.nodes;

import com.lannevan.core.api.logging.activity.LogLevel;

import java.util.List;

public class TaskListenerAdapter implements TaskListener {

    public void reset() {
    }

    @Override
    public void complete() {
    }

    @Override
    public void log(LogLevel level, String message) {
    }

    @Override
    public void logError(Exception exception) {
    }

    @Override
    public void onNodesLoaded(List<TreeNode> nodes) {
    }
}
