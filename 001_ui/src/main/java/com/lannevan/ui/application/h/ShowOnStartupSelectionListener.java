/*
 * Persists the show-on-startup checkbox state whenever the checkbox reports a selection. It copies
 * the state into the general preferences, saves them, then calls resetDefaults on the preference
 * service.
 */
package com.lannevan.ui.application.h;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowOnStartupSelectionListener extends SelectionAdapter {
    final WelcomePage page;

    ShowOnStartupSelectionListener(WelcomePage welcomePage) {
        super();
        page = welcomePage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.preferences.getGeneralPreferences().
                setShowWelcomePageOnStartup(page.showOnStartupCheckbox.getSelection());
        page.preferenceService.save(page.preferences);
        page.preferenceService.resetDefaults();
    }
}
