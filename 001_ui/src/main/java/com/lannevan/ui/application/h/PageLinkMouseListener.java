/*
 * Switches the welcome page to a fixed page on a mouse press. Each link gets its own instance
 * holding the index it hands to selectPage.
 */
package com.lannevan.ui.application.h;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class PageLinkMouseListener extends MouseAdapter {
    final WelcomePage page;
    private final int index;

    PageLinkMouseListener(WelcomePage welcomePage, int i) {
        super();
        page = welcomePage;
        index = i;
    }
    @Override
    public void mouseDown(MouseEvent e) {
        page.selectPage(index);
    }

}
