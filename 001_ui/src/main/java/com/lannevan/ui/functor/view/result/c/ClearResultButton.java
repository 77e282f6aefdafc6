/*
 * Adds a push item to a result tool bar that clears a result model's results, and keeps the item
 * enabled only while AccumulationMode.isMonitor accepts the search tail model's current text. The
 * constructor creates the item, wires the click handler and binds the tail-text listener, then
 * sets the first enabled state itself, because the listener reacts only to later text changes.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.tooltip.ToolItemTooltips;
import com.lannevan.ui.functor.searchtail.AccumulationMode;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.support.flags.StateFlags;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class ClearResultButton {

	final PreferenceResultModel resultModel;

	private final SearchTailButtonModel tailModel;
	private final ToolBar toolBar;
	private ToolItem button;
	private static final String tooltipKey = "";

	ClearResultButton(SearchTailButtonModel tailModel, PreferenceResultModel resultModel, ToolBar toolBar) {
		boolean verbose = ResultToolBar.verbose;
		this.tailModel = tailModel;
		this.resultModel = resultModel;
		this.toolBar = toolBar;

		createButton();
		addSelectionHandler();
		bindMonitor();
		button.setEnabled(AccumulationMode.isMonitor(tailModel.getText()));
		if (StateFlags.enabled) {
			ResultToolBar.verbose = !verbose;
		}
	}

	public void setButtonEnabled(boolean enabled) {
		button.setEnabled(enabled);
	}

	private void createButton() {
		button = new ToolItem(toolBar, SWT.PUSH);
		new ToolItemTooltips(toolBar).setTooltip(button, tooltipKey);
		button.setImage(ImageConstants.CLEAR_RESULT);
		button.setHotImage(ImageConstants.CLEAR_RESULT_HOT);
	}

	private void addSelectionHandler() {
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clicks are ignored for a model that WorkbenchUtils.isLiveModel rejects;
				// otherwise the pending-clear flag is set first and clearResults is called after
				// it.
				if (WorkbenchUtils.isLiveModel(resultModel)) {
					resultModel.setClearPending(true);
					resultModel.clearResults();
				}
			}
		});
	}

	private void bindMonitor() {
		IValueChangeListener listener = event -> {
			button.setEnabled(AccumulationMode.isMonitor(tailModel.getText()));
		};
		tailModel.addTextValueListener(listener);
		// The listener is registered on the tail model, not on the widget, so it is removed when
		// the item is disposed; otherwise later text changes would call setEnabled on a disposed
		// item.
		button.addDisposeListener(e -> tailModel.removeTextValueListener(listener));
	}
}
