/*
 * Asks for a name in an InputDialog whose validator rejects blank input. On OK it returns a
 * factory-made configuration named with the trimmed text. Any other close returns
 * Optional.empty().
 */
package com.lannevan.ui.preferences.loglevel.dialogs;

import com.lannevan.core.api.loglevel.model.LogLevelConfigurationFactory;
import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;

import java.util.Optional;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Asks for the name of a new log-level configuration, which starts with the common levels.
 */
public class NewConfigurationDialog {

    public Optional<LogLevelConfiguration> open() {
        InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(), "New log level configuration",
                "Name:", "", text -> text.trim().isEmpty() ? "Enter a name" : null);
        if (dialog.open() != Window.OK) {
            return Optional.empty();
        }
        // The configuration is created only after OK, so cancelling creates nothing.
        LogLevelConfiguration configuration = LogLevelConfigurationFactory.getInstance().createConfiguration();
        configuration.setName(dialog.getValue().trim());
        return Optional.of(configuration);
    }
}
