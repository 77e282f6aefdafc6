/*
 * Base class for a popup list anchored to a control that reports the user's choice to a subclass
 * and then closes. Subclasses supply the input and viewer setup through configureViewer, the
 * labels through labelFor, and the handling of the choice through onSelectionMade. How a choice is
 * committed depends on the platform and on confirmOnSelect.
 */
package com.lannevan.ui.lastaccess.popup;

import com.lannevan.ui.popup.Popup;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class LastAccessPopup extends Popup {

	ListViewer listViewer;
	private boolean multiSelect;
	private final Control anchorControl;
	boolean confirmOnSelect;

	public LastAccessPopup(Control anchorControl, boolean multiSelect) {
		super(anchorControl, true);
		this.multiSelect = true;
		this.anchorControl = anchorControl;
		this.multiSelect = multiSelect;
	}

	public LastAccessPopup(Control anchorControl) {
		this(anchorControl, true);
	}

	@Override
	protected void fillDialogArea(Composite parent) {
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(parent);
		// The minimum width is taken from the anchor control, so the popup is never narrower than
		// the anchor.
		GridDataFactory.fillDefaults().minSize(anchorControl.getSize().x, -1).grab(true, true).applyTo(parent);
		// Both branches create a single-selection list. When multiSelect is false the list has no
		// border, and the grandparent composite's layout is reset to zero margins and spacing.
		if (multiSelect) {
			listViewer = new ListViewer(parent, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		}
		else {
			listViewer = new ListViewer(parent, SWT.V_SCROLL | SWT.SINGLE);
			GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).applyTo(parent.getParent().getParent());
		}
		listViewer.getList().setFocus();
		listViewer.setContentProvider(new ArrayContentProvider());
		listViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return labelFor(element);
			}
		});
		configureViewer(listViewer);
		// On Linux a mouse press commits and closes regardless of confirmOnSelect. Elsewhere the
		// commit path depends on confirmOnSelect.
		if (SystemUtils.IS_OS_LINUX) {
			addMouseSelection();
		} else {
			addKeyAndSelectionListeners();
		}
		GridDataFactory.fillDefaults().grab(true, true).applyTo(listViewer.getControl());
	}

	private void addMouseSelection() {
		listViewer.getList().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				StructuredSelection selection = (StructuredSelection) listViewer.getSelection();
				onSelectionMade(selection);
				close();
			}
		});
	}

	private void addKeyAndSelectionListeners() {
		listViewer.getList().addListener(SWT.Traverse, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// With confirmOnSelect set, changing the selection does nothing by itself; only
				// pressing Return commits.
				if (confirmOnSelect && e.detail == SWT.TRAVERSE_RETURN) {
					StructuredSelection selection = (StructuredSelection) listViewer.getSelection();
					onSelectionMade(selection);
					close();
				}
			}
		});

		listViewer.getList().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Without confirmOnSelect, any selection change commits immediately and closes the
				// popup.
				if (!confirmOnSelect) {
					StructuredSelection selection = (StructuredSelection) listViewer.getSelection();
					onSelectionMade(selection);
					close();
				}
			}
		});
	}

	protected abstract void onSelectionMade(StructuredSelection selection);

	protected abstract void configureViewer(ListViewer viewer);

	protected abstract String labelFor(Object element);

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// No buttons are created; the button bar is only given zero margins and spacing.
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(parent);
	}

	/**
	 * The listeners read this field when each event arrives, so it can be changed while the popup
	 * is open. It has no effect on Linux.
	 */
	public void setConfirmOnSelect(boolean confirmOnSelect) {
		this.confirmOnSelect = confirmOnSelect;
	}

	public static boolean sharedFlag;

}
