/*
 * Places a checkbox above an ImportHostTable in the given parent and reloads the table from
 * DataSourceActions whenever the checkbox is toggled. The checkbox starts selected. refresh reads
 * the hosts from the model's view, drops duplicates while the box is checked, hands the list to
 * the table and lays out the parent again.
 */
package com.lannevan.ui.c.d.d.a;

import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.datasource.actions.DataSourceActions;

import java.util.List;
import com.lannevan.ui.importer.HostSettings;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Controller/View for management of importable machines
 */
public class ImportHostComposite {

	private final DataSourceActions hostModel;

	private final Composite parent;

	private ImportHostTable hostTable;

	private Button filterButton;

	private final static String filterLabel;

	// label stored XOR-encoded
	static {
		// Each label character is XORed with the key entry at its position modulo 5, and this runs
		// once at class load.
		final int[] key = { 60, 58, 102, 87, 104 };
		final char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		filterLabel = new String(chars).intern();
	}

	public ImportHostComposite(final Composite parent, final DataSourceActions clusterModel) {
		this.parent = parent;
		this.hostModel = clusterModel;
		// The filter button must exist before the table because refresh reads its selection state.
		buildLayout(parent);
	}

	private void buildLayout(final Composite parent) {
		createFilterButton(parent);
		createTable(parent);
		parent.layout();
	}

	private void createFilterButton(final Composite parent) {

		final Composite container = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(container);
		GridDataFactory.fillDefaults().applyTo(container);

		this.filterButton = new Button(container, SWT.CHECK);
		container.setBackground(ColorPalette.BACKGROUND);
		// Starting selected means the first refresh removes duplicates unless the user unchecks
		// the box.
		filterButton.setSelection(true);
		filterButton.setText(filterLabel);

		filterButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				refresh();
			}
		});

		// The checkbox stretches horizontally only and is indented 10 pixels from the container
		// edge.
		GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).applyTo(filterButton);
	}

	private void createTable(final Composite parent) {
		hostTable = new ImportHostTable(parent, hostModel);
		// The table grabs space in both directions, so it takes whatever the checkbox row leaves
		// free.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(hostTable.getTable());
	}

	/**
	 * Reloads the table, leaving out duplicates while the filter button is selected.
	 */
	public void refresh() {
		List<HostSettings> sources = hostModel.getView().getHosts();
		if (filterButton.getSelection()) {
			// The filtered list from the model replaces the full list; with the box unchecked,
			// every host is passed on.
			sources = hostModel.selectNonDuplicates(sources);
		}
		hostTable.setEntries(sources);
		// Relayout after setting the entries so that the parent adapts to the table's new content.
		parent.layout();
	}
}
