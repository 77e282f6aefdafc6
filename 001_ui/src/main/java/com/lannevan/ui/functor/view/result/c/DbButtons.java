/*
 * Manages an optional check item on a result tool bar that writes its state to the result model's
 * show-details setting, creating or disposing the item as the model's show-summary value changes.
 * A dirty listener on the model's bindings reruns updateState and resyncs the check mark, and it
 * is removed when the tool bar is disposed.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

final class DbButtons {

	final PreferenceResultModel model;

	private final ToolBar toolBar;
	ToolItem button;
	private static final String tooltipKey = "";

	DbButtons(PreferenceResultModel model, ToolBar toolBar) {
		this.model = model;
		this.toolBar = toolBar;

		bindModel();
		updateState(model.getShowSummary());
	}

	/**
	 * The item exists only while value is true, and createButton does nothing when an item is
	 * already present, so repeated true calls keep a single item. The parent is laid out after
	 * every call because adding or removing a tool item changes the bar's size.
	 */
	void updateState(boolean value) {
		if (value) {
			createButton();
		}
		if ((!value || ResultToolBar.verbose) && button != null) {
			button.dispose();
			button = null;
		}
		if (!toolBar.isDisposed()) {
			toolBar.getParent().layout();
		}
	}

	private void bindModel() {
		ValueListener<Boolean> listener = b -> {
			updateState(model.getShowSummary());
			if (button != null && !button.isDisposed()) {
				button.setSelection(model.getShowDetails());
			}
		};
		model.getBindings().addDirtyListener(listener);
		toolBar.addDisposeListener(e -> model.getBindings().removeDirtyListener(listener));
	}

	private void createButton() {
		if (button == null && !toolBar.isDisposed()) {
			button = new ToolItem(toolBar, SWT.CHECK);
			button.setImage(ImageConstants.DB);
			button.setToolTipText(tooltipKey);
			button.setSelection(model.getShowDetails());

			addSelectionHandler();
		}
	}

	private void addSelectionHandler() {
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean selection = button.getSelection();
				model.setShowDetails(selection);
			}
		});
	}
}
