/*
 * Adds a check item to a result tool bar that writes its check state to the result model's
 * highlight-log-levels setting on each click, starting from the model's current value. No listener
 * on the model is registered, so changes made to that setting elsewhere do not update the check
 * mark.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.tooltip.ToolItemTooltips;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class LogLevelHighlightToggleButton {

	final PreferenceResultModel model;

	private final ToolBar toolBar;
	ToolItem button;
	private static final String tooltipKey = "";

	LogLevelHighlightToggleButton(PreferenceResultModel model, ToolBar toolBar) {
		this.model = model;
		this.toolBar = toolBar;

		createButton();
		addListeners();
	}

	private void createButton() {
		button = new ToolItem(toolBar, SWT.CHECK);
		new ToolItemTooltips(toolBar).setTooltip(button, tooltipKey);
		button.setImage(ImageConstants.LOG_LEVEL_HIGHLIGHT);
	}

	private void addListeners() {
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				model.setHighlightLogLevels(button.getSelection());
			}
		});
		// In SWT, setting the selection from code does not fire widgetSelected, so this first sync
		// does not write back to the model.
		button.setSelection(model.getHighlightLogLevels());
	}
}
