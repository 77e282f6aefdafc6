package com.lannevan.ui.text.result;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Runs the command of an {@link ActionEvent}'s {@link ActionType} through the workbench handler service. The event is
 * passed as the trigger, so a {@code BaseSearchHandler} receives it in {@code runCommand}.
 */
public final class EventBus {

    private static final Logger log = Logger.getLogger(EventBus.class);

    private EventBus() {
    }

    /** Runs the command later, on the UI thread. */
    public static void post(final ActionEvent event) {
        Display.getDefault().asyncExec(() -> dispatch(event));
    }

    /** Runs the command now and returns the handler's result; a command that cannot run gives a failure. */
    public static OperationResult dispatch(final ActionEvent event) {
        return dispatch(PlatformUI.getWorkbench().getService(IHandlerService.class), event);
    }

    static OperationResult dispatch(final IHandlerService handlerService, final ActionEvent event) {
        final String commandId = event.getKind().getCommandId();
        try {
            final Object result = handlerService.executeCommand(commandId, event);
            if (result instanceof OperationResult) {
                return (OperationResult) result;
            }
            return result != null ? OperationResult.success(result) : OperationResult.failure();
        } catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
            log.error(commandId, e);
            return OperationResult.failure();
        }
    }
}
