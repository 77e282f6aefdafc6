/*
 * Tests that a range set on the slider while the mouse button is held does not make the next click
 * revert the drag. Synthetic mouse events are sent straight to the slider's listeners. The test
 * records where the drag ends, clicks at a pixel computed from that position, and expects the
 * selection start to stay put.
 */
package com.lannevan.ui.table.columns.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/** The window slider beside the table, dragged by the user while rows arrive. */
public class RangeSliderTest {

	@Test
	public void aRangeSetDuringADragDoesNotUndoTheDragOnTheNextClick() {
		Shell shell = new Shell(Display.getDefault());
		try {
			RangeSlider slider = new RangeSlider(shell, SWT.VERTICAL);
			slider.setSize(10, 200);
			slider.setRange(0, 100, 10, 20, 0, 5);

			mouse(slider, SWT.MouseDown, 30);
			// Arrives mid-drag and moves the selection start from 10 to 50 while the button is
			// still down.
			slider.setRange(0, 100, 50, 20, 0, 5);
			mouse(slider, SWT.MouseMove, 90);
			mouse(slider, SWT.MouseUp, 90);
			int dragged = slider.getSelectionStart();
			assertNotEquals(10, dragged);

			// The click pixel is computed from the dragged start, at 2 pixels per unit (200 pixels
			// over 0..100) plus 5.
			mouse(slider, SWT.MouseDown, dragged * 2 + 5);
			mouse(slider, SWT.MouseUp, dragged * 2 + 5);

			assertEquals(dragged, slider.getSelectionStart());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Button 1 at x = 5, the middle of the 10-pixel-wide slider; only `y` varies between calls.
	 */
	private static void mouse(RangeSlider slider, int type, int y) {
		Event event = new Event();
		event.button = 1;
		event.x = 5;
		event.y = y;
		slider.notifyListeners(type, event);
	}
}
