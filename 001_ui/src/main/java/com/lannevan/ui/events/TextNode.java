package com.lannevan.ui.events;

/**
 * A node in a text tree model. This node can be visited by a
 * {@link ProgressSink}.
 */
public interface TextNode {

	/**
	 * Returns the depth of this node
	 *
	 * @return The depth of this node.
	 */
	int getDepth();

	/**
	 * Returns the string representation of this node.
	 *
	 * @return The string representation.
	 */
	@Override
	String toString();

	/**
	 * Accepts a visitor which can create a tree model based on the node
	 * hierarchy.
	 *
	 * @param visitor The node visitor.
	 */
	void accept(ProgressSink visitor);

}
