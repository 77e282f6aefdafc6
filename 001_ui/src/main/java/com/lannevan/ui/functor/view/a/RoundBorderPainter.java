/*
 * Paints an antialiased, rounded dark-green outline around a given composite each time the control
 * it listens on is repainted.
 */
package com.lannevan.ui.functor.view.a;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A paint listener that draws a round border around a composite.
 */
public class RoundBorderPainter implements PaintListener {
	private final Composite parent;

	public RoundBorderPainter(Composite parent) {
		this.parent = parent;
	}

	@Override
	public void paintControl(PaintEvent e) {
		GC gc = e.gc;
		gc.setAntialias(SWT.ON);
		gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
		gc.setLineWidth(2);
		final Rectangle rectangle = parent.getBounds();
		gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		gc.setLineWidth(1);
		// The rectangle starts one pixel above and left of the composite's bounds and is two
		// pixels larger, so it surrounds the composite. For example, bounds (10, 20, 100, 30) give
		// a rectangle at (9, 19), 102 by 32, with 5-pixel corner arcs.
		gc.drawRoundRectangle(rectangle.x - 1, rectangle.y - 1, rectangle.width + 2, rectangle.height + 2, 5, 5);
	}
}
