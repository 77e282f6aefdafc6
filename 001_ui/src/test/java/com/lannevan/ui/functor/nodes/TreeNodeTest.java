/*
 * Builds a chain of three nested nodes under a profile node and checks that getDescendants returns
 * every one of them, each parent before its child.
 */
package com.lannevan.ui.functor.nodes;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** The nodes of the profile tree: a profile, its paths and their expanded wildcard children. */
public class TreeNodeTest {

    @Test
    public void theDescendantsAreTheChildrenAndAllTheirNestedNodes() {
        TreeNode profile = node(NodeType.DATA_PROFILE, "app");
        TreeNode wildcard = node(NodeType.WILDCARD_PATH, "/var/log/*");
        TreeNode folder = node(NodeType.DATA_PATH, "/var/log/app");
        TreeNode file = node(NodeType.DATA_PATH, "/var/log/app/app.log");
        profile.addChild(wildcard);
        wildcard.addChild(folder);
        folder.addChild(file);

        assertEquals(Arrays.asList(wildcard, folder, file), profile.getDescendants());
    }

    /**
     * Wraps a NodeValue, assigned the given type and name, as the data of a fresh node that has no
     * children yet.
     */
    private static TreeNode node(NodeType type, String name) {
        TreeNode node = new TreeNode();
        NodeValue value = new NodeValue();
        value.assign(type, name);
        node.setData(value);
        return node;
    }
}
