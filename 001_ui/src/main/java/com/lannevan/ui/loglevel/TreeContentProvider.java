package com.lannevan.ui.loglevel;

import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.model.loglevel.LogLevelNode;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree of the log-level configurations (the input list), their categories and the level types of
 * each category; the patterns of a type are edited beside the tree.
 */
class TreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
        return input instanceof List ? ((List<?>) input).toArray() : new Object[0];
    }

    @Override
    public Object[] getChildren(Object element) {
        if (element instanceof LogLevelConfiguration || element instanceof LogLevelCategory) {
            LogLevelNode node = (LogLevelNode) element;
            Object[] children = new Object[node.getChildCount()];
            for (int i = 0; i < children.length; i++) {
                children[i] = node.getChildAt(i);
            }
            return children;
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return element instanceof LogLevelNode ? ((LogLevelNode) element).getParent() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
    }
}
