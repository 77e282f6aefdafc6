/*
 * Edits the enabled checkbox of DataPath rows. Edits are blocked while the usage controller
 * reports the current profile as selected, and each change notifies the import listener and
 * redraws the row.
 */
package com.lannevan.ui.profiles.table;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.ui.profiles.ImportListener;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;
import com.lannevan.ui.c.f.b.ProfilesModel;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

public class CheckboxEnabledEditingSupport extends EditingSupport {
	
	private final TableViewer viewer;
	
	private final ProfilesModel profilesModel;
	
	private final ImportListener refreshListener;
	
	private final ProfilesUsedBySearchOrTailController usageController;
	
	public CheckboxEnabledEditingSupport(TableViewer viewer, ProfilesModel profilesModel, ImportListener refreshListener) {
		super(viewer);
		
		this.viewer = viewer;
		this.profilesModel = profilesModel;
		
		this.refreshListener = refreshListener;
		this.usageController = ProfilesUsedBySearchOrTailController.getInstance();
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new CheckboxCellEditor(null, SWT.CHECK | SWT.READ_ONLY);
	}

	@Override
	protected boolean canEdit(Object element) {
		// Editing is allowed only when isCurrentProfileSelected returns false for this profiles
		// model.
		return !usageController.isCurrentProfileSelected(profilesModel);
	}

	@Override
	protected Object getValue(Object element) {
		return ((DataPath)element).isEnabled();
	}

	@Override
	protected void setValue(Object element, Object value) {
		((DataPath)element).setEnabled((Boolean) value);
		// The value must be a non-null Boolean, since unboxing null would throw. After storing it,
		// the listener's flag is toggled, and update with null properties redraws the whole row.
		refreshListener.toggleFlag();
		
		viewer.update(element, null);
	}

}
