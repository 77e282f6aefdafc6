package com.lannevan.ui.labels;

import com.google.common.base.Optional;
import com.lannevan.ui.text.result.ActionType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.keys.IBindingService;

/**
 * Key bindings of the program's commands, as the active binding scheme formats them.
 */
public final class CommandTextProvider {

    private static final String COMMAND_PREFIX = "com.lannevan.ui.";

    private CommandTextProvider() {
    }

    /** The key sequence bound to the action's command, if any. */
    public static Optional<String> getText(final ActionType type) {
        return Optional.fromNullable(StringUtils.trimToNull(bindingService().getBestActiveBindingFormattedFor(type.getCommandId())));
    }

    /**
     * (command name, key sequence) of every command of the program, ordered by name.
     *
     * @param boundOnly leave out commands that have no key binding
     */
    public static List<Pair<String, String>> getEntries(final boolean boundOnly) {
        final IBindingService bindings = bindingService();
        final List<Pair<String, String>> entries = new ArrayList<>();
        for (final Command command : PlatformUI.getWorkbench().getService(ICommandService.class).getDefinedCommands()) {
            final String keys = StringUtils.defaultString(bindings.getBestActiveBindingFormattedFor(command.getId()));
            if (command.getId().startsWith(COMMAND_PREFIX) && !(boundOnly && keys.isEmpty())) {
                try {
                    entries.add(Pair.of(command.getName(), keys));
                } catch (final NotDefinedException e) {
                    // undefined commands have no name to show
                }
            }
        }
        entries.sort((a, b) -> a.getLeft().compareToIgnoreCase(b.getLeft()));
        return entries;
    }

    private static IBindingService bindingService() {
        return PlatformUI.getWorkbench().getService(IBindingService.class);
    }
}
