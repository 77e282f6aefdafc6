/*
 * Abstract bar that lays out a side area and a toolbar in a two-column grid and switches between
 * two states. In the shown state the toolbar has collapse and expand items. In the hidden state it
 * has a single restore item. Items are disposed and recreated on each switch, so the has methods
 * report the current state. Subclasses supply onCollapse, onExpand and onRestore, which run before
 * the items are swapped. They also supply resizeTo, which gets the display y where the mouse is
 * released over the hint label; that label exists only on Windows.
 */
package com.lannevan.ui.functor.view.result.container;

import com.lannevan.ui.images.ImageConstants;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class MinMaxToolBar {

	Cursor hoverCursor;
  private final ToolBar toolBar;
	private ToolItem collapseItem;
	private ToolItem expandItem;
	private ToolItem restoreItem;
	private Composite sideBar;
	/**
	 * Null except on Windows, which is why hideControls and showControls check it before use.
	 */
	Label hintLabel;
	/**
	 * Indexed by use: 0 for restore, 1 for expand, 2 for collapse, 3 for the hint label.
	 */
	private static final String[] tooltips = {
			"",
			"", "",
			"".intern() };

  public MinMaxToolBar(Composite parent, int style) {
    // enclosing
    Composite wrapper = new Composite(parent, SWT.NONE);
    // The side area grabs the spare horizontal space, so the toolbar sits at its natural width on
    // the right.
    GridLayoutFactory.fillDefaults().spacing(0, 0).numColumns(2).applyTo(wrapper);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(wrapper);

		// sidebar
		layoutSideBar(wrapper);

		// toolbar
		this.toolBar = new ToolBar(wrapper, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(toolBar);

		// The bar starts in the shown state.
		showControls();

	}

	private void layoutSideBar(Composite view) {
		// A ToolBar is held as a Composite so that a Label can be placed inside it. The hint below
		// asks for 30 pixels of width and the default height.
		this.sideBar = new ToolBar(view, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).extendedMargins(0, 0, 8, 0)
				.applyTo(sideBar);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).hint(30, -1)
				.applyTo(sideBar);

		// on Windows, add a resize handle label
		if (SystemUtils.IS_OS_WINDOWS) {
			hoverCursor = view.getDisplay().getSystemCursor(SWT.CURSOR_SIZENS);
			createHintLabel();
		}
	}

	private void createHintLabel() {
		hintLabel = new Label(sideBar, SWT.NONE);
		hintLabel.setToolTipText(tooltips[3]);
		hintLabel.setImage(ImageConstants.aI);
		hintLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The event's y is relative to the label, so it is converted to display
				// coordinates. For example, a label at display y 400 with a release at e.y 5 gives
				// 405.
				resizeTo(hintLabel.toDisplay(0, e.y).y);
			}
		});
		hintLabel.addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseExit(MouseEvent e) {
				hintLabel.setCursor(null);
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				hintLabel.setCursor(hoverCursor);
			}
		});

	}

	private void hideControls() {

		disposeExpandItem();
		disposeCollapseItem();

		createRestoreItem();

		if (hintLabel != null) {
			hintLabel.setVisible(false);
		}
		// Items were added and removed, so the wrapper is laid out again, including all its
		// children, to recompute sizes.
		toolBar.getParent().layout(true, true);
	}

	private void showControls() {
		// The dispose helpers do nothing when their item is null, so this is safe on the first
		// call from the constructor.
		disposeRestoreItem();
		createCollapseItem();
		createExpandItem();

		if (hintLabel != null) {
			hintLabel.setVisible(true);
		}

		toolBar.getParent().layout(true, true);
	}

	private void disposeRestoreItem() {
		if (restoreItem != null) {
			restoreItem.dispose();
			restoreItem = null;
		}
	}

	private void disposeCollapseItem() {
		if (collapseItem != null) {
			collapseItem.dispose();
			collapseItem = null;
		}

	}

	private void disposeExpandItem() {
		if (expandItem != null) {
			expandItem.dispose();
			expandItem = null;
		}
	}

	private void createExpandItem() {

		expandItem = new ToolItem(toolBar, SWT.NONE);
		expandItem.setToolTipText(tooltips[1]);
		expandItem.setImage(ImageConstants.aG);
		expandItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				expandPanel();
			}
		});

	}

	private void createRestoreItem() {
		restoreItem = new ToolItem(toolBar, SWT.NONE);
		restoreItem.setToolTipText(tooltips[0]);
		restoreItem.setImage(ImageConstants.aH);
		restoreItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				restorePanel();
			}
		});
	}

	private void createCollapseItem() {
		collapseItem = new ToolItem(toolBar, SWT.NONE);
		collapseItem.setToolTipText(tooltips[2]);
		collapseItem.setImage(ImageConstants.aF);
		collapseItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				collapsePanel();
			}
		});
	}

	/**
	 * Package-private and final. The subclass callback runs first, and only then are the items
	 * swapped.
	 */
	final void expandPanel() {
		onExpand();
		hideControls();
	}

	public void restorePanel() {
		onRestore();
		showControls();
	}

	public void collapsePanel() {
		onCollapse();
		hideControls();
	}

	public abstract void onCollapse();

	public abstract void onExpand();

	public abstract void onRestore();

	public abstract void resizeTo(int y);

	/**
	 * True only while the bar is in the shown state.
	 */
	public boolean hasCollapseItem() {
		return collapseItem != null ? true : false;
	}

	public boolean hasExpandItem() {
		return expandItem != null ? true : false;
	}

	public boolean hasRestoreItem() {
		return restoreItem != null ? true : false;
	}

}
