/*
 * Builds a checkbox tree with a filter bar that switches between the registry's profile tree and
 * source tree while keeping checked items. The constructor resets the shared ProfileNodeRegistry,
 * shows its profile tree, then wires tool-item, tree, refresh-job and dispose listeners to this
 * instance. When the toolbar switches trees, setRootNode moves the checks onto the related nodes
 * in the new tree. resetRoots and expandCheckedNodes walk whichever tree is shown and reload its
 * wildcard-path nodes.
 */
package com.lannevan.ui.functor.c.c;

import com.lannevan.core.api.logging.activity.ActivityLogger;
import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.functor.nodes.NodeType;
import com.lannevan.ui.functor.nodes.TreeNode;
import com.lannevan.ui.functor.c.a.ProfileNodeRegistry;
import com.lannevan.ui.functor.c.c.filtering.DataPathFilter;
import com.lannevan.ui.functor.c.c.filtering.PatternSearchFilter;
import com.lannevan.ui.functor.c.c.listeners.FilterToolItemListener;
import com.lannevan.ui.functor.c.c.listeners.FilterTreeViewerListener;
import com.lannevan.ui.functor.profiletree.ProfileLabelProvider;
import com.lannevan.ui.functor.profiletree.ProfileTreeContentProvider;
import com.lannevan.ui.functor.profiletree.ProfileTreeEditor;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.popup.ClearableText;
import com.lannevan.ui.popup.TooltipLabel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Wrapper class that coordinates the Tree Filtering, Data Model, and Checkbox classes
 */
public class ProfileFilteredTree extends FilteredCheckboxTree {
	/**
	 * Static, so every construction replaces it, and setRootNode in any instance uses the filter
	 * created by the most recently built tree.
	 */
	private static PatternSearchFilter defaultFactory;
	/**
	 * Taken from ApplicationRegistry and reset in the constructor, so any other user of the same
	 * registry bean sees the reset too.
	 */
	private final ProfileNodeRegistry registry;
	ToolItem profileItem;
	ToolItem hostItem;
	ToolItem collapseItem;
	ToolItem refreshItem;

	private Composite filterComposite;
	private ProfileLabelProvider labelProvider;
	ActivityLogger logger;
	/**
	 * Holds the log message and tooltip texts, indexed 0 to 5, filled once by the static block
	 * below.
	 */
	private static final String[] texts;
	static {
		final String[] decoded = new String[6];
		final String[] str0 = new String[] { "", "", "", "", "", "" };
		// XOR-decode the embedded texts
		for (int index = 0; index < str0.length; index++) {
			char[] ac = str0[index].toCharArray();
			int i = 0;
			while (i < ac.length) {
				char c = ac[i];
				// The key repeats every five characters, so the character at index 5 gets the same
				// XOR key (4) as index 0.
				switch (i % 5) {
				case 0:
					c = (char) (c ^ 4);
					break;

				case 1:
					c = (char) (c ^ 60);
					break;

				case 2:
					c = (char) (c ^ 68);
					break;

				case 3:
					c = (char) (c ^ 70);
					break;

				default:
					c = (char) (c ^ 62);
					break;
				}
				ac[i] = c;
				i++;
			}
			// Each result is interned, so equal texts share one String instance.
			decoded[index] = new String(ac).intern();
		}
		texts = decoded;
	}

	public ProfileFilteredTree(Composite parent) {
		this(parent, null);
	}

	public ProfileFilteredTree(Composite parent, ActivityLogger logger) {
		// A new DataPathFilter is built for each tree and also stored in the static field before
		// the superclass sees it.
		super(parent, SWT.MULTI, createDefaultFactory());
		this.logger = logger;
		this.registry = ApplicationRegistry
				.getBean(ProfileNodeRegistry.class);
		// The registry is reset before initializeViewer reads getProfileTree, so the viewer starts
		// on a freshly reset tree.
		this.registry.reset();
		initializeViewer();
		registerListeners();
	}

	private static PatternSearchFilter createDefaultFactory() {
		defaultFactory = new DataPathFilter();
		return defaultFactory;
	}

