/*
 * Binds an SWT toggle button to the tab's SearchTailButtonModel in both directions. Clicks write
 * the button's selection into the model. One listener, registered on the model's label, icon,
 * selected and visible values, copies all four back into the button through update.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Toggle button that starts and stops the search or monitor of a tab; it shows the label, icon, selection and
 * visibility of the tab's search/tail button model.
 */
class SearchMonitorButton {

	private final Button button;
	private final SearchTailButtonModel model;

	SearchMonitorButton(Composite parent, TabItemSearchModel searchModel) {
		this.model = searchModel.getSearchTailButton();
		this.button = new Button(parent, SWT.TOGGLE);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				model.setSelected(button.getSelection());
			}
		});
		// A single shared listener, so that any one model change refreshes every button property
		// at once.
		IValueChangeListener listener = event -> update();
		model.addLabelListener(listener);
		model.addIconListener(listener);
		model.addSelectedListener(listener);
		model.addVisibleListener(listener);
		// Removing the four listeners on dispose stops the model from holding and calling this
		// widget once it is gone.
		button.addDisposeListener(e -> {
			model.removeLabelListener(listener);
			model.removeIconListener(listener);
			model.removeSelectedListener(listener);
			model.removeVisibleListener(listener);
		});
		// Initial sync: the listeners fire only on later changes.
		update();
	}

	void setWidthHint(int width) {
		button.setLayoutData(new RowData(width, SWT.DEFAULT));
		// layout(true) makes the parent recompute its layout with the new width hint right away.
		button.getParent().layout(true);
	}

	private void update() {
		// A model change can still arrive after disposal, and SWT throws on a disposed widget, so
		// update returns early.
		if (button.isDisposed()) {
			return;
		}
		button.setText(model.getLabel());
		button.setImage(model.getIcon());
		button.setSelection(model.isSelected());
		button.setVisible(model.isVisible());
	}
}
