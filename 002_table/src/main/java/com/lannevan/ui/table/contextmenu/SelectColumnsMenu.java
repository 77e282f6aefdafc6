package com.lannevan.ui.table.contextmenu;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Factory for the "Select columns" submenu. Delegates all column state to the
 * {@link ContextMenuHost} a table exposes: one check item is created for every
 * non-empty name in {@link ContextMenuHost#getAllColumns()}, pre-checked when
 * the name appears in {@link ContextMenuHost#getVisibleColumns()}. Toggling an
 * item is forwarded to
 * {@link ContextMenuHost#setColumnVisible(String, boolean)}.
 */
public class SelectColumnsMenu {

	private static final String placeholderLabel;

	static {
		placeholderLabel = "".intern();
	}

	public SelectColumnsMenu() {
	}

	/**
	 * Build the "Select columns" submenu. Never returns null.
	 *
	 * @param owner control to attach the Menu to
	 * @param host view adapter exposing column state
	 */
	public Menu createMenu(Control owner, ContextMenuHost host) {
		return buildMenu(owner, host);
	}

	private Menu buildMenu(Control owner, ContextMenuHost host) {
		final boolean debug = TableContextMenu.debugMode;
		final List<String> visibleCols = host.getVisibleColumns();
		final Menu subMenu = new Menu(owner);

		for (final String colName : host.getAllColumns()) {
			if (colName.isEmpty())
				continue;

			final MenuItem item = new MenuItem(subMenu, SWT.CHECK);
			item.setText(colName);

			if (placeholderLabel.equals(colName)) {
				item.setEnabled(false);
				if (!debug)
					continue;
			}
			bindItem(item, host, colName);
			item.setSelection(visibleCols.contains(colName));
		}
		return subMenu;
	}

	private void bindItem(MenuItem item, ContextMenuHost host, String colName) {
		final SelectionListener listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				host.setColumnVisible(colName, item.getSelection());
			}
		};
		item.addSelectionListener(listener);
		item.addDisposeListener(e -> item.removeSelectionListener(listener));
	}
}
