/*
 * Checkbox tree viewer that keeps its own set of tracked checked nodes, apart from the widget's
 * check marks, so that checks survive text filtering that hides tree items. Check events,
 * setChecked, add and remove all pass through applyCheckState. It updates the set by node type,
 * folding a fully checked group or wildcard path into the parent and splitting it back when one
 * child is unchecked. restoreCheckedState clears the widget and re-checks each tracked node.
 * switchTrackedSet swaps in a separate set for each key element.
 */
package com.lannevan.ui.functor.c.c;

import com.lannevan.ui.functor.nodes.NodeType;
import com.lannevan.ui.functor.nodes.TreeNode;
import com.lannevan.ui.functor.c.c.filtering.PatternSearchFilter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class FilteredCheckboxTreeViewer extends ContainerCheckedTreeViewer {
	/**
	 * Sets per key element, filled by switchTrackedSet; the active set is the same object as
	 * trackedElements, so edits to it persist when switching back.
	 */
	private final Map<Object, Set<Object>> checkedSubtrees = new HashMap<Object, Set<Object>>();
	private final PatternSearchFilter filter;
	private static final Object[] EMPTY = new Object[0];

	public static boolean trace;

	/**
	 * Compact checked selection: a tracked GROUP or WILDCARD_PATH stands for all its children,
	 * which are then kept out of the set.
	 */
	private Set<Object> trackedElements = new HashSet<Object>();

	public FilteredCheckboxTreeViewer(Tree tree, PatternSearchFilter filter) {
		super(tree);
		this.filter = filter;
		
		addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Keeps the tracked set in step with each check mark toggled in the tree.
				applyCheckState(event.getElement(), event.getChecked());


			}
		});
		setUseHashlookup(true);
	}

	public PatternSearchFilter getFilter() {
		return filter;
	}

	protected void applyCheckState(Object element, boolean isChecked) {
		TreeNode node = (TreeNode)element;
		// Checking an element that is already tracked is ignored, so repeated events do not change
		// the set.
		if (isChecked) {
			if (!trackedElements.contains(element))
				checkNode(node);
		} else if (trackedElements != null)
			uncheckNode(node);
	}

	private void uncheckNode(TreeNode node) {
		// DATA_PROFILE and DATA_SOURCE nodes are not tracked themselves; unchecking passes down to
		// every child, visible or not.
		if (node.getStorageLocation().equals(NodeType.DATA_PROFILE) || node.getStorageLocation().equals(NodeType.DATA_SOURCE))
			for (TreeNode n : node.getChildren())
				uncheckNode(n);
		if (node.getStorageLocation().equals(NodeType.GROUP)) {
			TreeNode parent = node.getParent();
			// A tracked wildcard parent is first split into its children, so removing this group
			// leaves its siblings checked.
			if (parent.getStorageLocation().equals(NodeType.WILDCARD_PATH))
if (trackedElements.contains(parent)) {
trackedElements.remove(parent);
trackedElements.addAll(parent.getChildren());
}

trackedElements.remove(node);
	for (TreeNode n : node.getChildren()) {
		// Children hidden by the filter keep their tracking.
		if (filter.isElementVisible(this, n))
			uncheckNode(n);
	}
return;
		}
		if (node.getStorageLocation().equals(NodeType.DATA_PATH)) {
			TreeNode parent = node.getParent();
			// Tracked ancestors are split top-down, e.g. with group G tracked and children a, b,
			// c, unchecking b removes G, adds a, b, c, then removes b, leaving {a, c}.
			if (parent.getStorageLocation().equals(NodeType.GROUP)) {
				TreeNode grand = parent.getParent();
				if (grand.getStorageLocation().equals(NodeType.WILDCARD_PATH) && trackedElements.contains(grand)) {
					trackedElements.remove(grand);
					trackedElements.addAll(grand.getChildren());
				}
			}
			if (parent.getStorageLocation().equals(NodeType.GROUP) || parent.getStorageLocation().equals(NodeType.WILDCARD_PATH))
				if (trackedElements.contains(parent)) {
					trackedElements.remove(parent);
					trackedElements.addAll(parent.getChildren());
				}

			trackedElements.remove(node);
			return;
		} else if (node.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
			// Unchecking a wildcard drops it and any of its children that were tracked one by one.
			trackedElements.remove(node);
			trackedElements.removeAll(node.getChildren());
			return;
		}
	}

	private void checkNode(TreeNode node) {
		if (node.getStorageLocation().equals(NodeType.DATA_PROFILE) || node.getStorageLocation().equals(NodeType.DATA_SOURCE))

			for (TreeNode n : node.getChildren())
				if (filter.isElementVisible(this, n))
					checkNode(n);
		if (node.getStorageLocation().equals(NodeType.GROUP)) {
			TreeNode parent = node.getParent();

			// With no pattern every child is shown, so the group itself is tracked in place of its
			// children; with a pattern only the visible children are checked one by one.
			if (filter.isPatternEmpty()) {
				// a tracked wildcard parent already covers this group
				if (parent.getStorageLocation().equals(NodeType.WILDCARD_PATH)
						&& trackedElements.contains(parent)
						)
					return;
				trackedElements.add(node);
				trackedElements.removeAll(node.getChildren());
				return;
			}

			for (TreeNode n : node.getChildren())
				if (filter.isElementVisible(this, n))
					checkNode(n);
			return;
		} else if (node.getStorageLocation().equals(NodeType.DATA_PATH)) {
			// A node whose parent is already tracked is covered by that parent and is not added.
			if (!trackedElements.contains(node.getParent()))
				trackedElements.add(node);
			TreeNode parent = node.getParent();
			if (parent.getStorageLocation().equals(NodeType.GROUP)
					|| parent.getStorageLocation().equals(NodeType.WILDCARD_PATH))
				if (trackedElements.containsAll(parent.getChildren())) {
					trackedElements.removeAll(parent.getChildren());
					trackedElements.add(parent);
				}
			return;
		} else if (node.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
			trackedElements.add(node);
			trackedElements.removeAll(node.getChildren());
			return;
		}
	}

	public void resetFilter() {
		applyTextFilter("");
	}

	public void applyTextFilter(String pattern) {
		restoreCheckedState(pattern, true);
	}

	public void restoreCheckedState(String pattern, boolean collapse) {
		if (trackedElements == null) return;
		// Redraw stays off while the widget's checks are cleared and rebuilt, and is turned back
		// on at the end.
		getTree().setRedraw(false);
		// The super calls bypass the overrides below, which would change the tracked set while it
		// is only being shown.
		super.setCheckedElements(EMPTY);
		super.setGrayedElements(EMPTY);

		for (Object element : trackedElements) {
			// Expanding to the element first makes its tree item exist, so the check can be set on
			// it.
			expandToLevel(element, 0);
			super.setChecked(element, true);
		}
		// Collapses only when asked and when no filter text is set, so filtered results stay
		// expanded.
		if (collapse && (pattern == null || pattern.isEmpty()))
			collapseAll();
		getTree().setRedraw(true);
	}

	public Object[] getTrackedElements() {
		if (trackedElements == null)
			return EMPTY;
		return trackedElements.toArray();
	}

	/**
	 * Returns the tracked elements that the given filter shows, without changing the set.
	 */
	public Object[] getVisibleElements(PatternSearchFilter pattern) {
		Set<Object> se = new HashSet<Object>();
		for (Object o : getTrackedElements()) {
			if (pattern.isElementVisible(this, o))
				se.add(o);
		}
		return se.toArray();
	}
	
	public int getTrackedCount() {
		if (trackedElements == null) return 0;
		return trackedElements.size();
	}

	@Override
	public boolean setChecked(Object element, boolean checked) {
		// Records the change in the tracked set before updating the widget; a null element is
		// ignored and returns false.
		if (element != null) {
			applyCheckState(element, checked);
			return super.setChecked(element, checked);
		}
		return false;
	}

	@Override
	public void setCheckedElements(Object[] elements) {
		// Unlike the inherited method, this adds to the checked elements rather than replacing
		// them.
		for (Object element : elements)
			setChecked(element, true);
	}

	public void setElementsChecked(Object[] elements, boolean checked) {
		for (Object element : elements)
			setChecked(element, checked);
	}

	@Override
	public void setAllChecked(boolean state) {
		super.setAllChecked(state);
		if (state) {
			// Checking all tracks the filtered leaves under the root, not folded parents; without
			// a tree content provider only the top-level elements are tracked.
			Object[] elements = getFilteredChildren(getRoot());
			if (trackedElements == null)
				trackedElements = new HashSet<Object>();
			ITreeContentProvider contentProvider = null;
			if (this.getContentProvider() instanceof ITreeContentProvider)
				contentProvider = (ITreeContentProvider)this.getContentProvider();
			if (contentProvider == null) {
				for (int i = 0; i < elements.length; i++)
					trackedElements.add(elements[i]);
				return;
			}
			Set<Object> leaves = new HashSet<Object>();
			for (int i = 0; i < elements.length; i++)
				collectLeaves(elements[i], contentProvider, leaves);
			trackedElements.addAll(leaves);
		} else {
			if (trackedElements != null) {
				// Unchecking all removes only the tracked elements that pass the viewer's filters;
				// hidden ones stay tracked.
				Object[] elements = filter(trackedElements.toArray());
				for (int i = 0; i < elements.length; i++)
					trackedElements.remove(elements[i]);
			}
		}
	}

	private void collectLeaves(Object element, ITreeContentProvider contentProvider, Collection<Object> leaves) {
		// Leaves are elements the content provider reports as childless; the recursion goes
		// through filtered children only.
		if (!contentProvider.hasChildren(element)) {
			leaves.add(element);
			return;
		}
		Object[] elements = getFilteredChildren(element);
		for (int i = 0; i < elements.length; i++)
			collectLeaves(elements[i], contentProvider, leaves);
	}

	@Override
	public Object[] getFilteredChildren(Object parentElement) {
		return super.getFilteredChildren(parentElement);
	}

	@Override
	public void remove(Object[] elements) {
		for (int i = 0; i < elements.length; i++)
			applyCheckState(elements[i], false);
		super.remove(elements);
	}

	@Override
	public void remove(Object element) {
		// Untracks the element before it is removed, so the set does not keep an element the
		// viewer has dropped.
		applyCheckState(element, false);
		super.remove(element);
	}

	@Override
	public void add(Object parentElement, Object childElement) {
		// A newly added child takes its parent's current check state.
		applyCheckState(childElement, getChecked(parentElement));
		super.add(parentElement, childElement);
	}

	@Override
	public void add(Object parentElement, Object[] elements) {
		for (int i = 0; i < elements.length; i++)
			applyCheckState(elements[i], getChecked(parentElement));
		super.add(parentElement, elements);

	}

	public void noOp() {
	}

	// each key element keeps its own set of tracked checked elements
	public Object[] switchTrackedSet(Object element) {
		// Returns a snapshot of the set being left; the first switch to a key starts an empty set
		// for it.
		final Object[] previous = getTrackedElements();
		if (checkedSubtrees.get(element) == null) {
			trackedElements = new HashSet<Object>();
			checkedSubtrees.put(element, trackedElements);
			return previous;
		}
		trackedElements = checkedSubtrees.get(element);
		return previous;
	}

	public boolean isCheckedWithin(TreeNode object, int levels) {
		boolean result = false;
		// Looks up to levels ancestors, e.g. levels 2 tests the parent, then the grandparent; a
		// checked, non-grayed ancestor gives true, and each visited node must have a parent.
		if (getChecked(object.getParent()) && !getGrayed(object.getParent())) {
			result = true;
			return result;
		}
		if (levels > 1)
			result = isCheckedWithin(object.getParent(), levels - 1);
		return result;
	}



}
