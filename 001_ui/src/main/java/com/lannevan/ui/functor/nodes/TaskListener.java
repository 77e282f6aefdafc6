/*
 * Activity logger that is also told when a list of tree nodes has been loaded.
 */
package com.lannevan.ui.functor.nodes;

import com.lannevan.core.api.logging.activity.ActivityLogger;

import java.util.List;

public interface TaskListener extends ActivityLogger {
    void onNodesLoaded(List<TreeNode> nodes);
}
