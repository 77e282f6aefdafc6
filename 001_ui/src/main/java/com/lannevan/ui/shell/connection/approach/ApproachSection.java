/*
 * Builds a read-only combo that lists every whole number from the minimum to the maximum, placed
 * with a hint inside a container made by the hint layout builder. create must run before the combo
 * is used, since getCombo returns null until then. The span setter only forwards to the layout
 * builder.
 */
package com.lannevan.ui.shell.connection.approach;

import com.lannevan.ui.hint.DefaultHintSource;
import com.lannevan.ui.hint.HintLayoutBuilder;
import com.lannevan.ui.shell.connection.ControlProvider;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A read-only combo of the numbers from a minimum to a maximum (the connections the host may have at once), with
 * a hint next to it.
 */
public class ApproachSection implements ControlProvider {

	private final int minimum;
	private final int maximum;
	private final HintLayoutBuilder layoutHelper;
	private Combo combo;

	public ApproachSection(int minimum, int maximum, DefaultHintSource hint) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.layoutHelper = new HintLayoutBuilder(hint);
	}

	public Combo create(Composite parent) {
		Composite container = layoutHelper.createContainer(parent);
		combo = new Combo(container, SWT.READ_ONLY);
		// rangeClosed includes both ends, so minimum 1 and maximum 4 give the items "1", "2", "3"
		// and "4", and a maximum below the minimum gives no items.
		combo.setItems(IntStream.rangeClosed(minimum, maximum).mapToObj(String::valueOf).toArray(String[]::new));
		// Shows every item without scrolling; for 1 to 4 this is 4 - 1 + 1 = 4 visible rows.
		combo.setVisibleItemCount(maximum - minimum + 1);
		layoutHelper.addHint(container);
		return combo;
	}

	public void setHorizontalSpan(int span) {
		layoutHelper.setSpan(span, 1);
	}

	public Combo getCombo() {
		return combo;
	}

	@Override
	public List<Control> getControls() {
		return Arrays.asList(combo, layoutHelper.getContainer());
	}
}
