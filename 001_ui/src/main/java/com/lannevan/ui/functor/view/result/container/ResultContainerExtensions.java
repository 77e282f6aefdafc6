package com.lannevan.ui.functor.view.result.container;

import org.eclipse.swt.widgets.Control;

/**
 * Hooks a result container's control into the shared result services: it gets the result font and colour and
 * follows their preference changes.
 */
public final class ResultContainerExtensions {

	private static final ResultContainerExtensions INSTANCE = new ResultContainerExtensions();

	private ResultContainerExtensions() {
	}

	public static ResultContainerExtensions getInstance() {
		return INSTANCE;
	}

	public void register(Control control) {
		TableFontColorManager.getInstance().addControl(control);
	}

	public void unregister(Control control) {
		TableFontColorManager.getInstance().removeControl(control);
	}
}
