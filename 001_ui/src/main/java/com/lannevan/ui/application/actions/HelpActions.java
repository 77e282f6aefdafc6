package com.lannevan.ui.application.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.PlatformUI;

/**
 * Actions of the Help menu.
 */
public final class HelpActions {

    private HelpActions() {
    }

    /** Opens the help contents through the workbench help system. */
    public static IAction create() {
        final IAction action = new Action("&Help Contents") {
            @Override
            public void run() {
                PlatformUI.getWorkbench().getHelpSystem().displayHelp();
            }
        };
        action.setId(IWorkbenchCommandConstants.HELP_HELP_CONTENTS);
        return action;
    }
}