	/**
	 * Lays out four columns in order: the profile/host toolbar, the filter text, the tip label and
	 * the collapse/refresh toolbar; registerListeners relies on the tool items created here being
	 * non-null.
	 */
	protected Composite createFilterControls(Composite parent) {
		boolean flag2 = FilteredCheckboxTreeViewer.trace;
		this.filterComposite = parent;
		parent.setBackground(parent.getParent().getBackground());
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(parent);

		ToolBar upBar = new ToolBar(parent, 9043968);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(upBar);
		this.profileItem = new ToolItem(upBar, 16);
		profileItem.setImage(ImageConstants.PROFILE_IMAGE);
		// The profile item starts selected because initializeViewer first sets the profile tree as
		// input.
		profileItem.setSelection(true);
		profileItem.setToolTipText(texts[2]);
		hostItem = new ToolItem(upBar, 16);
		hostItem.setImage(ImageConstants.HOST_IMAGE);
		hostItem.setToolTipText(texts[3]);

		createFilterText(parent);
		TooltipLabel tip = new TooltipLabel(parent);
		tip.setText(texts[1]);
		GridDataFactory.swtDefaults().grab(false, false).applyTo(tip.getLabel());
		ToolBar downBar = new ToolBar(parent, SWT.RIGHT | SWT.FLAT);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(downBar);
		collapseItem = new ToolItem(downBar, SWT.PUSH);
		collapseItem.setToolTipText(texts[4]);
		collapseItem.setImage(ImageConstants.COLLAPSE_IMAGE);
		refreshItem = new ToolItem(downBar, SWT.PUSH);
		refreshItem.setToolTipText(texts[5]);
		refreshItem.setImage(ImageConstants.REFRESH_IMAGE);
		if (flag2) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}
		return parent;
	}

	/**
	 * Wraps the text field in a ClearableText and returns only the inner Text, which stretches
	 * horizontally to fill its column.
	 */
	protected Text doCreateFilterText(Composite parent) {
		ClearableText clearableText = new ClearableText(parent, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false)
				.applyTo(clearableText.getTextField());
		return clearableText.getTextField();
	}

	/**
	 * Label and content providers share one ProfileLabelProvider, which setRootNode disables while
	 * it rebuilds the tree.
	 */
	private void initializeViewer() {
		ColumnViewerToolTipSupport.enableFor(getCheckboxViewer());
		getCheckboxViewer().getTree().setHeaderVisible(false);
		labelProvider = new ProfileLabelProvider(logger);
		getCheckboxViewer().setLabelProvider(labelProvider);
		getCheckboxViewer().setContentProvider(new ProfileTreeContentProvider(
				labelProvider));
		getCheckboxViewer().setInput(registry.getProfileTree());
	}

	private void registerListeners() {
		FilterToolItemListener profileSwitchListener;
		FilterToolItemListener hostSwitchListener;
		CollapseAllListener collapseListener;
		ResetRootsListener refreshListener;
		FilterTreeViewerListener treeListener;
		// Each switch listener is given the tree it shows: the profile item gets the profile tree
		// and the host item gets the source tree.
		profileSwitchListener = new FilterToolItemListener(this,
				registry.getProfileTree());
		profileItem.addSelectionListener(profileSwitchListener);
		hostSwitchListener = new FilterToolItemListener(this,
				registry.getSourceTree());
		hostItem.addSelectionListener(hostSwitchListener);
		collapseListener = new CollapseAllListener(this);
		collapseItem.addSelectionListener(collapseListener);
		refreshListener = new ResetRootsListener(this);
		refreshItem.addSelectionListener(refreshListener);
		treeListener = new FilterTreeViewerListener(this, this.logger);
		getCheckboxViewer().addTreeListener(treeListener);
		TreeItemSelectionListener treeSelectionListener = new TreeItemSelectionListener(
				this, treeListener);
		getCheckboxViewer().getTree().addSelectionListener(treeSelectionListener);
		RefreshJobListener jobListener = new RefreshJobListener(this);
		getRefreshJob().addJobChangeListener(jobListener);
		// Every listener created above is passed to the dispose listener so that it has a
		// reference to each of them when the widget is disposed.
		addDisposeListener(new TreeDisposeListener(this,
				profileSwitchListener, hostSwitchListener, collapseListener,
				refreshListener, treeListener, treeSelectionListener,
				jobListener));
	}

	/**
	 * Sets the specified {@link TreeNode} as the tree input and proceeds to
	 * restore the tree to the previous state
	 * 
	 * @param node
	 */
	public void setRootNode(final TreeNode node) {
		boolean flag;
		flag = FilteredCheckboxTreeViewer.trace;
		if (logger != null)
			logger.log(LogLevel.INFO, texts[0]);
		// The comparison uses the inherited treeViewer field. Passing the node already shown skips
		// the rebuild, and only the logger is finished.
		if (node != treeViewer.getInput()) {
			final FilteredCheckboxTreeViewer treeViewer = getCheckboxViewer();
			// The elements returned by switchTrackedSet are mapped through registry.relatedNodes,
			// so a node checked in one tree becomes its matching nodes in the other.
			final Object selected[] = treeViewer
					.switchTrackedSet(defaultFactory);
			final List checkedNodes = new ArrayList();
			Object sel[] = selected;
			int i = 0;
			int j = sel.length;
			// with the trace flag set, the first element is taken before the bounds check
			boolean first = flag;
			while (first || i < j) {
				first = false;
				Object element = sel[i];
				if (element instanceof TreeNode) {
					checkedNodes.addAll(registry
							.relatedNodes((TreeNode) element));
				}
				// Pumping pending UI events inside the loop keeps the display responsive when
				// there are many checked elements.
				Display.getDefault().readAndDispatch();
				i++;
			}
			// Redraw and label updates stay off while the input is replaced and checks are
			// reapplied, so the tree is not repainted once per node.
			treeViewer.getTree().setRedraw(false);
			labelProvider.setEnabled(false);
			treeViewer.setInput(node);
			treeViewer.setAllChecked(false);
			Iterator iterator = checkedNodes.iterator();
			first = flag;
			while (first || iterator.hasNext()) {
				first = false;
				TreeNode checked = (TreeNode) iterator.next();
				// Each node is expanded to before it is checked, and the whole tree is collapsed
				// again after the loop.
				treeViewer.expandToLevel(checked, 0);
				treeViewer.setChecked(checked, true);
				Display.getDefault().readAndDispatch();
			}
			treeViewer.collapseAll();
			labelProvider.setEnabled(true);
			treeViewer.getTree().layout();
			treeViewer.getTree().setRedraw(true);
			// The final refresh runs through syncExec on the current display, which is the UI
			// thread calling this method.
			Display.getCurrent().syncExec(new ViewerRefresher(this,
					treeViewer));
		}
		// The logger is finished on both paths, after the INFO message logged at the start.
		if (logger != null) {
			logger.finish();
		}
	}

	public void resetRoots() {
		getCheckboxViewer().noOp();
		// A null input is handled like the profile tree. Any other input leads to the source tree
		// being walked.
		if (treeViewer.getInput() == null
				|| treeViewer.getInput().equals(registry.getProfileTree())) {
			expandCheckedNodes(registry.getProfileTree());
			if (!FilteredCheckboxTreeViewer.trace)
				return;
		}
		expandCheckedNodes(registry.getSourceTree());
	}

	/**
	 * Walks the subtree depth first and recurses only into nodes that have children.
	 */
	public void expandCheckedNodes(TreeNode node) {
		boolean flag1;
		flag1 = FilteredCheckboxTreeViewer.trace;
		Iterator iterator = node.getChildren().iterator();
		// with the trace flag set, the first child is taken before the hasNext check
		boolean first = flag1;
		while (first || iterator.hasNext()) {
			first = false;
			final TreeNode n = (TreeNode) iterator.next();
			if (n.hasChildren()) {
				// Wildcard-path nodes are reloaded through their editor instead of being walked. A
				// node without an editor is skipped along with its children.
				if (n.getStorageLocation().equals(NodeType.WILDCARD_PATH)) {
					ProfileTreeEditor editor = labelProvider.getEditor(n);
					if (editor == null) {
						continue;
					}
					editor.reloadNode(n);
					if (!flag1)
						continue;
				}
				expandCheckedNodes(n);
			}
		}
	}

	/**
	 * Returns the parent composite given to createFilterControls, or null before that method has
	 * run.
	 */
	public Composite getFilterComposite() {
		return filterComposite;
	}

	public ActivityLogger getLogger() {
		return logger;
	}

}
