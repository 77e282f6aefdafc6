/*
 * Lets a mouse press elsewhere toggle the welcome page's show-on-startup checkbox as if the box
 * itself had been clicked.
 */
package com.lannevan.ui.application.h;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Event;

class CheckboxToggleMouseListener extends MouseAdapter {
    final WelcomePage page;

    CheckboxToggleMouseListener(WelcomePage welcomePage) {
        super();
        page = welcomePage;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        page.showOnStartupCheckbox.setSelection(!page.showOnStartupCheckbox.getSelection());
        // Setting the selection in code sends no Selection event in SWT, so one is fired by hand
        // to let the checkbox's selection listeners react.
        page.showOnStartupCheckbox.notifyListeners(SWT.Selection, new Event());
    }
}
