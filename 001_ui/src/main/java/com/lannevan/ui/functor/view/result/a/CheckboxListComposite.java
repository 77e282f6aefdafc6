/*
 * Shows a set of log-level items as a check list whose check marks mirror each item's enabled
 * flag, and writes user toggles back to that flag. The check-state provider reads the model, the
 * listener updates it, and the listener refuses to clear the last enabled item.
 */
package com.lannevan.ui.functor.view.result.a;

import com.lannevan.ui.functor.model.LogLevelItem;

import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CheckboxListComposite extends Composite {
	
	private final Set<LogLevelItem> items;
	private CheckboxTableViewer viewer;
	
	
	public CheckboxListComposite(Composite parent, Set<LogLevelItem> items) {
		super(parent, SWT.NONE);
		this.items = items;
		initialize();
	}

	private void initialize() {
		
		GridLayoutFactory.fillDefaults().applyTo(this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);
		
		viewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER);
		
		viewer.setContentProvider(new LogLevelContentProvider(items));
		
		viewer.setCheckStateProvider(new ModelCheckStateProvider());
		
		viewer.addCheckStateListener(event -> onCheckStateChanged(event));
		
		viewer.setInput(new Object());
	}
	
	/**
	 * This runs after the viewer has toggled the box but before the model changes, so countChecked
	 * still counts the old state. With one enabled item, unchecking it re-checks the box and
	 * leaves the model unchanged.
	 */
	private void onCheckStateChanged(CheckStateChangedEvent event) {
		
		if (event.getElement() instanceof LogLevelItem) {
			LogLevelItem item = (LogLevelItem) event.getElement();
			
			// keep at least one item checked
			if (countChecked() == 1 && !event.getChecked()) {
				
				viewer.setChecked(item, true);
				
				return;
			}
			
			item.setEnabled(event.getChecked());
		}
	}

	public long countChecked() {
		
		return items.stream().filter(item -> item.getEnabled()).count();
	}
}
