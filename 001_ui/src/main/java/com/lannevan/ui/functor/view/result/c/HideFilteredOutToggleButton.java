/*
 * Adds a check item to a result tool bar that writes its state to the result model's
 * filter-out-results flag on each click and starts from the model's current value. A listener on
 * the model bindings' validity notifications copies each pushed Boolean onto the check mark, and
 * it is removed when the item is disposed.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.tooltip.ToolItemTooltips;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class HideFilteredOutToggleButton {

	final PreferenceResultModel model;

	private final ToolBar toolBar;
	ToolItem button;
	private static final String tooltipKey = "";

	HideFilteredOutToggleButton(PreferenceResultModel model, ToolBar toolBar) {
		this.model = model;
		this.toolBar = toolBar;

		createButton();
		bindModel();
	}

	private void createButton() {
		button = new ToolItem(toolBar, SWT.CHECK);
		button.setImage(ImageConstants.HIDE_FILTERED_OUT);
		new ToolItemTooltips(toolBar).setTooltip(button, tooltipKey);
		addListeners();
	}

	private void addListeners() {
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				model.setFilterOutResults(button.getSelection());
			}
		});
		button.setSelection(model.getFilterOutResults());
	}

	private void bindModel() {
		ValueListener<Boolean> listener = value -> {
			// The null and disposed checks keep a notification that arrives around teardown from
			// touching a disposed item.
			if (button != null && !button.isDisposed()) {
				button.setSelection(value);
			}
		};
		model.getBindings().addValidityListener(listener);
		button.addDisposeListener(e -> model.getBindings().removeValidityListener(listener));
	}
}
