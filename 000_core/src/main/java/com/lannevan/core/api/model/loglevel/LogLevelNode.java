package com.lannevan.core.api.model.loglevel;

import com.lannevan.core.api.loglevel.model.LogLevelParent;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Common node of the log-level configuration tree (configuration, category, type, pattern).
 * Implements the child operations of {@link LogLevelParent} for the nodes that have children.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class LogLevelNode {

    @XmlTransient
    private LogLevelParent parent;

    public abstract String getName();

    public LogLevelParent getParent() {
        return parent;
    }

    /** The names from the root down to this node, separated by '/'. */
    public String getPath() {
        return parent == null ? getName() : parent.getPath() + '/' + getName();
    }

    protected List<? extends LogLevelNode> children() {
        return Collections.emptyList();
    }

    public int getChildCount() {
        return children().size();
    }

    public LogLevelNode getChildAt(int index) {
        return children().get(index);
    }

    public int indexOf(LogLevelNode child) {
        return children().indexOf(child);
    }

    public void remove(LogLevelNode child) {
        if (children().remove(child)) {
            child.parent = null;
        }
    }

    @SuppressWarnings("unchecked")
    public void moveBy(LogLevelNode child, int offset) {
        List<LogLevelNode> list = (List<LogLevelNode>) children();
        int index = list.indexOf(child);
        if (index >= 0) {
            list.remove(index);
            list.add(Math.max(0, Math.min(list.size(), index + offset)), child);
        }
    }

    protected <T extends LogLevelNode> T adopt(T child) {
        ((LogLevelNode) child).parent = (LogLevelParent) this;
        return child;
    }

    /** Restores the parent links after JAXB read the tree. */
    void afterUnmarshal(Unmarshaller unmarshaller, Object parentNode) {
        if (parentNode instanceof LogLevelParent) {
            parent = (LogLevelParent) parentNode;
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
