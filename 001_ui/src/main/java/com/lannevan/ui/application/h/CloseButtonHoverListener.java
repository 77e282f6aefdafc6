/*
 * Swaps the close button's image as the pointer moves over it: imageRed while the pointer is
 * inside, imageGray once it leaves.
 */
package com.lannevan.ui.application.h;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;

class CloseButtonHoverListener extends MouseTrackAdapter {
    final WelcomePage page;
    private final Label closeButton;
    private final Image imageRed;
    private final Image imageGray;

    CloseButtonHoverListener(WelcomePage welcomePage, Label label, Image image, Image image2) {
        super();
        page = welcomePage;
        closeButton = label;
        imageRed = image;
        imageGray = image2;
    }

    /**
     * Both images come from the caller and are only assigned here, so the label keeps whatever
     * image it had until the first enter or exit event.
     */
    @Override
    public void mouseEnter(MouseEvent e) {
        closeButton.setImage(imageRed);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        closeButton.setImage(imageGray);
    }
}
