/*
 * Reports a log-level item as checked exactly when it is enabled; any other element is unchecked,
 * and no element is ever grayed.
 */
package com.lannevan.ui.functor.view.result.a;

import com.lannevan.ui.functor.model.LogLevelItem;

import org.eclipse.jface.viewers.ICheckStateProvider;

public class ModelCheckStateProvider implements ICheckStateProvider {

	@Override
	public boolean isGrayed(Object element) {
		
		return false;
	}

	@Override
	public boolean isChecked(Object element) {
		
		if (element instanceof LogLevelItem) {
			LogLevelItem item = (LogLevelItem) element;
			return item.getEnabled();
		}
		
		return false;
	}
}
