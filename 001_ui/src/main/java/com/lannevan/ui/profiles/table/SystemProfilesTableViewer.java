/*
 * Read-only table of available system profiles with a name column and a size column, bound to the
 * profiles model's list of available profiles. The constructor builds the columns, then sets the
 * providers and binds the data, then applies the layout.
 */
package com.lannevan.ui.profiles.table;

import com.lannevan.ui.comparators.DataProfileComparator;
import com.lannevan.ui.table.AbstractTableView;
import com.lannevan.ui.c.f.b.ProfilesModel;

import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class SystemProfilesTableViewer extends AbstractTableView {
	
	private static final String[] labels = { decode(""), decode("") };
	
	private static final int SIZE_COLUMN_WIDTH = 80;
	private static final int NAME_COLUMN_WIDTH = 190;
	
	private final ProfilesModel profilesModel;
	
	public SystemProfilesTableViewer(Composite parent, final ProfilesModel profilesModel) {
		super(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		
		this.profilesModel = profilesModel;
		
		initColumns();
		loadData();
		layoutTable(parent);
	}

	/** Decodes a string stored XOR-encoded with a five-character key. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// Uses its own key sequence, different from the other decode routines.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 43; break;
				case 1: key = 108; break;
				case 2: key = 97; break;
				case 3: key = 37; break;
				default: key = 77; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	protected void initColumns() {
		// The name column is created first so it lands at index 0, matching
		// ProfileColumns.COLUMN_0 in the label provider.
		TableColumn column = createColumn(labels[1], NAME_COLUMN_WIDTH).getColumn();

		createColumn(labels[0], SIZE_COLUMN_WIDTH, SWT.RIGHT, SWT.RIGHT);
		
		getTable2().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Keeps the name column filling the rest of the width; a 300-pixel table gives 300
				// - 80 - 5 = 215.
				column.setWidth(getTable2().getSize().x - SIZE_COLUMN_WIDTH - 5);
			}
		});
	}

	@Override
	protected void loadData() {
		getViewer().setContentProvider(new ObservableListContentProvider());
		// False selects the system-profile base images.
		getViewer().setLabelProvider(new ProfileLabelProvider(false));
		getViewer().setComparator(new DataProfileComparator());
		
		// Shows only the available profiles, whereas the user table binds all profiles.
		profilesModel.getBinders().showAvailableProfiles(getViewer());
	}

	protected void layoutTable(Composite parent) {
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(getTable2());
	}

}
