/*
 * Wraps a single-column JFace tree over the data source registry and keeps it in step with a
 * shared SelectionModel. The constructor builds the viewer, sets the registry items as input,
 * binds the listeners, and then copies the model selection into the tree. Registry changes trigger
 * a refresh, and selection-model changes reapply the selection; both listeners are removed when
 * the tree is disposed. selectHost and the ctrl-a handler write back to the model. Callers turn on
 * drag and drop and key shortcuts separately after construction.
 */
package com.lannevan.ui.hosts.view;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.listeners.ValueHandler;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.datasource.tree.SelectionModel;
import com.lannevan.ui.hosts.tree.view.dnd.ShellDataTransfer;
import com.lannevan.ui.hosts.tree.view.dnd.ShellDragSource;
import com.lannevan.ui.hosts.tree.view.dnd.ShellDropTarget;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.http.util.Asserts;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class HostTreeViewer {

	private static final String INVALID_MODE_MESSAGE = decode("");
	private static final int columnWidth = 200;
	public static boolean debugMode;
        
	final DataSourceRegistry hostModel;
	final SelectionModel selectionModel;
	private final int viewMode;
	
	private TreeViewer viewer;
	Tree tree;
	/**
	 * This flag is true only while viewer.refresh() runs inside refreshView. isRefreshing exposes
	 * it to code that may be called back during a refresh.
	 */
	private boolean refreshing;

	public HostTreeViewer(Composite composite, DataSourceRegistry model, SelectionModel selection, int mode) {
		// mode must be exactly SWT.MULTI or SWT.SINGLE, because it is also OR-ed into the tree
		// style. Passing any extra flag fails this check.
		Asserts.check(mode == SWT.MULTI || mode == SWT.SINGLE, INVALID_MODE_MESSAGE);
		
		this.hostModel = model;
		this.selectionModel = selection;
		this.viewMode = mode;
		
		// The order matters here. createViewer assigns viewer and tree, which setInput, the
		// select-all shortcut and bindListeners all use. restoreSelection runs last, so the
		// initial model selection is applied once the input exists.
		createViewer(composite);
		viewer.setInput(model.getItems());
		if (mode == SWT.MULTI) {
			UIUtils.addSelectAllShortcut(tree);
		}
		bindListeners();
		restoreSelection();
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 88;
				break;
			case 1:
				key = 53;
				break;
			case 2:
				key = 67;
				break;
			case 3:
				key = 100;
				break;
			default:
				key = 64;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	public void enableDragAndDrop(DataSourceActions actions) {
		Transfer[] types = new Transfer[] { ShellDataTransfer.getInstance() };
		viewer.addDragSupport(DND.DROP_MOVE, types, new ShellDragSource());
		viewer.addDropSupport(DND.DROP_MOVE, types, new ShellDropTarget(actions));
	}
	
	public void enableKeyShortcuts(final DataSourceActions actions) {
		if (viewMode == SWT.MULTI) {
			viewer.getTree().addKeyListener(new KeyAdapter() { // ctrl-a = select all
				@Override
				public void keyPressed(KeyEvent e) {
					// stateMask must equal SWT.CTRL exactly, so ctrl+shift+a does not match. The
					// model selection is replaced with every data source, not the clusters, and
					// only while the form model is not dirty.
					if ((e.stateMask == SWT.CTRL) && (e.keyCode == 'a')) {
						if (!actions.getView().getFormModel().isDirty()) {
							selectionModel.setSelected(hostModel.getDataSources().stream().collect(Collectors.toList()));
						}
					}
				}
			});
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}
	
	public void setEnabled(boolean enabled) {
		viewer.getTree().setEnabled(enabled);
	}

	public Tree getTree() {
		return tree;
	}
	
	// ***********************************
	// actions
	
	public boolean selectHost(DataSource host) {
		// The tree is asked to select and reveal the host first. If that leaves the selection
		// empty, the model is left untouched and false is returned. Otherwise the model selection
		// becomes the host alone.
		viewer.setSelection(new StructuredSelection(host), true);
		if (viewer.getSelection().isEmpty()) {
			return false;
		}
		selectionModel.setSelected(Collections.singletonList(host));
		return true;
	}

	// ***********************************
	// queries
	
	public Optional<ShellDataSource> getSelectedDataSource() {
		List<Object> selectedItems = getSelectedItems();
		// A value is returned only for exactly one selected item that is a ShellDataSource. A
		// selected cluster or a multi-selection gives empty.
		if (selectedItems.size() == 1) {
			if (selectedItems.get(0) instanceof ShellDataSource) {
				return Optional.of((ShellDataSource) selectedItems.get(0));
			}
		}
		return Optional.empty();
	}
	
	public Optional<DataSource> getSelectedHost() {
		// Takes the first DataSource in tree selection order and skips clusters. A mixed selection
		// therefore still yields a host.
		return selectedItemStream()
			.filter(o -> o instanceof DataSource)
			.map(o -> (DataSource) o)
			.findFirst();
	}
	
	public List<Object> getSelectedItems() {
		return selectedItemStream()
			.collect(Collectors.toList());
	}
	
	private Stream<Object> selectedItemStream() {
		// Reads the SWT items directly, and getData gives the model element bound to each item.
		// Null items are dropped first.
		return Arrays.stream(viewer.getTree().getSelection())
			.filter(t -> t != null)
			.map(t -> t.getData());
	}

	// ***********************************
	// viewer
	
	private void createViewer(Composite composite) {
		Composite parent = new Composite(composite, SWT.NONE);
		parent.setBackground(ColorPalette.getColor(9));
		GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		
		viewer = new TreeViewer(parent, SWT.BORDER | viewMode | SWT.V_SCROLL | SWT.H_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(viewer.getTree());
		viewer.setContentProvider(new HostTreeContentProvider(hostModel));
		
		ColumnViewerEditorActivationStrategy editorActivationStrategy = new CellEditorActivationStrategy(viewer);
		// Cell editing starts only when CellEditorActivationStrategy allows it. editSelected goes
		// through this same editor.
		TreeViewerEditor.create(viewer, editorActivationStrategy, 1);
		
		ColumnViewerToolTipSupport.enableFor(viewer);
		
		tree = viewer.getTree();
		configureColumn();
	}

	private void configureColumn() {
		final TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		column.setLabelProvider(new HostLabelProvider()); // icon + text
		column.setEditingSupport(new TreeEditingSupport(viewer, hostModel));
		final TreeColumn treeColumn = column.getColumn();
		// The width of 200 holds only until the first resize event replaces it.
		treeColumn.setWidth(columnWidth);
		tree.addControlListener(new ControlAdapter() { // fill tree with single column
			public void controlResized(ControlEvent e) {
				ScrollBar vertBar = tree.getVerticalBar();
				int width = vertBar.isVisible() ? vertBar.getSize().x : 0;
				// The column takes the tree width minus the vertical bar width, when the bar is
				// visible, minus 5. For example, a tree 300 wide with a 15-pixel bar gives 280.
				treeColumn.setWidth(tree.getSize().x - width - 5);
			}
		});
	}

	// ***********************************
	// listeners
	
	private void bindListeners() {
		// The handlers are kept in locals so the dispose listener can remove exactly these
		// instances.
		ValueHandler<List<Object>> refreshHandler = (hosts) -> { refreshView(); };
		hostModel.addListener(refreshHandler); // refresh on model change
		ValueHandler<List<Object>> restoreHandler = (hosts) -> { restoreSelection(); };
		selectionModel.addListener(restoreHandler); // selection should follow model selection
		tree.addDisposeListener((e) -> { // unbind listeners
			hostModel.removeListener(refreshHandler);
			selectionModel.removeListener(restoreHandler);
		});
	}
	
	private void refreshView() {
		this.refreshing = true;
		try {
			viewer.refresh();
			
		} finally {
			// The finally block clears the flag even if refresh throws. The selection is reapplied
			// after the flag is cleared, so that step is not reported as part of the refresh.
			this.refreshing = false;
		}
		restoreSelection();
	}

	private void restoreSelection() {
		// The model is the source of the selection. The whole tree selection is replaced, and the
		// viewer scrolls to reveal it.
		viewer.setSelection(new StructuredSelection(selectionModel.getSelected()), true);
	}
	
	// ***********************************
	// tree control
	
	public void editSelected() {
		ITreeSelection selection = (ITreeSelection) viewer.getSelection();
		if (!selection.isEmpty()) {
			// Only the first selected element is edited, in column 0, which is the only column.
			viewer.editElement(selection.getFirstElement(), 0);
		}
	}

	public void collapse() {
		viewer.collapseAll();
	}

	public void expand() {
		viewer.expandAll();
	}
	
}
