/*
 * Adds a logo to the standard Eclipse splash screen, painted at a fixed margin from the top and
 * right edges of the splash content, and disposes the logo together with the handler.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.images.ImageConstants;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.splash.EclipseSplashHandler;

/**
 * Splash handler that draws a logo in the top right corner of the splash screen.
 *
 */
public class InteractiveSplashHandler extends EclipseSplashHandler {

	private static final int margin = 10;
	private Image logo;

	@Override
	public void init(final Shell splash) {

		super.init(splash);

		logo = ImageConstants.SPLASH_LOGO;

		if(logo != null) {
			// Computed once at init, so later size changes do not move the logo; for a 500 pixel
			// wide splash and a 120 pixel logo, x is 500 - 120 - 10 = 370.
			int xposition = splash.getSize().x - logo.getImageData().width - margin;
			getContent().addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					e.gc.drawImage(logo, xposition, margin);
				}
			});
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Guarded because the constant may be null, in which case no listener was added either.
		if(logo != null) {
			logo.dispose();
		}
	}

}
