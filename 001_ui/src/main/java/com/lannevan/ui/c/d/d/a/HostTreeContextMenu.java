/*
 * Builds the right-click menu for the viewer's tree, and its items run operations on the viewer or
 * on DataSourceActions. Each time the menu opens, updateEnablement enables or disables items from
 * the tree's selection count and from the SelectionModel, and it rebuilds the cascading submenu
 * that lists cluster names. A menu-detect listener suppresses the menu when the click lands on the
 * tree header. All item texts come from a static label table that is decoded once when the class
 * loads. Copy gathers the selected shell and database sources into text and puts it on the system
 * clipboard.
 */
package com.lannevan.ui.c.d.d.a;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.kernel.database.DBDataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.events.SystemFlags;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.labels.ClipboardBuilder;
import com.lannevan.ui.dialogs.optional.MenuHolder;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.datasource.tree.SelectionModel;
import com.lannevan.ui.hosts.view.HostTextDialog;
import com.lannevan.ui.hosts.view.HostTreeViewer;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.actions.requests.ActionRequest;
import com.lannevan.ui.platform.support.Capabilities;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Context menu for selecting/editing datasources in the shell connections tree.
 */
public class HostTreeContextMenu extends MenuHolder {

	private final HostTreeViewer viewer;

	private final DataSourceActions actions;

	private final Tree tree;

	private final DataSourceRegistry clusterService;

	private final SelectionModel hostSelection;

	// menu items
	private MenuItem editItem;
	private MenuItem connectItem;
	private MenuItem toolsMenuItem;
	private MenuItem transferItem;
	private MenuItem newItem;
	private MenuItem removeItem;
	private MenuItem copyItem;
	private MenuItem sshItem;
	private MenuItem puttyItem;

	// menu labels, stored XOR-encoded
	private static final String[] labels;

	/**
	 * decode picks the key entry with i % 5, so this array must keep exactly five entries.
	 */
	private static final int[] LABEL_KEY = { 120, 118, 6, 89, 23 };

