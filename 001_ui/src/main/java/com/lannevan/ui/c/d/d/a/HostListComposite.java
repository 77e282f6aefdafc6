package com.lannevan.ui.c.d.d.a;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.datasource.tree.DataSourceCluster;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.datasource.tree.SelectionModel;
import com.lannevan.ui.c.d.c.TabItemHostModel;
import com.lannevan.ui.c.d.d.a.b.ConfirmDialog;
import com.lannevan.ui.hosts.view.HostTextDialog;
import com.lannevan.ui.hosts.view.HostTreeViewer;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.listeners.ValueHandler;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 
 * This controls the host list which is enclosed within a group.
 * 
 */
public class HostListComposite {

	private final Composite container;

	private final DataSourceActions context;

	private final TabItemHostModel model;

	private final DataSourceRegistry filter;

	private final SelectionModel hostCatalog;

	private HostTreeViewer treeViewer;

	private Optional<DataSource> currentHost;

	private ToolItem addItem;

	private ToolItem removeItem;

	private ToolItem importItem;

	private ToolItem duplicateItem;

	private static final String[] toolTips;

	static {
		// Each character is XORed with a key chosen by its position in the string.
		String[] encoded = { "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 97;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 60;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			decoded[n] = new String(chars).intern();
		}
		toolTips = decoded;
	}


	public HostListComposite(Composite container, DataSourceActions controller) {
		this.container = container;
		this.context = controller;
		this.filter = controller.getClusters();
		this.hostCatalog = controller.getSettings();
		this.model = controller.getView();
		this.currentHost = hostCatalog.getSingleItem();
		buildLayout(container);
		bindListeners(container);

	}

	private void buildLayout(Composite container) { 
		buildToolbar(container);
		buildTreeViewer(container);
		updateEnabledState();
	}

	/**
	 * Enables or disables the toolbar items based on the current clusters and selection state.
	 */
	private void updateEnabledState() {

		boolean enableState = !filter.getNonEmptyClusters().isEmpty();
		addItem.setEnabled(enableState);
		removeItem.setEnabled(enableState);

		importItem.setEnabled(hostCatalog.getSingleSource().isPresent());

		int inSelected = this.hostCatalog.getSelected().size();
		duplicateItem.setEnabled(inSelected > 0);

	}

	/**
	 * Add listeners to the tree and the selection model.
	 * <p>
	 * The selection model listener refreshes the toolbar state and caches the selected host so that it can be selected again
	 * when the changes are not discarded.
	 */
	private void bindListeners(Composite container) {

		treeViewer.getTree().addListener(SWT.Selection, e -> {
			loadSelectedHost();
		});

		/**
		 * Listen for the delete key.
		 */
		treeViewer.getTree().addListener(SWT.KeyDown, event -> {
			if (event.type == SWT.KeyDown) {
				int keyCode = event.keyCode;
				switch (keyCode) {
					case SWT.DEL:
						context.save();
						break;
				}
			}

		});

		/**
		 * Listen to selection model changes.
		 */
		ValueHandler<List<Object>> listener = (e) -> {

			currentHost = hostCatalog.getSingleItem();

			updateEnabledState();

		};

		hostCatalog.addListener(listener);

		/**
		 * Unregister the listener once the container is disposed.
		 */
		container.addDisposeListener((e) -> {
			hostCatalog.removeListener(listener);
		});

	}


	/**
	 * When the tree viewer selects another host, the user is asked whether unsaved changes of the current host may be
	 * discarded; if not, the previous host is selected again.
	 */
	private void loadSelectedHost() {
		if (!treeViewer.isRefreshing() && !isSameSelection()) {

				if (confirmDiscard()) {

					model.clearHosts();

					model.getFormModel().clear();

					hostCatalog.setSelected(treeViewer.getSelectedItems());

					if (ShellHostComposite.flag == 0)
						return;
				}

				if (currentHost.isPresent()) {
					treeViewer.selectHost(currentHost.get());
				}

		}
	}

	/**
	 * Whether the tree selection is the cached current host.
	 */
	private boolean isSameSelection() {

		Optional<DataSource> selectedHost = treeViewer.getSelectedHost();

		if (currentHost.isPresent() && selectedHost.isPresent() && Objects.equals(currentHost.get(), selectedHost.get()))
			return true;

		return false;

	}

	/**
	 * Returns whether the selection change may proceed.
	 * <p>
	 * If the host form is dirty, a confirmation dialog is opened; cancelling it keeps the current host.
	 */
	private boolean confirmDiscard() {

		boolean result = true;

		if (model.getFormModel().isDirty()) {
			ConfirmDialog dialog = new ConfirmDialog();
			if (dialog.open() != IDialogConstants.CANCEL_ID)
				result = true;
			else
				result = false;
		}
		return result;
	}

	private void buildToolbar(Composite container) {

		ToolBar bar = new ToolBar(container, SWT.FLAT | SWT.RIGHT);

		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).applyTo(bar);

		addItem = addToolItem(bar, toolTips[5], ImageConstants.COLLAPSE, () -> {
			treeViewer.collapse();
		});

		removeItem = addToolItem(bar, toolTips[3], ImageConstants.EXPAND, () -> {
			treeViewer.expand();
		});

		addToolItem(bar, toolTips[4], ImageConstants.ADD_HOSTS, () -> {
			addHosts();
		});

		new ToolItem(bar, SWT.SEPARATOR);

		/*
		 * Add New Host
		 */
		addToolItem(bar, toolTips[0], ImageConstants.ADD_DATA_SOURCE, () -> {
			context.addDataSource();
		});

		/*
		 * Copy Selected
		 */
		importItem = addToolItem(bar, toolTips[2], ImageConstants.DUPLICATE, () -> {
			context.duplicate();
		});

		duplicateItem = addToolItem(bar, toolTips[1], ImageConstants.SAVE, () -> {
			context.save();
		});

	}

	private ToolItem addToolItem(ToolBar parent, String toolTip, Image image, Runnable action) {

		ToolItem item = new ToolItem(parent, SWT.NONE);
		item.setToolTipText(toolTip);
		item.setImage(image);
		item.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				action.run();
			}

		});
		ToolItemRegistry.INSTANCE.register(item);
		return item;

	}

	private void buildTreeViewer(Composite container) {

		treeViewer = new HostTreeViewer(container, filter, hostCatalog, SWT.MULTI);
		treeViewer.enableDragAndDrop(context);
		treeViewer.enableKeyShortcuts(context);
		HostTreeContextMenu treePopupFactory = new HostTreeContextMenu(treeViewer, context);
		Menu treePopup = treePopupFactory.getMenu();

		treeViewer.getTree().setMenu(treePopup);

		ToolItemRegistry.INSTANCE.register(treeViewer.getTree());
	}

	private void addHosts() {

		HostTextDialog instance = new HostTextDialog(container.getShell());

		int result = instance.open();

		if (result == IDialogConstants.OK_ID) {

			instance.getResult().ifPresent((n) -> {

				// Reuse an existing cluster of that name or create it, then select it.
				Optional<DataSourceCluster> nested = filter.findCluster(n);
				DataSourceCluster cluster = nested.isPresent() ? nested.get() : filter.createCluster(n);
				hostCatalog.setSelected(Collections.singletonList(cluster));

			});

		}

	}

}
