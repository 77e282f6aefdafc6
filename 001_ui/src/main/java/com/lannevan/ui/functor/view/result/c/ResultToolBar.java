/*
 * Builds one flat horizontal SWT toolbar and fills it with a fixed series of item objects, each
 * given the toolbar and, where needed, the shared result model or its settings. Only the
 * next-match and previous-match buttons are kept in fields, so that applyFilter can later hand
 * them a view listener. Everything is built in the constructor, so applyFilter and getToolBar work
 * as soon as construction returns.
 */
package com.lannevan.ui.functor.view.result.c;

import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.view.ViewListenable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ResultToolBar {

	private final Composite parent;
	private ToolBar toolBar;
	private PreviousFilterMatchButton previousMatchButton;

	private NextFilterMatchButton nextMatchButton;
	private final SearchTailButtonModel searchTailModel;
	private final PreferenceResultModel controller;
	public static boolean verbose = false;

	public ResultToolBar(Composite parent, SearchTailButtonModel groupMode,
			PreferenceResultModel resultListController) {
		this.parent = parent;
		searchTailModel = groupMode;
		controller = resultListController;

		createButtons();
	}

	private void createButtons() {
		// RIGHT places each item's text to the right of its image, and FLAT drops the raised
		// button borders.
		this.toolBar = new ToolBar(parent, SWT.RIGHT | SWT.HORIZONTAL | SWT.FLAT);

		// SWT appends items in creation order, so the order of these constructor calls is the
		// left-to-right order on screen.
		new SaveResultButton(toolBar);
		new ClearResultButton(searchTailModel, controller, toolBar);
		new ScrollPauseToggleButton(controller, toolBar);

		// separator
		new ToolItem(toolBar, SWT.SEPARATOR);

		new TimeFilterButton(toolBar, controller.getSettings());
		new LogLevelButton(controller.getSettings(), toolBar);
		new FilterHistoryComposite(toolBar, controller);
		new HideFilteredOutToggleButton(controller, toolBar);

		nextMatchButton = new NextFilterMatchButton(controller, toolBar);
		previousMatchButton = new PreviousFilterMatchButton(controller, toolBar);

		// separator
		new ToolItem(toolBar, SWT.SEPARATOR);

		// highlighting and db buttons
		new LogLevelHighlightToggleButton(controller, toolBar);
		new DbButtons(controller, toolBar);
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * Both navigation buttons get the same listener, so they always act on the same view.
	 */
	public void applyFilter(ViewListenable viewListenable) {
		nextMatchButton.setListener(viewListenable);
		previousMatchButton.setListener(viewListenable);
	}

}
