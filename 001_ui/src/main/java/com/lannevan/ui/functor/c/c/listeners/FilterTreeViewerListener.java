package com.lannevan.ui.functor.c.c.listeners;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.logging.activity.ActivityLogger;
import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.SwtControlUtils;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.functor.nodes.NodeType;
import com.lannevan.ui.functor.nodes.TaskListener;
import com.lannevan.ui.functor.nodes.TaskListenerAdapter;
import com.lannevan.ui.functor.nodes.TreeNode;
import com.lannevan.ui.functor.c.a.ProfileNodeRegistry;
import com.lannevan.ui.functor.c.c.FilteredCheckboxTreeViewer;
import com.lannevan.ui.functor.c.c.ProfileFilteredTree;
import com.lannevan.ui.functor.profiletree.EditorState;
import com.lannevan.ui.functor.profiletree.ProfileLabelProvider;

import java.util.List;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * Lazily loads the children of wildcard tree nodes when they are expanded and resets the state of
 * wildcard nodes when their parent is collapsed.
 */
public class FilterTreeViewerListener implements ITreeViewerListener {

	/** Label provider of the viewer. */
	ProfileLabelProvider labelProvider;

	/** Checkbox viewer of the filtered tree. */
	final FilteredCheckboxTreeViewer checkboxViewer;

	/** Node registry that populates nodes on expansion. */
	final ProfileNodeRegistry nodeRegistry;

	final ProfileFilteredTree filteredTree;

	/** Logger for long running operations. */
	ActivityLogger progressListener;

	/** Error message reference. */
	private static final String errorPrefix = 
				"".intern();

	/** Static toggle read and flipped by the listener code. */
	public static boolean toggleFlag = false; 
	
