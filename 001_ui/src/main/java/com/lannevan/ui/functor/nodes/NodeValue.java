/*
 * Holds a node's value together with its NodeType location; assign sets both at once, and isNull
 * is true only when the value is null.
 */
package com.lannevan.ui.functor.nodes;

public class NodeValue {
    private NodeType location;
    private Object value;

    public boolean isNull() {
        boolean result = false;
        if (value == null) {
            result = true;
        }
        return result;
    }

    public NodeType getLocation() {
        return location;
    }

    public Object getValue() {
        return value;
    }

    public void assign(NodeType location, Object value) {
        this.location = location;
        this.value = value;
    }
}
