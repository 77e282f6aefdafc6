/*
 * Builds a check box for simulating the initial login of the switched user, inside a container
 * laid out by a hint layout builder with a fixed hint beside it. create must be called before the
 * button is read, since getButton returns null until then.
 */
package com.lannevan.ui.shell.connection.identity;

import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.hint.DefaultHintSource;
import com.lannevan.ui.hint.HintLayoutBuilder;
import com.lannevan.ui.shell.connection.ControlProvider;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The check box that makes the change of user start a login shell of that user (sudo -i, su -l).
 */
public class SimulateLoginSection implements ControlProvider {

	private final HintLayoutBuilder layoutHelper = new HintLayoutBuilder(new DefaultHintSource(
			new StyledTextBuilder("Runs the commands in a login shell of the user, with the user's environment")));
	private Button button;

	public Button create(Composite parent) {
		Composite container = layoutHelper.createContainer(parent);
		button = new Button(container, SWT.CHECK);
		button.setText("Simulate the initial login");
		layoutHelper.addHint(container);
		return button;
	}

	public Button getButton() {
		return button;
	}

	@Override
	public List<Control> getControls() {
		// Gives the container first and the button second, the order callers receive them in; the
		// button entry is null when create has not run.
		return Arrays.asList(layoutHelper.getContainer(), button);
	}
}
