/*
 * Carries the toolbar an event came from; each getShell call reads the shell from that toolbar.
 */
package com.lannevan.ui.functor.view;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

public class ViewerEvent {

	private final ToolBar toolBar;

	public ViewerEvent(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	public Shell getShell() {
		return toolBar.getShell();
	}
}
