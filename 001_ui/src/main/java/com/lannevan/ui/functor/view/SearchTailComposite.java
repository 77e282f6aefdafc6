/*
 * A bordered header strip laid out in a grid, holding a text label area, a fixed-height spacer and
 * a ResultToolBar. initLayout sets this composite's own grid data, using the header height hint.
 * The toolbar is built from the search/tail button model and the result model. getToolBar and
 * addListener delegate to the toolbar, so both rely on initLayout having run, which the
 * constructor ensures.
 */
package com.lannevan.ui.functor.view;

import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.view.layout.LayoutHints;
import com.lannevan.ui.functor.view.result.c.ResultToolBar;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

public final class SearchTailComposite extends Composite {

	private final SearchTailButtonModel tailButtonModel;
	private final PreferenceResultModel model;

	private Label label;
	private ResultToolBar resultsToolbar;

	public SearchTailComposite(final Composite parent, final SearchTailButtonModel buttonGroupModel, final PreferenceResultModel model) {
		super(parent, SWT.BORDER);
		this.tailButtonModel = buttonGroupModel;
		this.model = model;
		initLayout();
	}

	public ToolBar getToolBar() {
		return resultsToolbar.getToolBar();
	}

	/**
	 * The view is handed to the toolbar's applyFilter; this composite stores no listener of its
	 * own.
	 */
	public void addListener(final ViewListenable view) {
		resultsToolbar.applyFilter(view);
	}

	public Label getLabel() {
		return label;
	}

	private void initLayout() {
		GridDataFactory.fillDefaults().indent(0, 2).hint(LayoutHints.getHeaderHint()).grab(true, false).applyTo(this);
		GridLayoutFactory.fillDefaults().margins(0, 2).numColumns(6).applyTo(this);
		// Creation order sets the grid cells: the label area comes first, then the spacer, then
		// the toolbar.
		createLabelArea();
		createSpacer();
		resultsToolbar = new ResultToolBar(this, tailButtonModel, model);
	}

	private void createLabelArea() {
		final Composite labelComposite = new Composite(this, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(5, 0, 5, 0).applyTo(labelComposite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(labelComposite);

		label = new Label(labelComposite, 262144);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(label);
	}

	private void createSpacer() {
		final Composite containerTabFolder = new Composite(this, SWT.NONE);
		// The spacer shares spare width with the label area and has a 25-pixel height hint.
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 25).applyTo(containerTabFolder);
		GridLayoutFactory.fillDefaults().applyTo(containerTabFolder);
	}
}
