/*
 * Builds a white two-column grid that lists each given date format beside the example text
 * ConversionHelper.formatExample makes for it. The format labels are clickable, and clicks reach
 * onLabelClicked, which subclasses override to react.
 */
package com.lannevan.ui.c.g.b;

import com.lannevan.core.kernel.conversion.format.ConversionHelper;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.UIUtils;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ConversionInfoComposite extends Composite {
	public ConversionInfoComposite(Composite composite, List<String> dateFormats) {
		super(composite, SWT.NONE);
		// Rows are added during construction, one per list element in list order; dateFormats must
		// not be null, since the loop iterates it.
		addRows(dateFormats);
	}
	
	private void addRows(List<String> dateFormats) {
		configureLayout();
		for(String dateFormat : dateFormats) {
			addRow(dateFormat, ConversionHelper.formatExample(dateFormat));
		}
	}
	
	private void configureLayout() {
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(15, 2).applyTo(this);
		this.setBackground(ColorPalette.getColor(SWT.COLOR_WHITE));
		// The parent is also set to white, so the area around the grid matches it.
		this.getParent().setBackground(ColorPalette.getColor(SWT.COLOR_WHITE));
	}
	
	private void addRow(String input, String output) {
		final Label label = new Label(this, SWT.NONE);
		label.setText(input);
		label.setBackground(this.getBackground());
		UIUtils.makeClickable(label);
		// On mouseUp the label's current text, which is the date format, is passed to the hook.
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				onLabelClicked(label.getText());
			}
		});
		
		Label outputLabel = new Label(this, SWT.WRAP);
		outputLabel.setText(output);
		// A width hint of 345 with -1 (SWT.DEFAULT) as height lets the SWT.WRAP label wrap long
		// examples at that width and grow taller.
		GridDataFactory.swtDefaults().hint(345, -1).applyTo(outputLabel);
	}
	
	/**
	 * Empty by default; subclasses override it to use the clicked format.
	 */
	protected void onLabelClicked(String dateFormat) {}
}
