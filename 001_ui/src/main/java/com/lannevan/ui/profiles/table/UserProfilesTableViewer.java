/*
 * Editable table of user profiles with a name column and a size column, bound to all profiles of
 * the profiles model. The constructor builds the columns, providers and layout, then attaches a
 * ProfileNameEditor and drop support for files and profile lists; the drop listener gets the
 * session, model and viewer. Callers read and set the selection as DataProfile lists and can start
 * renaming the selected row.
 */
package com.lannevan.ui.profiles.table;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.comparators.DataProfileComparator;
import com.lannevan.ui.table.AbstractTableView;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.profiles.dnd.ProfileListTransfer;
import com.lannevan.ui.profiles.dnd.UserProfilesTableDropListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TableColumn;

public class UserProfilesTableViewer extends AbstractTableView {
	
	private static final String[] labels = { decode(""), decode("") };
	
	private final ProfileNameEditor itemEditor;
	
	private static final int SIZE_COLUMN_WIDTH = 60;
	private static final int NAME_COLUMN_WIDTH = 200;
	
	private final ProfilesModel profilesModel;
	
	private final ItemModel session;
	
	public UserProfilesTableViewer(ItemModel session, final Composite parent, final ProfilesModel profilesModel) {
		super(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		
		this.session = session;
		this.profilesModel = profilesModel;
		
		initColumns();
		loadData();
		layoutTable(parent);
		
		// Created after the columns and data exist, since the editor works on the viewer's table;
		// 50 is passed as its edit column width.
		itemEditor = new ProfileNameEditor(getViewer(), 50);
		
		registerDropSupport();
	}

	/** Decodes a string stored XOR-encoded with a five-character key. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 67; break;
				case 1: key = 61; break;
				case 2: key = 107; break;
				case 3: key = 39; break;
				default: key = 101; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private void registerDropSupport() {
		Transfer[] transfers = new Transfer[] {
			    FileTransfer.getInstance(),
			    ProfileListTransfer.getInstance()
			  };
			  
		// Copy and default drops are accepted for files and profile lists, and
		// UserProfilesTableDropListener handles both.
		getViewer().addDropSupport(DND.DROP_COPY | DND.DROP_DEFAULT, transfers, new UserProfilesTableDropListener(session, profilesModel, getViewer()));
		
		packColumns();
	}

	@Override
	protected void initColumns() {
		// The name column comes first so it sits at index 0, the column ProfileLabelProvider fills
		// with the profile name; final lets the resize listener reach it.
		final TableColumn column = createColumn(labels[1], NAME_COLUMN_WIDTH).getColumn();

		createColumn(labels[0], SIZE_COLUMN_WIDTH, SWT.RIGHT, SWT.RIGHT);
		
		getTable2().addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				ScrollBar vertical = getTable2().getVerticalBar();
				
				int vWidth = 0;
				// Subtracts the scrollbar width only when the bar is visible; a 300-pixel table
				// with a 15-pixel bar gives 300 - 60 - 15 - 5 = 220.
				if (vertical.isVisible()) {
					vWidth = vertical.getSize().x;
				}
				column.setWidth(getTable2().getSize().x - SIZE_COLUMN_WIDTH - vWidth - 5);
			}
		});
	}

	@Override
	protected void loadData() {
		getViewer().setContentProvider(new ObservableListContentProvider());
		// True selects the user-profile base images.
		getViewer().setLabelProvider(new ProfileLabelProvider(true));
		getViewer().setComparator(new DataProfileComparator());
		
		profilesModel.getBinders().showAllProfiles(getViewer());
	}

	protected void layoutTable(Composite parent) {
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(getTable2());
	}
	
	public List<DataProfile> getSelectedProfiles() {
		ISelection selection = getViewer().getSelection();
		// Fails unless the selection is structured and every element is a DataProfile; an empty
		// selection gives an empty list.
		Assert.isLegal(selection instanceof IStructuredSelection);
		
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		List<DataProfile> selectedProfiles = new ArrayList<DataProfile>();
		
		for( Object object : structuredSelection.toArray() ) {
			Assert.isLegal(object instanceof DataProfile);
			selectedProfiles.add((DataProfile) object);
		}
		
		return selectedProfiles;
	}
	
	public void setSelectedProfiles(List<DataProfile> dataProfiles) {
		// Passing true also scrolls the selected rows into view.
		getViewer().setSelection(new StructuredSelection(dataProfiles), true);
	}
	
	public void setSelectedProfile(DataProfile profile) {
		getViewer().setSelection(new StructuredSelection(profile), true);
	}
	
	public void editSelectedProfile() {
		// Starts in-place renaming through ProfileNameEditor, which rejects names used by other
		// rows.
		itemEditor.startEditing();
	}
	
	public Display getTableDisplay() {
		return getViewer().getTable().getDisplay();
	}
	
}