	static {
		// The table is decoded once, at class initialisation; createItems and updateToolsMenu
		// index it from 0 to 10, so it must keep at least eleven entries.
		final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		labels = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			labels[i] = decode(encoded[i]);
		}
	}

	/**
	 * Reverses the XOR encoding of a stored label.
	 */
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Each character is XORed with the key entry at its position modulo 5, so the sixth
			// character reuses the first key entry.
			chars[i] = (char) (chars[i] ^ LABEL_KEY[i % 5]);
		}
		// intern returns the canonical pooled instance of the decoded text.
		return new String(chars).intern();
	}

	/**
	 * Creates the context menu for the tree of the given viewer.
	 */
	public HostTreeContextMenu(final HostTreeViewer viewer, final DataSourceActions actions) {
		// The superclass receives the tree and supplies the Menu that getMenu returns.
		super(viewer.getTree());

		this.viewer = viewer;
		this.actions = actions;

		this.clusterService = actions.getClusters();
		this.hostSelection = actions.getSettings();

		this.tree = viewer.getTree();
		// Every field is assigned before createItems runs, because method references such as
		// viewer::editSelected bind their receiver when they are created and would throw on a null
		// field.
		installHeaderGuard();
		createItems(getMenu());
	}

	private void installHeaderGuard() {
		tree.addMenuDetectListener(e -> {
			// block header from showing
			e.doit = false;
			// Menu-detect coordinates are display-relative, so they are mapped into the tree's own
			// coordinates before being compared with its client area.
			final Point pt = Display.getCurrent().map(null, tree, new Point(e.x, e.y));
			final Rectangle clientArea = tree.getClientArea();
			// The header is the band of height getHeaderHeight at the top of the client area; for
			// example, with clientArea.y 0, a header height of 25 and pt.y 10, the test is true
			// and the menu is blocked, and a hidden header has height 0, so nothing is blocked.
			boolean header = clientArea.y <= pt.y && pt.y < (clientArea.y + tree.getHeaderHeight()) && clientArea.x <= pt.x
					&& pt.x < (clientArea.x + clientArea.width);
			e.doit = !header;
		});
	}

	private void createItems(final Menu menu) {

		this.editItem = addItem(menu, labels[2], ImageConstants.EDIT_ICON, viewer::editSelected);
		this.connectItem = addItem(menu, labels[1], ImageConstants.CONNECT_ICON, actions::duplicate);
		this.transferItem = addItem(menu, labels[5], ImageConstants.TRANSFER_ICON, () -> hostSelection.setSelected(selectedHosts()));

		addMenuItem();

		// The cascade item is created here so that it sits at this position in the menu; its
		// submenu is only attached in updateToolsMenu.
		createToolsMenu();

		this.newItem = addItem(menu, labels[9], ImageConstants.NEW_ICON, () -> actions.moveToCluster(null));

		addMenuItem();

		this.copyItem = addItem(menu, labels[3], ImageConstants.IMAGE_REGISTRY.getImage(labels[4]), this::copySelectedText);

		addMenuItem();

		this.sshItem = addItem(menu, labels[7], ImageConstants.SSH_ICON, () -> openConsole(ActionType.OPEN_SSH_CONSOLE));

		// The PuTTY item exists only when both checks pass; otherwise puttyItem stays null, and
		// updateEnablement has to test for that.
		if (SystemFlags.isFlagSet()) {
			if (Capabilities.supportsPutty()) {
				this.puttyItem = addItem(menu, labels[6], ImageConstants.PUTTY_ICON, () -> openConsole(ActionType.OPEN_PUTTY_SESSION));
			}
		}

		addMenuItem();

		this.removeItem = addItem(menu, labels[8], ImageConstants.REMOVE_ICON, () -> actions.save());

		menu.addMenuListener(new MenuAdapter() {

			@Override
			public void menuShown(final MenuEvent e) {
				// Enablement is recomputed on every show, so item state always follows the current
				// selection rather than the selection at construction time.
				updateEnablement();
			}

		});
	}

	private List<Object> selectedHosts() {
		// Collecting into a set merges the model's children, the unclustered fallback and the
		// cluster members without duplicates; the order of the returned list is not defined.
		final Set<Object> combined = hostSelection.getAllChildren().stream().collect(Collectors.toSet());
		combined.addAll(collectClusters());
		combined.addAll(collectHosts());
		return combined.stream().collect(Collectors.toList());
	}

	private List<DataSource> collectClusters() {
		// If even one selected source has no cluster, every shell data source in the registry is
		// added; otherwise this contributes nothing.
		return !hostSelection.getSourcesWithoutCluster().isEmpty() ? clusterService.getShellDataSources()
				: Collections.emptyList();
	}

	private Set<DataSource> collectHosts() {
		final Set<DataSource> hosts = new HashSet<>();
		for (final ShellDataSource each : hostSelection.getSourcesWithCluster()) {
			// A cluster name that the registry does not know is skipped; two selected sources in
			// the same cluster add the same members, and the set keeps one copy of each.
			clusterService.findCluster(each.getCluster()).ifPresent(e -> hosts.addAll(e.getSources()));
		}
		return hosts;
	}

	private void openConsole(final ActionType actionType) {
		// Nothing is posted when the model reports no single source.
		hostSelection.getSingleSource().ifPresent(e -> EventBus.post(new ActionRequest(e, actionType)));
	}

	private void createToolsMenu() {
		final MenuItem item = new MenuItem(getMenu(), SWT.CASCADE);
		item.setText(labels[10]);
		item.setImage(ImageConstants.TOOLS_ICON);
		this.toolsMenuItem = item;
	}

	/**
	 * The Runnable is wrapped in a selection listener, and the returned item is kept in a field so
	 * that updateEnablement can toggle it.
	 */
	private MenuItem addItem(final Menu menu, final String text, final Image image, final Runnable action) {
		final MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setImage(image);
		item.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				action.run();
			}

		});
		return item;
	}

	/**
	 * Updates what is enabled or not depending on the selection.
	 */
	final void updateEnablement() {
		final int selectionCount = tree.getSelectionCount();
		final Optional<DataSource> selectedEntry = hostSelection.getSingleItem();
		this.editItem.setEnabled(selectionCount == 1);
		this.connectItem.setEnabled(selectedEntry.isPresent());
		updateToolsMenu(selectionCount);
		// The item is enabled when fewer than two data sources are selected but the expanded
		// selection has several entries; for example, sizes 1 and 3 give true, and with 2 data
		// sources it is off whatever the expansion gives.
		this.transferItem.setEnabled(hostSelection.getDataSources().size() < 2 && selectedHosts().size() > 1);
		// Enabled only when no cluster is selected and at least one selected source belongs to a
		// cluster.
		this.newItem.setEnabled(hostSelection.getClusters().isEmpty() && !hostSelection.getSourcesWithCluster().isEmpty());
		this.copyItem.setEnabled(selectedEntry.isPresent());
		this.sshItem.setEnabled(selectedEntry.isPresent());
		if (this.puttyItem != null) {
			this.puttyItem.setEnabled(selectedEntry.isPresent());
		}
		this.removeItem.setEnabled(selectionCount > 0);
	}

	private void updateToolsMenu(final int selectionCount) {
		// The submenu is offered only when no cluster is selected and the tree has a selection.
		if (hostSelection.getClusters().isEmpty() && selectionCount != 0) {
			this.toolsMenuItem.setEnabled(true);
			// A fresh submenu is built on each show: first a prompt for a new name, then one item
			// per registry cluster name that moves the selection into that cluster.
			final Menu menu = new Menu(this.toolsMenuItem);
			addItem(menu, labels[0], ImageConstants.ADD_ICON, this::promptForLabel);
			clusterService.getClusterNames()
					.forEach(e -> addItem(menu, e, ImageConstants.CLUSTER_ICON, () -> actions.moveToCluster(e)));
			this.toolsMenuItem.setMenu(menu);
		} else {
			this.toolsMenuItem.setEnabled(false);
		}
	}

	private void promptForLabel() {
		final HostTextDialog dialog = new HostTextDialog(tree.getShell());
		// The move happens only when the dialog closes with OK and yields a result; cancelling or
		// an empty result changes nothing.
		if (dialog.open() == Window.OK) {
			dialog.getResult().ifPresent(e -> {
				actions.moveToCluster(e);
			});
		}
	}

	/**
	 * copy the selected text to the clipboard
	 */
	protected void copySelectedText() {

		final ClipboardBuilder builder = new ClipboardBuilder();
		// Works from the tree's selected items rather than the SelectionModel; items whose data is
		// neither kind add nothing.
		for (final TreeItem item : tree.getSelection()) {
			final Object data = item.getData();
			if (data instanceof ShellDataSource) {
				final ShellDataSource host = (ShellDataSource) data;
				builder.add(host);
			} else if (data instanceof DBDataSource) {
				final DBDataSource db = (DBDataSource) data;
				builder.add(db);
			}
		}

		// The clipboard is left untouched when the built text is blank, for example when only
		// unsupported items are selected.
		if (StringUtils.isNotBlank(builder.toString())) {
			final Clipboard cb = new Clipboard(Display.getDefault());
			cb.setContents(new Object[] { builder.toString() }, new Transfer[] { TextTransfer.getInstance() });
			cb.dispose();
		}
	}

}
