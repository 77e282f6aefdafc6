/*
 * Builds a tree of named nodes in which each child registers itself with its parent during
 * construction, so both links exist from the start; name and parent never change, and a node
 * without a parent is a root.
 */
package com.lannevan.ui.events;

import java.util.Vector;

public class TreeNode {

	private final TreeNode parent;
	private final String name;
	private final Vector<TreeNode> children;

	public TreeNode(String name, TreeNode parent) {
		this.children = new Vector<TreeNode>();
		this.name = name;
		this.parent = parent;
		if (this.parent != null) {
			this.parent.adopt(this);
		}
	}

	public String getName() {
		return name;
	}

	public TreeNode getParent() {
		return parent;
	}

	public boolean isRoot() {
		return (parent == null);
	}

	public boolean hasParent() {
		return !isRoot();
	}

	public Vector<TreeNode> getChildren() {
		return children;
	}

	public boolean hasChildren() {
		return(children.size() > 0);
	}

	/** Brings another {@link TreeNode} into the immediate family hierarchy */
	private void adopt(TreeNode child) {
		// contains relies on equals, which this class does not override, so the check compares
		// node identity.
		if (!children.contains(child)) {
			children.add(child);
		}
	}

}
