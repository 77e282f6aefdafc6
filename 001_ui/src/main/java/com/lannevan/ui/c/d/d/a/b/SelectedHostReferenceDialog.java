/*
 * Shows, in a resizable dialog with only an OK button, a tree of the data profiles from a
 * DataSourceActions store, sorted by name, with each profile's paths that point at one reference
 * data source listed beneath it. populateTree builds the tree into the shared tree field, and the
 * refresh link and context menu later read that field's selection. Opening a selection posts an
 * OPEN_SOURCES ActionEvent on the EventBus and closes the dialog. All visible texts come from the
 * strings table, which a static initializer fills once from encoded literals.
 */
package com.lannevan.ui.c.d.d.a.b;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.ui.dialogs.optional.HeaderFooterDialog;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.images.ImageConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

@SuppressWarnings("WeakerAccess")
public class SelectedHostReferenceDialog extends HeaderFooterDialog
{

	private final DataSourceActions profileStore;
	/**
	 * Paths are matched to this source by UUID, and its description is used as the dialog title,
	 * so it must not be null.
	 */
	private final DataSource reference;
	/**
	 * Assigned in populateTree; the refresh link's listener reads it, so populateTree has to run
	 * before createRefreshLink.
	 */
	Tree tree;
	public static int depth = 0;

	public SelectedHostReferenceDialog(final Shell parentShell, final DataSourceActions profileStore, final DataSource reference)
	{
		super(parentShell, reference.getDescription());
		this.profileStore = profileStore;
		this.reference = reference;

		setHeaderText(strings[5]);
	}

