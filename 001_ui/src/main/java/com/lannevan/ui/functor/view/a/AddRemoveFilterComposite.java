/*
 * Builds a small SWT toolbar with add and remove push buttons for one filter model and keeps them
 * in step with that model. The constructor registers two boolean listeners on the model's listener
 * support. Each listener creates or disposes the matching tool item when the model reports a
 * change. Pressing add asks the grouping controller to add a new text filter, and pressing remove
 * asks it to remove this model. Disposing the toolbar unregisters both listeners.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.functor.filter.AbstractFilterModel;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.TextFilterModel;
import com.lannevan.ui.functor.view.layout.ScreenMetrics;
import com.lannevan.ui.images.ImageConstants;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class AddRemoveFilterComposite {

	private final Composite toolBar;
	private ToolItem addItem;
	private ToolItem removeItem;
	final AbstractFilterModel model;
	final GroupingFilterModel controller;

	private final ValueListener<Boolean> removableListener;
	private final ValueListener<Boolean> addableListener;

	private static final String[] toolTips;

	static {
		// Tooltip literals are stored XOR-encoded with a repeating five-value key.
		String[] encoded = { "", "" };
		// Slot i receives decoded entry i; slot 0 is used as the remove tooltip and slot 1 as the
		// add tooltip.
		String[] spool = new String[2];
		for (int spoolIndex = 0; spoolIndex < encoded.length; spoolIndex++) {
			char[] chars = encoded[spoolIndex].toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++) {
				int key;
				// The key depends on character position modulo 5, so position 7 gives 7 % 5 = 2
				// and key 88; applying the same XOR again restores the character.
				switch (charIndex % 5) {
				case 0:
					key = 59;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 24;
					break;
				default:
					key = 30;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ key);
			}
			spool[spoolIndex] = new String(chars).intern();
		}
		toolTips = spool;
	}

	public AddRemoveFilterComposite(GroupingFilterModel controller,
			Composite parent, final AbstractFilterModel model) {
		this.controller = controller;
		// The field is typed as Composite but holds a ToolBar, which is why the show methods can
		// cast it back.
		toolBar = new ToolBar(parent, SWT.NONE);
		this.model = model;
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER)
				.hint(ScreenMetrics.getToolBarHint()).applyTo(toolBar);
		GridLayoutFactory.fillDefaults().numColumns(2)
				.spacing(ScreenMetrics.getToolBarSpacing()).applyTo(toolBar);
		removableListener = b -> {
			if (b) {
				showRemoveItem();
			} else {
				hideRemoveItem();
			}
		};
		addableListener = b -> {
			if (b) {
				showAddItem();
			} else {
				hideAddItem();
			}
		};
		model.getBaseListenerSupport().addRemovableListener(removableListener);
		model.getBaseListenerSupport().addCanAddFilterListener(addableListener);
		// Unregistering on dispose stops the model from holding this toolbar's listeners after the
		// widget is gone.
		toolBar.addDisposeListener(e -> removeListeners());
		// The listeners were registered just above, so the current state is read here to create
		// any items already allowed.
		if (model.canAddFilter()) {
			showAddItem();
		}
		if (model.isRemovable()) {
			showRemoveItem();
		}
	}

	protected void removeListeners() {
		model.getBaseListenerSupport().removeRemovableListener(removableListener);
		model.getBaseListenerSupport().removeCanAddFilterListener(addableListener);
	}

	/**
	 * The null check makes repeated true notifications harmless, because a second call creates no
	 * duplicate item.
	 */
	private void showAddItem() {
		if (addItem != null) {
			return;
		}
		addItem = new ToolItem((ToolBar) toolBar, SWT.PUSH);
		addItem.setImage(ImageConstants.ADD);
		addItem.setToolTipText(toolTips[1]);
		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				controller.addFilter(new TextFilterModel());
			}
		};
		addItem.addSelectionListener(listener);
	}

	/**
	 * Nulling the field lets a later showAddItem build a fresh item.
	 */
	private void hideAddItem() {
		if (addItem != null) {
			addItem.dispose();
			addItem = null;
		}
	}

	private void showRemoveItem() {
		if (removeItem != null) {
			return;
		}
		// A new ToolItem is appended at the end of the toolbar, so if add is hidden and shown
		// again it ends up after remove.
		removeItem = new ToolItem((ToolBar) toolBar, SWT.PUSH);
		removeItem.setImage(ImageConstants.REMOVE);
		removeItem.setToolTipText(toolTips[0]);
		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				controller.removeFilter(model);
			}
		};
		removeItem.addSelectionListener(listener);
	}

	private void hideRemoveItem() {
		if (removeItem != null) {
			removeItem.dispose();
			removeItem = null;
		}
	}

	/**
	 * Disposing the returned widget also triggers removeListeners through the dispose listener.
	 */
	public Composite getToolBar() {
		return toolBar;
	}

}
