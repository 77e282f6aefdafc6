/*
 * Holds a tree of path segments under a hidden root, built by splitting each added path and
 * reusing nodes for shared prefixes. The tree viewer reads root and child elements as arrays, and
 * getAllNames collects the accumulated path of every node for matching. Children sit in hash maps,
 * so sibling order is not kept.
 */
package com.lannevan.ui.functor.view.result.a;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ClassStructureModel {
	
	static
	private final String[] strings;
	static {
		// Entry 0 is the split pattern for addPath and entry 1 is the root's name. Both are
		// decoded before root is built, because static initialisation finishes before any instance
		// exists.
		strings = new String[] {decode(""), decode("")};
	}
	
	private final TreeElement root = new TreeElement("", strings[1]);


	// XOR-decodes an encoded string constant
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 71;
				break;
			case 1:
				key = 103;
				break;
			case 2:
				key = 85;
				break;
			case 3:
				key = 14;
				break;
			default:
				key = 89;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	public void addPath(String typePath) {
		
		if (typePath == null) return;
		
		// This walks down from root, extending pathBuffer one segment at a time so that each node
		// stores the path up to and including itself. A path that shares a prefix already added
		// reuses those nodes, so a second path with the same first segment adds only its later
		// segments.
		TreeElement treeElement = root;
		
		StringBuffer pathBuffer = new StringBuffer();
		
		for (String segment : typePath.split(strings[0])) {
			
			pathBuffer.append("").append(segment);
			
			treeElement = treeElement.getOrAddChild(pathBuffer.toString(), segment);
		}
	}

	public Object[] getRootElements() {
		
		return root.getChildren().values().toArray();
	}

	public Object[] getChildren(Object parentElement) {
		
		if (parentElement instanceof TreeElement) {
			
			TreeElement treeElement = (TreeElement) parentElement;
			
			return treeElement.getChildren().values().toArray();
		}
		
		return new Object[] {};
	}
	
	public boolean isEmpty() {
		
		return getRootElements().length == 0;
	}

	public Set<String> getAllNames() {
		
		Set<String> names = new HashSet<String>();
		
		// Root itself is skipped and only its descendants' paths are returned; an empty tree gives
		// an empty set.
		for (Object object : root.getChildren().values().toArray()) {
			
			if (object instanceof ClassStructureModel.TreeElement) {
				
				ClassStructureModel.TreeElement treeElement = (ClassStructureModel.TreeElement) object;
				
				names.add(treeElement.getPath());
				
				names.addAll(treeElement.getDescendantNames());
			}
		}
		
		return names;
	}

	public void clear() {
		root.getChildren().clear();
	}
	
	
	
	class TreeElement {

		private final String name;
		private final String path;
		private final Map<String, TreeElement> children = new HashMap<String, TreeElement>();
		
		TreeElement(String path, String name) {
			this.path = path;
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		public String getPath() {
			return path;
		}
		
		public Map<String, TreeElement> getChildren() {
			return children;
		}

		public TreeElement getOrAddChild(String fullName, String segment) {
			
			// Children are keyed by segment alone, so fullName is used only when the child is
			// first created.
			if (!children.containsKey(segment)) {
				
				children.put(segment, new TreeElement(fullName, segment));
			}
			
			return children.get(segment);
		}
		
		@Override
		public String toString() {
			return getPath();
		}

		public Set<String> getDescendantNames() {
			
			Set<String> names = new HashSet<String>();
			
			for (Object object : getChildren().values().toArray()) {
				if (object instanceof ClassStructureModel.TreeElement) {
					
					ClassStructureModel.TreeElement treeElement = (ClassStructureModel.TreeElement) object;
					
					names.add(treeElement.getPath());
					
					names.addAll(treeElement.getDescendantNames());
				}
			}
			
			return names;
		}
	}
}
