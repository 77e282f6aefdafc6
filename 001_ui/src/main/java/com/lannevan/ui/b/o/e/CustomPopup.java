package com.lannevan.ui.b.o.e;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * Bubble shown on request at a point of its control, with a text, an image and an optional border; it hides itself
 * after the hide delay.
 */
public class CustomPopup extends SwtCustomToolTip {

	private Color borderColor;

	public CustomPopup(Control control, int style, boolean manualActivation) {
		super(control, style, manualActivation);
	}

	@Override
	protected Composite createContents(Event event, Composite composite) {
		if (borderColor != null) {
			Composite shell = composite.getParent();
			shell.setBackground(borderColor);
			FillLayout layout = (FillLayout) shell.getLayout();
			layout.marginWidth = 1;
			layout.marginHeight = 1;
		}
		return super.createContents(event, composite);
	}

	/**
	 * Shows the popup at the given point.
	 * 
	 * @param point
	 *            the location relative to the control
	 */
	public void openAt(Point point) {
		show(point);
	}

	/** Called after the popup is hidden for good; the popup keeps nothing between openings, so there is nothing to forget. */
	public void reset() {
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	public void dispose() {
		hide();
		deactivate();
	}
}
