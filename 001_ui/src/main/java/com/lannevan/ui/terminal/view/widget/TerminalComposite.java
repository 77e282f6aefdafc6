/*
 * Composite that hosts the terminal control of a TabItemSSHConsoleModel. The constructor attaches
 * the model's control to itself, lays it out to fill the whole area with no spacing, and installs
 * the default popup menu on it. The remaining methods forward their values to the terminal
 * control, sometimes to a setting with a different name: setReadOnly drives cursor blinking,
 * setEchoEnabled drives shortcuts and setWrapEnabled drives quick copy-paste.
 */
package com.lannevan.ui.terminal.view.widget;

import com.lannevan.ui.d.b.TabItemSSHConsoleModel;
import com.lannevan.ui.terminal.control.model.core.ConnectionState;
import com.lannevan.ui.terminal.impl.TerminalControlImpl;
import com.lannevan.ui.m.b.a.TerminalAdapter;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;

/**
 * Simple wrapper around a {@link TerminalControlImpl}.
 *
 */
public class TerminalComposite extends Composite {
	private final TerminalControlImpl terminal;

	public TerminalComposite(Composite parent, TabItemSSHConsoleModel model) {
		super(parent, 0);

		terminal = model.getTerminalControl();
		// setupLayout gives the terminal's widget grid data, so the control is attached before the
		// layout runs.
		terminal.attachTo(this);

		setupLayout();

		// The menu sets itself on the terminal's control, so no reference to it is kept here.
		new PopupMenu(terminal);
	}

	private void setupLayout() {
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(this);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(terminal.getWidget());
	}

	public void disposeIfClosed() {
		ConnectionState state = terminal.getConnectionState();
		// Only a terminal that is CLOSED and not locked is changed: it is reconnected, and the
		// adapter looked up afterwards is not used.
		if (state == ConnectionState.CLOSED && !terminal.isLocked()) {
			terminal.reconnect();
			getTerminalAdapter();
			return;
		}
	}

	private TerminalAdapter getTerminalAdapter() {
		// The adapter is looked up through the terminal's adaptable and cast to TerminalAdapter.
		return (TerminalAdapter) terminal.getAdaptable().getAdapter(TerminalAdapter.class);
	}

	public void setColors(RGB foreground, RGB background) {
		terminal.setColors(foreground, background);
	}

	@Override
	public void setFont(Font font) {
		terminal.setFont(font);
	}

	public void setScrollbackLimit(int limit) {
		terminal.setScrollbackLimit(limit);
	}

	@Override
	public boolean setFocus() {
		// Returns the result of the terminal's focus request, not the composite's own focus.
		return terminal.requestFocus();
	}

	public void setForegroundColor(RGB rgb) {
		terminal.setCursorColor(rgb);
	}

	public void setReadOnly(boolean readOnly) {
		terminal.setCursorBlinking(readOnly);
	}

	public void setEchoEnabled(boolean echoEnabled) {
		terminal.setShortcutsEnabled(echoEnabled);
	}

	public void setWrapEnabled(boolean enabled) {
		terminal.setQuickCopyPaste(enabled);
	}

	public TerminalControlImpl getTerminal() {
		return terminal;
	}
}
