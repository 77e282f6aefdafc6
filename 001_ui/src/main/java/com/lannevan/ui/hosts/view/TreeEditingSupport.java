/*
 * Lets the host tree rename clusters and change shell data source descriptions in place through
 * one shared text editor. setValue dispatches by element type; each setter skips unchanged values,
 * warns through a message box about blank or conflicting ones, then applies the change and hands
 * the affected sources to the configuration controller. Local data sources cannot be edited, and
 * message texts come from a string table built once in the static initializer.
 */
package com.lannevan.ui.hosts.view;

import com.google.common.base.Objects;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.datasource.tree.DataSourceCluster;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.importer.HostValidator;

import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.MessageBox;

public class TreeEditingSupport extends EditingSupport {

	private final DataSourceRegistry repository;

	private final ConfigurationController configController;

	/**
	 * One TextCellEditor on the tree is reused for every editable element.
	 */
	private final CellEditor textEditor;

	private final TreeViewer treeViewer;

	private static final String[] strings;

	public TreeEditingSupport(TreeViewer treeViewer, DataSourceRegistry repository) {
		super(treeViewer);
		this.treeViewer = treeViewer;
		this.repository = repository;
		// The controller is looked up from ApplicationRegistry once, at construction.
		this.configController = ApplicationRegistry.getBean(ConfigurationController.class);
		textEditor = new TextCellEditor(treeViewer.getTree());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return textEditor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return !(element instanceof LocalDataSource);
	}

	@Override
	protected Object getValue(Object element) {
		// The editor starts with the element's toString text.
		return element.toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		if (element instanceof DataSourceCluster) {
			// The cast relies on the text editor producing String values.
			setGroupName((DataSourceCluster) element, (String) value);
			if (!HostTreeViewer.debugMode)
				return;
		}
		if (element instanceof ShellDataSource)
			setSourceDescription((ShellDataSource) element, (String) value);
	}

	private void setGroupName(DataSourceCluster group, String name) {
		boolean flag = HostTreeViewer.debugMode;
		// Objects.equal also handles null, so an unchanged name does nothing and shows no message.
		if (Objects.equal(group.getClusterName(), name))
			return;
		// A blank name such as "" or "  " shows the pair at indexes 8 and 6 as title and message.
		if (StringUtils.isBlank(name)) {
			showMessage(strings[8], strings[6]);
			if (!flag)
				return;
		}
		// A name already used by another cluster in the registry is refused with the pair at
		// indexes 9 and 7.
		if (repository.hasCluster(name)) {
			showMessage(strings[9], strings[7]);
			if (!flag)
				return;
		}
		renameGroup(group, name);
	}

	private void renameGroup(DataSourceCluster group, String name) {
		boolean flag = HostTreeViewer.debugMode;
		Optional<DataSourceCluster> optional = repository.findCluster(name);

		// A cluster found by that name that is a different object triggers the warning built from
		// indexes 1 and 0.
		if (optional.isPresent() && !optional.get().equals(group)) {
			MessageBox messageBox = new MessageBox(getViewer().getControl().getShell(), 40);
			messageBox.setText(strings[1]);
			messageBox.setMessage(strings[0]);

			messageBox.open();
			if (!flag)
				return;
		}
		group.setClusterName(name);
		// An empty cluster only needs the tree refreshed, since it has no sources to hand on.
		if (group.isEmpty()) {
			treeViewer.refresh();
			if (!flag)
				return;
		}
		// Collectors.toList gives the controller a new list rather than the group's own
		// collection.
		configController.removeDataSources(group.getSources().stream().collect(Collectors.toList()));
	}

	private void setSourceDescription(ShellDataSource source, String description) {
		boolean flag = HostTreeViewer.debugMode;
		// An unchanged description does nothing and shows no message.
		if (Objects.equal(source.getDescription(), description))
			return;
		if (StringUtils.isBlank(description)) {
			showMessage(strings[3], strings[5]);
			if (!flag)
				return;
		}
		// Continues only when isDuplicate returns true for the source; otherwise it warns with the
		// pair at indexes 2 and 4.
		if (!HostValidator.isDuplicate(source)) {
			showMessage(strings[2], strings[4]);
			if (!flag)
				return;
		}

		// The description is changed before the source is handed to the controller, so the
		// controller sees the new value.
		source.setDescription(description);
		configController.removeDataSource(source);
	}

	private void showMessage(String title, String message) {
		// The box is owned by the viewer control's shell, and open blocks until the user closes
		// it.
		MessageBox messageBox = new MessageBox(getViewer().getControl().getShell(), 40);
		messageBox.setText(title);
		messageBox.setMessage(message);
		messageBox.open();
	}

	// XOR-decodes the message string table
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];

		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0, n = chars.length; n > j; j++) {
				char c = chars[j];
				char c2;
				// The key repeats every five characters, chosen by position modulo 5.
				switch (j % 5) {
					case 0:
						c2 = '\030';
						break;
					case 1:
						c2 = '\177';
						break;
					case 2:
						c2 = 'o';
						break;
					case 3:
						c2 = '\003';
						break;
					default:
						c2 = ' ';
						break;
				}

				chars[j] = (char) (c ^ c2);
			}
			decoded[i] = new String(chars).intern();
		}
		// Indexes 0 to 9 of this table serve as the titles and messages of the warnings above.
		strings = decoded;
	}
}
