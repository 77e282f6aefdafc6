/*
 * Builds a closable tab with a thin coloured header above two columns: a fixed-width left panel
 * that stacks the host list and the import list, and the host form on the right. The constructor
 * makes one DataSourceActions and hands it to all three child composites, so the list, the import
 * list and the form act on the same state. dispose tears down the widgets, then the model, then
 * the tab item.
 */
package com.lannevan.ui.hosts.tab;

import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.datasource.tree.SelectionModel;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.c.d.c.TabItemHostModel;
import com.lannevan.ui.c.d.d.a.HostFormPanel;
import com.lannevan.ui.c.d.d.a.HostListComposite;
import com.lannevan.ui.c.d.d.a.ImportHostListComposite;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.b.o.e.SwtCustomGroup;
import com.lannevan.ui.n.d.BaseTabItem;

import java.util.Optional;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

public class HostTab extends BaseTabItem {

	private final TabItemHostModel model;

	public static int createCount;

	
    /**
     * These are created once, when the class loads, and are passed to the controller of every
     * HostTab, so all host tabs share one registry and one selection model.
     */
    private static final DataSourceRegistry emptyFilter;
    private static final SelectionModel hostCatalog;

	static {
		emptyFilter = new DataSourceRegistry(Optional.empty());

		// The selection model takes the registry as its argument, so the registry must be assigned
		// first; otherwise it would receive null.
		hostCatalog = new SelectionModel(emptyFilter);
}

	private final DataSourceActions controller;

	private Composite container;  

	private static final String[] groupTitles;

	static {
		// Each character is XORed with a key chosen by its position in the string.
		String[] encoded = { "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 11;
					break;
				case 1:
					key = 49;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 55;
					break;
				default:
					key = 32;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			decoded[n] = new String(chars).intern();
		}
		groupTitles = decoded;
	}


	protected HostTab(CTabFolder nfolder, TabItemHostModel itemModel, int style, int index) {
		super(nfolder, style, index);
		int cCount = HostTab.createCount;
		this.model = itemModel;
		// A new controller is made for each tab, but over the static registry and selection model,
		// so the tabs share selection state.
		this.controller = new DataSourceActions(itemModel, emptyFilter, hostCatalog,
				ApplicationRegistry.getBean(ConfigurationController.class));
		this.setImage(ImageConstants.HOST_TAB);
		this.setText(itemModel.getName());
		// createContainer builds children that take the controller, so the controller has to be
		// assigned before this call.
		this.setControl(createContainer(nfolder));
		if (cCount != 0) AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
	}

	private Composite createContainer(CTabFolder nfolder) {
		container = new Composite(nfolder, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(container);
		buildHeader(container);
		buildLayout(container);
		return container;
	}

	/** The coloured strip above the tab's content. */
	private void buildHeader(Composite container) {
		Composite header = new Composite(container, SWT.NONE);
		header.setBackground(ColorPalette.HEADER_BACKGROUND);
		// A height hint of 5 with horizontal grab only makes the header a full-width strip that
		// never grows taller.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 5).grab(true, false).applyTo(header);
	}

	@Override
	public AbstractItemModel getTabKind() {
		return model;
	}

	@Override
	public void setHighlighted(boolean b) {
	}
	
	@Override
    public void dispose() {
        // The widgets are disposed first, so the dispose listeners of child composites run before
        // the model goes. One of these is HostListComposite, which removes its listener from the
        // shared selection model.
        container.dispose();
        model.disposeModel();
        disposeTabItem();
	}

	private void buildLayout(Composite container) {

		Composite layout = new Composite(container, SWT.NONE);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(layout);
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(layout);

		buildLeftPanel(layout);
		buildFormGroup(layout);

	}

	/**
	 * Build the left side of this tab page that displays two separate widgets: the list of hosts and the list for import hosts.
	 */
	private void buildLeftPanel(Composite container) {

		Composite left = new Composite(container, SWT.NONE);
		GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(left);
		// A width hint of 330 without horizontal grab keeps the left column fixed, and the form
		// group takes the rest of the width.
		GridDataFactory.fillDefaults().hint(330, SWT.DEFAULT).grab(false, true).applyTo(left);

		buildHostGroup(left);
		buildImportGroup(left);

	}

	private void buildHostGroup(Composite left) {

		SwtCustomGroup group = new SwtCustomGroup(left, SWT.NONE);
		group.setTitle(groupTitles[0]);
		// Only the host group grabs vertical space here (hint 300, minimum 100), so extra height
		// goes to the host list and not to the import group below it.
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).hint(4, 300).grab(true, true).minSize(SWT.DEFAULT, 100)
				.applyTo(group);

		GridLayoutFactory.swtDefaults().applyTo(group);

		new HostListComposite(group, controller);

	}

	private void buildImportGroup(Composite left) {

		SwtCustomGroup group = new SwtCustomGroup(left, SWT.NONE);
		group.setTitle(groupTitles[2]);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).hint(4, 60).grab(true, false).minSize(SWT.DEFAULT, 40)
				.applyTo(group);
		GridLayoutFactory.swtDefaults().margins(10, 10).applyTo(group);

		new ImportHostListComposite(group, controller);

	}

	/**
	 * Build the right panel which holds the input fields for a host.
	 */
	private void buildFormGroup(Composite container) {

		SwtCustomGroup group = new SwtCustomGroup(container, SWT.NONE);

		group.setTitle(groupTitles[1]);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(group);
		GridLayoutFactory.fillDefaults().extendedMargins(4, 4, 0, 10).applyTo(group);

		new HostFormPanel(group, controller);

	}




}
