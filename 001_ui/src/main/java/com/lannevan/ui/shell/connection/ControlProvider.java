/*
 * Supplies a list of SWT controls to callers that need them.
 */
package com.lannevan.ui.shell.connection;

import java.util.List;

import org.eclipse.swt.widgets.Control;

public interface ControlProvider {

    List<Control> getControls();
}
