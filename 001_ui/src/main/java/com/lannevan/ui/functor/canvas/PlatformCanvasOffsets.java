/*
 * Computes vertical pixel positions near the bottom of a canvas, adjusted for the platform
 * reported by SWT.getPlatform(). All three methods read the shared static
 * HorizontalStatisticCanvas.tooltipCount. The win32, gtk and cocoa branches apply only while that
 * count is zero; otherwise each method falls through to its default formula. getAdjustedBottom
 * builds its result on getPlatformBottom.
 */
package com.lannevan.ui.functor.canvas;

import com.lannevan.ui.events.Platform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;

public class PlatformCanvasOffsets {
	
	/**
	 * Example with a canvas 200 pixels high, fontPointHeight 12.5 and two profiles: win32 gives
	 * 200, gtk gives 199, cocoa gives 200 - ceil(25) - 1 = 174, and any other case gives 199.
	 */
	public static int getPlatformBottom(final Canvas canvas, final float fontPointHeight, final int selectedProfiles) {
		final int tooltipCount = HorizontalStatisticCanvas.tooltipCount;
		final String currentPlatform = SWT.getPlatform();
		if (currentPlatform.equals(Platform.win32.toString()))
			if (tooltipCount == 0)
				return canvas.getSize().y;

		if (currentPlatform.equals(Platform.gtk.toString()))
			if (tooltipCount == 0)
				return canvas.getSize().y - 1;

		if (currentPlatform.equals(Platform.cocoa.toString()))
			if (tooltipCount == 0)
				return canvas.getSize().y - (int) Math.ceil(fontPointHeight * selectedProfiles) - 1;

		return canvas.getSize().y - 1;
	}
	
	public static int getAdjustedBottom(final Canvas canvas, final float fontPointHeight, final int selectedProfiles, final int internalOffset) {
		final int tooltipCount = HorizontalStatisticCanvas.tooltipCount;
		final String currentPlatform = SWT.getPlatform();
		if (currentPlatform.equals(Platform.win32.toString()))
			if (tooltipCount == 0) {
				// On win32 a negative offset is pulled back by 2; for example, a bottom of 200 and
				// an offset of -28 give 174.
				if (internalOffset < 0)
					return getPlatformBottom(canvas, fontPointHeight, selectedProfiles) + internalOffset + 2;
				return getPlatformBottom(canvas, fontPointHeight, selectedProfiles) + internalOffset;
			}

		if (currentPlatform.equals(Platform.gtk.toString()))
			if (tooltipCount == 0)
				return getPlatformBottom(canvas, fontPointHeight, selectedProfiles) + internalOffset;

		// Cocoa subtracts the offset instead of adding it, and takes off one more pixel.
		if (currentPlatform.equals(Platform.cocoa.toString()))
			if (tooltipCount == 0)
				return getPlatformBottom(canvas, fontPointHeight, selectedProfiles) - internalOffset - 1;

		return getPlatformBottom(canvas, fontPointHeight, selectedProfiles) + internalOffset;
	}
	
	/**
	 * Returns 0 when no profiles are selected. Otherwise the offset scales with fontPointHeight
	 * times the profile count: with 12.5 and 2 the product is 25, which gives -28 on win32, -26 on
	 * gtk and in the default case, and a positive 25 on cocoa, where the product is rounded up
	 * instead of truncated.
	 */
	public static int getCanvasOffset(final float fontPointHeight, final int selectedProfiles) {
		final int tooltipCount = HorizontalStatisticCanvas.tooltipCount;
		final String currentPlatform = SWT.getPlatform();
		int internalOffset = 0;

		if (selectedProfiles <= 0)
			return internalOffset;

		if (currentPlatform.equals(Platform.win32.toString()))
			if (tooltipCount == 0) {
				internalOffset = (int) (fontPointHeight * selectedProfiles);
				return -3 - internalOffset;
			}

		if (currentPlatform.equals(Platform.gtk.toString()))
			if (tooltipCount == 0) {
				internalOffset = (int) (fontPointHeight * selectedProfiles);
				return -1 - internalOffset;
			}

		if (currentPlatform.equals(Platform.cocoa.toString()))
			if (tooltipCount == 0) {
				internalOffset = (int) (Math.ceil(fontPointHeight * selectedProfiles));
				return internalOffset;
			}

		internalOffset = (int) (fontPointHeight * selectedProfiles);
		return -1 - internalOffset;
	}
	
}