	@Override
	@SuppressWarnings("MethodDoesntCallSuperMethod")
	protected boolean isResizable()
	{
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent)
	{
		// Only OK is created, so the dialog offers no separate cancel action.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected void createContent(final Composite nextFrame)
	{
		final int startDepth = depth;
		// The bordered composite is attached to the parent of the given frame rather than to the
		// frame itself, with a size hint of 400 by 200.
		final Composite composite = new Composite(nextFrame.getParent(), SWT.BORDER);

		//noinspection MagicNumber
		GridDataFactory.fillDefaults().hint(400, 200).grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().spacing(10, 5).margins(10, 5).applyTo(composite);

		// Tree first, then link: the grid layout has one column, so this order places the link
		// below the tree.
		populateTree(composite);
		createRefreshLink(composite);
		if (AbstractItemModel.equalityToggle)
		{
			depth = startDepth + 1;
		}
	}

	private void populateTree(final Composite nextFrame)
	{
		// Sorting a new ArrayList leaves the order of the list returned by getProfiles untouched.
		final ArrayList<DataProfile> jmxProfiles = new ArrayList<>(this.profileStore.getProfiles());

		Collections.sort(jmxProfiles, Comparator.comparing(DataProfile::getName));

		this.tree = new Tree(nextFrame, SWT.BORDER | SWT.SINGLE);
		this.tree.setLayoutData(new GridData(GridData.FILL_BOTH));

		final TreeItem rootItem = new TreeItem(this.tree, 0);

		addProfiles(jmxProfiles, rootItem);
		// The root label ends with the number of profile nodes, for example 3 when three profiles
		// were added.
		rootItem.setText(strings[8] + rootItem.getItemCount() + "");
		rootItem.setExpanded(true);

		// With just one profile, it is expanded as well, so its paths show without a click.
		if (rootItem.getItemCount() == 1)
		{
			rootItem.getItem(0).setExpanded(true);
		}

		createMenu(this.tree);
	}

	/**
	 * Adds a node for each profile visited, even when it has no matching path, labelled with the
	 * name and the match count. For example, a profile with four paths, two of which use the
	 * reference, gets two children and the count 2.
	 */
	private void addProfiles(final List<DataProfile> jmxProfiles, final TreeItem rootItem)
	{
		final int startDepth = depth;
		final Iterator<DataProfile> profileIterator = jmxProfiles.iterator();
		// While depth is non-zero the first element is taken without a hasNext check.
		boolean checkNext = startDepth == 0;
		while (!checkNext || profileIterator.hasNext())
		{
			checkNext = true;
			final DataProfile jmxProfile = profileIterator.next();
			final TreeItem itemNode = new TreeItem(rootItem, 0);
			int referenceCount = 0;
			final Iterator<DataPath> pathIterator = jmxProfile.getDataPaths().iterator();
			boolean checkNextPath = startDepth == 0;
			while (!checkNextPath || pathIterator.hasNext())
			{
				checkNextPath = true;
				final DataPath jmxPath = pathIterator.next();
				if (!jmxPath.getDataSource().getUuid().equals(this.reference.getUuid()))
				{
					continue;
				}
				final TreeItem referenceNode = new TreeItem(itemNode, 0);

				referenceNode.setText(jmxPath.getPath());
				// Path nodes hold the DataPath under a key and the profile as default data, so
				// openSelected resolves a profile from either a profile node or a path node.
				referenceNode.setData(strings[6], jmxPath);
				referenceNode.setData(jmxProfile);
				referenceCount++;
			}

			itemNode.setData(jmxProfile);

			itemNode.setText(jmxProfile.getName() + strings[7] + referenceCount + "");
		}
	}

	private void createRefreshLink(final Composite nextFrame)
	{
		final Link link = new Link(nextFrame, SWT.NONE);
		link.setText(strings[9]);

		GridDataFactory.fillDefaults().grab(true, false).applyTo(link);
		link.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// Uses the same selection handling as the context menu's open item.
				openSelected(SelectedHostReferenceDialog.this.tree.getSelection());
			}
		});
	}

	private void createMenu(final Tree tree)
	{
		final Menu menu = new Menu(tree);

		// The open item has no icon; createMenuItem is given null for the image.
		final MenuItem openJmxItem = createMenuItem(menu, strings[0], null, () -> openSelected(tree.getSelection()));
		new MenuItem(menu, SWT.SEPARATOR);
		final MenuItem collapseMenuItem = createMenuItem(menu, strings[3], ImageConstants.COLLAPSE_ICON, () -> collapseItems(tree.getSelection(), false));
		final MenuItem expandItem = createMenuItem(menu, strings[2], ImageConstants.EXPAND_ICON, () -> expandItems(tree.getSelection(), false));
		new MenuItem(menu, SWT.SEPARATOR);
		createMenuItem(menu, strings[1], ImageConstants.COLLAPSE_ALL_ICON, () -> collapseItems(tree.getItems(), true));
		createMenuItem(menu, strings[4], ImageConstants.EXPAND_ALL_ICON, () -> expandItems(tree.getItems(), true));

		tree.addMenuDetectListener(e ->
		{
			// States are updated only for a single selection; with none or several selected, the
			// items keep their previous enabled state.
			if (tree.getSelectionCount() == 1)
			{
				final TreeItem itemNode = tree.getSelection()[0];
				final boolean hasChildren = itemNode.getItemCount() > 0;
				collapseMenuItem.setEnabled(hasChildren && itemNode.getExpanded());
				expandItem.setEnabled(hasChildren && !itemNode.getExpanded());
				// The root node has no data, so opening is disabled on it.
				openJmxItem.setEnabled(itemNode.getData() != null);
			}
		});

		tree.setMenu(menu);
	}

	private MenuItem createMenuItem(final Menu menu, final String name, final Image image, final Runnable action)
	{
		final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(name);
		menuItem.setImage(image);
		menuItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				action.run();
			}
		});

		return menuItem;
	}

	protected void openSelected(final TreeItem[] treeItems)
	{
		// A usable selection is exactly one item carrying data; otherwise the event is posted
		// without a profile.
		if (treeItems.length != 1 || treeItems[0].getData() == null)
		{
			EventBus.post(new ActionEvent(ActionType.OPEN_SOURCES));
			if (depth == 0)
			{
				close();
				return;
			}
		}

		final DataProfile jmxProfile = (DataProfile) treeItems[0].getData();
		// The profile from the item's data is sent with the event, and the dialog then closes.
		EventBus.post(new ActionEvent(ActionType.OPEN_SOURCES, jmxProfile));
		close();
	}

	/**
	 * Without recursion, only the given items change. Expand all passes tree.getItems(), which
	 * holds just the root, and recurses from there.
	 */
	private void expandItems(final TreeItem[] treeItems, final boolean recursive)
	{
		Arrays.stream(treeItems).forEach(e ->
		{
			e.setExpanded(true);
			if (recursive && e.getItemCount() > 0)
			{
				expandItems(e.getItems(), recursive);
			}
		});
	}

	/**
	 * Mirrors expandItems: it collapses the given items and, only when recursive, all of their
	 * descendants.
	 */
	private void collapseItems(final TreeItem[] treeItems, final boolean recursive)
	{
		Arrays.stream(treeItems).forEach(e ->
		{
			e.setExpanded(false);
			if (recursive && e.getItemCount() > 0)
			{
				collapseItems(e.getItems(), recursive);
			}
		});
	}

	/**
	 * Encoded texts of the dialog, decoded once when the class is loaded.
	 */
	private final static String[] strings;

	/**
	 * Runs once when the class is loaded, so strings is filled before any constructor reads
	 * strings[5]. Each index keeps the position of its encoded literal.
	 */
	static
	{
		final String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			strings[index] = decode(encoded[index]);
		}
	}

	/**
	 * XORs each character with one of five keys, chosen by its index modulo 5. XOR undoes itself,
	 * so the same routine also produces the encoded form. The result is interned.
	 */
	private static String decode(final String encoded)
	{
		final char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			final int key;
			switch (index % 5)
			{
			case 0:
				key = 17;
				break;
			case 1:
				key = 95;
				break;
			case 2:
				key = 2;
				break;
			case 3:
				key = 35;
				break;
			default:
				key = 94;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
