/*
 * Builds a spinner for the nice value of the commands run on the host, inside a hinted container,
 * and fills it from a shell data source. create must run before applySource has any effect;
 * applySource skips a null source and a missing or disposed spinner.
 */
package com.lannevan.ui.shell.connection.priority;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.hint.DefaultHintSource;
import com.lannevan.ui.hint.HintLayoutBuilder;
import com.lannevan.ui.shell.connection.ControlProvider;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Spinner;

/**
 * The niceness (0 to 19) that the commands run on the host get, so that reading logs slows the host down less.
 */
public class ExecutionPriority implements ControlProvider {

	/**
	 * Largest value the spinner accepts, which is the lowest priority.
	 */
	static final int MAXIMAL_NICENESS = 19;

	private final HintLayoutBuilder layoutHelper = new HintLayoutBuilder(new DefaultHintSource(new StyledTextBuilder(
			"The commands run with nice; 0 keeps their priority, 19 is the lowest")));
	private Spinner spinner;

	public Spinner create(Composite parent) {
		Composite container = layoutHelper.createContainer(parent);
		spinner = new Spinner(container, SWT.BORDER);
		// Sets selection 0, minimum 0, maximum 19, no decimal digits, step 1 and page step 5.
		spinner.setValues(0, 0, MAXIMAL_NICENESS, 0, 1, 5);
		layoutHelper.addHint(container);
		return spinner;
	}

	public void setHorizontalSpan(int span) {
		layoutHelper.setSpan(span, 1);
	}

	public Control getSelectionControl() {
		return spinner;
	}

	public void applySource(ShellDataSource source) {
		if (source != null && spinner != null && !spinner.isDisposed()) {
			// A value outside 0 to 19 is moved into that range by the spinner.
			spinner.setSelection(source.getNiceAdjustment());
		}
	}

	@Override
	public List<Control> getControls() {
		return Arrays.asList(layoutHelper.getContainer(), spinner);
	}
}
