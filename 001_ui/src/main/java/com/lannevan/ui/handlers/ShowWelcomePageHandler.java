/*
 * Shows the welcome page of the combined view when that view is the active workbench part, marking
 * it shown both on the page and in the application's static state.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.Application;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.application.h.WelcomePage;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/** handler that shows the welcome page */
public class ShowWelcomePageHandler extends BaseSearchHandler {

    /** {@inheritDoc} */
    @Override
    public OperationResult runCommand(final ExecutionEvent event, final ActionEvent action) throws ExecutionException {
        final IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService()
                .getActivePart();
        if ((activePart != null) && (activePart instanceof CombinedView)) {
            final CombinedView combParent = (CombinedView) activePart;
            final WelcomePage welcomePage = combParent.getWelcomePage();
            // Sets the page's own flag first, then records SHOWN in the static Application field,
            // which holds the state beyond this view instance.
            welcomePage.setShown(true);
            Application.welcomePageState = WelcomePage.WelcomePageState.SHOWN;
        }
        return OperationResult.success();
    }
}
