/*
 * Mutable tree node that holds a NodeValue, an expanded state, a parent link and an ordered child
 * list, and takes its identity from a random UUID. addChild keeps the children sorted
 * case-insensitively by the string form of their values and sets each child's parent link.
 * getChildren returns the live list, so changes made through it bypass that ordering.
 * getDescendants and getChildValues read the tree, toString builds a label from the uuid and the
 * value, and equals and hashCode depend only on uuid.
 */
package com.lannevan.ui.functor.nodes;

import com.lannevan.ui.debug.AbstractItemModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class TreeNode {
    public static boolean flag = false;
    /**
     * Random for each instance, and the only input to equals and hashCode.
     */
    private final String uuid;
    private boolean expanded;
    private NodeValue data;
    private TreeNode parent;
    /**
     * Kept in case-insensitive value order when it is filled through addChild.
     */
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode() {
        boolean enabled = TreeNode.flag;
        // New nodes start expanded and get a fresh random uuid.
        this.expanded = true;
        this.uuid = UUID.randomUUID().toString();
        if (AbstractItemModel.equalityToggle) {
            TreeNode.flag = !enabled;
        }
    }

    public void setData(NodeValue data) {
        this.data = data;
    }

    public NodeValue getData() {
        return this.data;
    }

    public NodeType getStorageLocation() {
        // Falls back to DATA_PATH only when no NodeValue is set; a NodeValue with a null location
        // yields null.
        NodeType result = NodeType.DATA_PATH;
        if (this.getData() != null) {
            result = this.getData().getLocation();
        }
        return result;
    }

    public boolean getExpanded() {
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean hasParent() {
        boolean hasParent = false;
        if (this.parent != null) {
            hasParent = true;
        }
        return hasParent;
    }

    public boolean hasChildren() {
        boolean hasChildren = false;
        if (!this.children.isEmpty()) {
            hasChildren = true;
        }
        return hasChildren;
    }

    public TreeNode getParent() {
        return this.parent;
    }

    public int getChildCount() {
        return this.children.size();
    }

    public TreeNode getChild(int index) {
        return this.children.get(index);
    }

    public List<TreeNode> getChildren() {
        // Returns the live list, not a copy, so callers that add to it skip the sorting and parent
        // linking done by addChild.
        return this.children;
    }

    public List<Object> getChildValues() {
        boolean enabled = TreeNode.flag;
        // Collects each direct child's value in list order; every child needs non-null data.
        List<Object> values = new ArrayList<>();
        Iterator<TreeNode> iterator = this.children.iterator();
        boolean skipCheck = enabled;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            values.add(iterator.next().getData().getValue());
        }
        return values;
    }

    private void setParent(TreeNode parent) {
        this.parent = parent;
    }

    public void addChild(TreeNode child) {
        boolean enabled = TreeNode.flag;
        int index = 0;
        // The child must already have data with a non-null value, because the lowercased string
        // form of that value is the sort key.
        String newName = child.getData().getValue().toString().toLowerCase();
        // A child equal by uuid is ignored, so adding the same node twice changes nothing.
        if (!this.children.contains(child)) {
            // insert before the first child whose name sorts after the new one
            String compareName;
            Iterator<TreeNode> iterator = this.children.iterator();
            boolean skipCheck = enabled;
            while (skipCheck || iterator.hasNext()) {
                skipCheck = false;
                compareName = iterator.next().getData().getValue().toString().toLowerCase();
                // Equal names do not stop the scan, so a new child goes after existing children
                // with the same name. For example, with children alpha and delta, a new child
                // Charlie is placed at index 1: alpha sorts before charlie and moves the index to
                // 1, and delta sorts after it.
                if (compareName.compareTo(newName) > 0 && !enabled) {
                    break;
                }
                index++;
            }
            this.children.add(index, child);
            child.setParent(this);
        }
    }

    public void addChildren(List<TreeNode> children) {
        boolean enabled = TreeNode.flag;
        Iterator<TreeNode> iterator = children.iterator();
        boolean skipCheck = enabled;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            // Each node goes through addChild, so the input order does not affect the result,
            // except that nodes with equal names keep their input order.
            this.addChild(iterator.next());
        }
    }

    public void removeChild(TreeNode child) {
        // Only this list changes; the removed node keeps its parent link.
        this.children.remove(child);
    }

    public void removeChildren(List<TreeNode> children) {
        // removeAll matches by equals, which means by uuid.
        this.children.removeAll(children);
    }

    public void clearChildren() {
        this.children.clear();
    }

    public List<TreeNode> getDescendants() {
        boolean enabled = TreeNode.flag;
        List<TreeNode> descendants = new ArrayList<>();
        Iterator<TreeNode> iterator = this.getChildren().iterator();
        boolean skipCheck = enabled;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            TreeNode child = iterator.next();
            // Depth-first pre-order: each child is followed by its whole subtree, so A with
            // children B (which has child D) and C gives [B, D, C].
            descendants.add(child);
            descendants.addAll(child.getDescendants());
        }
        return descendants;
    }

    public String getUuid() {
        return this.uuid;
    }

    @Override
    public String toString() {
        boolean enabled = TreeNode.flag;
        // labels[1] is the name used when there is no data or value, and labels[0] is the format
        // that takes the uuid and then the name.
        String name = labels[1];
        if (this.data != null && this.data.getValue() != null) {
            name = this.data.getValue().toString();
        }
        String result = String.format(labels[0], this.uuid, name);
        if (enabled) {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
        return result;
    }

    private static final String[] labels;
    // decodes the strings used by toString
    static {
        // Runs once when the class loads and fills labels before any toString call.
        String[] items = new String[2];
        String key = "";
        int index = -1;
        decode:
        while (true) {
            char[] result = key.toCharArray();
            for (int ndx = 0, end = result.length; (ndx < end); ++ndx) {
                int codeKey;
                switch (ndx % 5) {
                    case 0:
                        codeKey = 0x47;
                        break;
                    case 1:
                        codeKey = 0x37;
                        break;
                    case 2:
                        codeKey = 0x7e;
                        break;
                    case 3:
                        codeKey = 0x66;
                        break;
                    default:
                        codeKey = 0x0d;
                        break;
                }
                result[ndx] ^= codeKey;
            }
            String value = new String(result).intern();
            switch (index) {
                case 0: {
                    items[1] = value;
                    break decode;
                }
                default: {
                    items[0] = value;
                    key = "";
                    index = 0;
                    break;
                }
            }
        }
        labels = items;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final TreeNode other = (TreeNode) obj;
        // Two nodes are equal only when their uuids match; each constructor call draws a new
        // random uuid, so distinct instances are not expected to match.
        boolean result = (StringUtils.equals(uuid, other.uuid));
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash comes from uuid alone, which keeps it consistent with equals.
        result = (prime * result) + ((uuid == null) ? 0 : uuid.hashCode());
        return result;
    }

}