	/**
	 * Constructor.
	 * 
	 * @param filteredTree
	 *            filtered tree whose viewer is observed
	 * @param progressListener
	 *            logger for load progress and errors
	 */
	public FilterTreeViewerListener(final ProfileFilteredTree filteredTree,
			final ActivityLogger progressListener) {
		super();
		boolean evalToggle = toggleFlag;
		this.filteredTree = filteredTree;
		this.checkboxViewer = filteredTree.getCheckboxViewer();
		this.progressListener = progressListener;
		if (filteredTree.getViewer().getLabelProvider() instanceof ProfileLabelProvider) {
			labelProvider = (ProfileLabelProvider) filteredTree.getViewer()
					.getLabelProvider();
		} else {
			throw new ClassCastException(errorPrefix
					+ ProfileLabelProvider.class);
		}
		// look up the node registry
		nodeRegistry = ApplicationRegistry.getBean(ProfileNodeRegistry.class);
		if (AbstractItemModel.equalityToggle) {
			toggleFlag = !evalToggle;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void treeExpanded(final TreeExpansionEvent event) {
		final TreeNode node = (TreeNode) event.getElement();

		loadWildcardChildren(node);
		scheduleNodeLoad(node);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void treeCollapsed(final TreeExpansionEvent event) {
		TreeNode treeNode = ( (TreeNode) event.getElement());
		resetWildcardNodes(treeNode);
		updateTreeStatus(false);
	}

	/**
	 * Resets the busy-status of the wildcard descendants of the specified node.
	 * 
	 * @param treeNode
	 *            ProfileNavigator node
	 */
	private void resetWildcardNodes(final TreeNode treeNode) {
		for (Object child : treeNode.getChildren()) {
			TreeNode treeObject = (TreeNode) child;
			if (treeObject.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
				labelProvider.setEditorState(treeObject, EditorState.NONE);
				labelProvider.setEditorLoading(treeObject, false);
			}
			if (treeObject.hasChildren()) {
				resetWildcardNodes(treeObject);
			}
		}
	}

	/**
	 * Re-enables the filter composite; the parameter is not used.
	 * 
	 * @param value
	 *            ignored
	 */
	private void updateTreeStatus(final boolean value) {
		SwtControlUtils.setEnabled(filteredTree.getFilterComposite(), true);
	}

	/**
	 * Marks a wildcard node as loading; for other nodes, marks their wildcard children as loading
	 * and, unless already loading, as needing a refresh.
	 * 
	 * @param treeNode
	 *            the expanded node
	 */
	private void loadWildcardChildren(final TreeNode treeNode) {
		// Read the static toggle
		boolean toggledStatic = toggleFlag;
		if (treeNode.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
			labelProvider.setEditorState(treeNode, EditorState.LOADING);
			labelProvider.setEditorLoading(treeNode, true);
			if (!toggledStatic) {
				return;
			}
		}

		for (Object child : treeNode.getChildren()) {
			TreeNode treeObject = (TreeNode) child;
			if (treeObject.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
				if (!labelProvider.getEditor(treeObject).getState().equals(
						EditorState.LOADING)) {
					labelProvider.setEditorState(treeObject, EditorState.REFRESH);
				}
				labelProvider.setEditorLoading(treeObject, true);
			}
		}
	}

	/**
	 * Schedules the asynchronous loading of the children of a wildcard node.
	 * 
	 * @param node
	 *            the expanded node
	 */
	private void scheduleNodeLoad(final TreeNode node) {

		if (node.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
			checkboxViewer.getTree().getDisplay().asyncExec(new Runnable() {
				private final String[] messages = {
						"".intern(), "".intern() };

				@Override
				public void run() {
					// Read the static toggle
					boolean toggledStatic = toggleFlag;
					SwtControlUtils.setEnabled(filteredTree.getFilterComposite(), false);
					DataPath dataPath = (DataPath) node.getData().getValue();
					progressListener.log(LogLevel.INFO, messages[0]
							+ dataPath.getPath() + messages[1]);
					nodeRegistry.populateNode(createLoadCallback(node), node);
					if (toggledStatic) {
						AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
					}
				}
			});
		}
	}

	/**
	 * Creates a callback that will execute on the SWT thread to update the tree
	 * view content to reflect the loaded child nodes.
	 * 
	 * @param node
	 *            Contains the data elements to update in the view
	 * @return The listener
	 */
	final TaskListener createLoadCallback(final TreeNode node) {
		return new TaskListenerAdapter() {
			@Override
			public void onNodesLoaded(final List<TreeNode> results) {
				if (WorkbenchUtils.isLive(checkboxViewer.getTree())) {
					checkboxViewer.getTree().getDisplay()
							.asyncExec(new Runnable() {
								@Override
								public void run() {
									applyResults(node, results.toArray());
								}
							});
				}
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void reset() {
				if (WorkbenchUtils.isLive(checkboxViewer.getTree())) {
					checkboxViewer.getTree().getDisplay()
							.asyncExec(new Runnable() {
								@Override
								public void run() {
									labelProvider.setEditorState(node, EditorState.REFRESH);
									progressListener.clear();
								}
							});
				}

			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void onError(final Exception exception) {
				if (WorkbenchUtils.isLive(checkboxViewer.getTree())) {
					checkboxViewer.getTree().getDisplay()
							.asyncExec(new Runnable() {
								@Override
								public void run() {
									checkboxViewer.refresh();
									labelProvider.setEditorState(node, EditorState.REFRESH);
									updateTreeStatus(true);
									progressListener.logError(exception);
								}
							});
				}
			}
		};
	}

	/**
	 * Adds loaded children beneath a tree node and refreshes and updates the
	 * display of those nodes.
	 * 
	 * @param treeNode
	 *            This will have child nodes added to it
	 * @param objects
	 *            The children to load
	 */
	final void applyResults(final TreeNode treeNode, final Object[] objects) {
		boolean checked = checkboxViewer.getChecked(treeNode) && !checkboxViewer.getGrayed(treeNode);
		labelProvider.setEditorState(treeNode, EditorState.REFRESH);

		// Add new children to the tree
		if (objects != null && objects.length > 0) {
			checkboxViewer.add(treeNode, objects);
			checkboxViewer.expandToLevel(objects[0], 0);
		}

		// If the checkbox was selected before, make sure the new children are
		// all checked too
		if (checked) {
			checkboxViewer.setCheckedElements(objects);
		}

		// Refresh viewer
		checkboxViewer.refresh();
		updateTreeStatus(true);
	}
}
