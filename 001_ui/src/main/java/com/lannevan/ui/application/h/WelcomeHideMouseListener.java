/*
 * Hides the welcome panel on a mouse press and records the HIDDEN state in
 * Application.welcomePageState, a static field, so the state is held outside the page.
 */
package com.lannevan.ui.application.h;

import com.lannevan.ui.application.Application;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class WelcomeHideMouseListener extends MouseAdapter {
    final WelcomePage page;

    WelcomeHideMouseListener(WelcomePage welcomePage) {
        super();
        page = welcomePage;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        page.setPanelVisible(false);
        Application.welcomePageState = WelcomePage.WelcomePageState.HIDDEN;
    }
}
