/*
 * Base class for Eclipse command handlers: execute hands the event to dispatch, which calls
 * runCommand with the trigger as an ActionEvent when it is one and with null otherwise, so
 * subclasses can tell a trigger that carries data from a plain command invocation.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public abstract class BaseSearchHandler extends AbstractHandler {
    /**
     * Shared mutable static that the handlers below read to change their flow; this class never
     * sets it.
     */
    public static boolean abortFlag = false;

    public OperationResult dispatch(ExecutionEvent event) throws ExecutionException {
        if (event.getTrigger() instanceof ActionEvent) {
            return this.runCommand(event, (ActionEvent)event.getTrigger());
        } else {
            return this.runCommand(event, null);
        }
    }

    public abstract OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException;

    public Object execute(ExecutionEvent event) throws ExecutionException {
        return this.dispatch(event);
    }
}
