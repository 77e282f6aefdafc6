/*
 * In-place editor for the profile name column. It rejects a name already used by another row and
 * saves accepted names through the configuration controller.
 */
package com.lannevan.ui.profiles.table;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.table.AbstractTableEditor;
import com.lannevan.ui.c.b.ConfigurationController;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

public class ProfileNameEditor extends AbstractTableEditor {
	
	private final ConfigurationController configurationController = ApplicationRegistry.getBean(ConfigurationController.class);
	
	public ProfileNameEditor(TableViewer viewer, int editColumnWidth) {
		super(viewer.getTable(), editColumnWidth);
	}

	@Override
	protected boolean isValid(String newText) {
		TableItem currentItem = editor.getItem();
		for (TableItem item : table.getItems()) {
			// The row being edited is skipped, so keeping the same name passes. The comparison is
			// case-sensitive, and every row's data must be a DataProfile.
			if ((item != currentItem) && (((DataProfile) item.getData()).getName().equals(newText))) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	protected void saveValue(String newText, Object model) {
		DataProfile profile = (DataProfile) model;
		profile.setName(newText);
		
		configurationController.saveProfile(profile);
	}

}
