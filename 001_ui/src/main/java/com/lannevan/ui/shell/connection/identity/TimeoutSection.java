/*
 * Builds a row with a fixed label and a hint saying that the change of user waits as long as the
 * login. The row has no input control and is not a ControlProvider.
 */
package com.lannevan.ui.shell.connection.identity;

import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.hint.DefaultHintSource;
import com.lannevan.ui.hint.HintLayoutBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The row that tells how long the change of user may take: as long as the login.
 */
public class TimeoutSection {

	private final HintLayoutBuilder layoutHelper = new HintLayoutBuilder(new DefaultHintSource(new StyledTextBuilder(
			"The password prompt of sudo or su is awaited as long as the login; a command fails when it does not come")));

	public Composite create(Composite parent) {
		Composite container = layoutHelper.createContainer(parent);
		new Label(container, SWT.NONE).setText("Same as the login");
		layoutHelper.addHint(container);
		return container;
	}

	/**
	 * Returns the container held by the layout builder, the same one that create returned.
	 */
	public Composite getComposite() {
		return layoutHelper.getContainer();
	}
}
