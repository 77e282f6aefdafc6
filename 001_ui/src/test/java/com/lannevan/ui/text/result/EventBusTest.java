/*
 * Tests EventBus.dispatch against a stand-alone CommandManager with one command defined per
 * ActionType. A dynamic proxy plays the handler service and executes the named command with the
 * SWT event as its trigger. The tests then check that the command's handler receives the
 * ActionEvent and that its OperationResult is returned, or that a command without a handler yields
 * a failed result.
 */
package com.lannevan.ui.text.result;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lannevan.ui.handlers.BaseSearchHandler;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Before;
import org.junit.Test;

public class EventBusTest {

    /**
     * A private CommandManager, so no workbench is needed.
     */
    private final CommandManager commands = new CommandManager();
    private IHandlerService handlerService;

    @Before
    public void setUp() {
        // A category must be defined before commands can be defined in it.
        final Category category = commands.getCategory("test");
        category.define("test", null);
        for (final ActionType type : ActionType.values()) {
            // Each command's id comes from getCommandId, so dispatch finds a defined command for
            // every action type.
            commands.getCommand(type.getCommandId()).define(type.name(), null, category);
        }
        // executes commands the way the workbench does: the SWT event becomes the trigger of the ExecutionEvent
        handlerService = (IHandlerService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IHandlerService.class }, (proxy, method, args) -> {
                    // Every proxied method is handled the same way: args[0] is read as the command
                    // id and args[1] as the Event. Only calls of that shape work.
                    final Command command = commands.getCommand((String) args[0]);
                    // executeWithChecks runs the command's handler and returns its result as the
                    // call's result.
                    return command.executeWithChecks(new ExecutionEvent(command, Collections.emptyMap(), (Event) args[1], null));
                });
    }

    @Test
    public void dispatchRunsTheHandlerOfTheActionsCommandWithTheEvent() {
        final ActionEvent[] received = new ActionEvent[1];
        // The handler records the ActionEvent it receives and returns success carrying the event's
        // data.
        commands.getCommand(ActionType.CLONE_SEARCH_TAB.getCommandId()).setHandler(new BaseSearchHandler() {
            @Override
            public OperationResult runCommand(final ExecutionEvent event, final ActionEvent actionEvent) {
                received[0] = actionEvent;
                return OperationResult.success(actionEvent.getData());
            }
        });
        final ActionEvent event = new ActionEvent(ActionType.CLONE_SEARCH_TAB, "tab");

        final OperationResult result = EventBus.dispatch(handlerService, event);

        assertSame(event, received[0]);
        assertTrue(result.isSucceeded());
        // assertSame checks that the handler's value is returned as the very same object, not a
        // copy.
        assertSame("tab", result.getValue());
    }

    @Test
    public void dispatchOfACommandWithoutHandlerFails() {
        // CREATE_TAB is defined but has no handler, so dispatch is expected to return a failed
        // result.
        assertFalse(EventBus.dispatch(handlerService, new ActionEvent(ActionType.CREATE_TAB)).isSucceeded());
    }
}
