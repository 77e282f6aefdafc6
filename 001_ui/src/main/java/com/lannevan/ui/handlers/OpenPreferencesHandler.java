/*
 * Opens preferences indirectly. It executes, through the workbench IHandlerService, the command
 * whose id ActionType.PREFERENCES supplies, instead of building any dialog itself.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.OperationResult;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Хендлер, выполняющий команду настроек {@link ActionType#PREFERENCES}
 * через {@link IHandlerService}.
 *
 */
public class OpenPreferencesHandler extends BaseSearchHandler {

    private static final String[] STRINGS = { decode(""), decode("") };

    private static final Logger LOG = Logger.getLogger(OpenPreferencesHandler.class);

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException {

        // The service is looked up from the workbench on each call, not cached.
        IHandlerService handlerService = (IHandlerService) PlatformUI.getWorkbench().getService(IHandlerService.class);
        try {
            // No triggering SWT event is passed, so the executed command receives a null trigger.
            handlerService.executeCommand(ActionType.PREFERENCES.getCommandId(), null);
        } catch (Exception e) {
            LOG.error(STRINGS[0], e);
            throw new RuntimeException(STRINGS[1], e);
        }
        
        return OperationResult.success();
    }

    // Снимает XOR-маскировку со строковой константы (ключ зависит от позиции символа)
    private static String decode(String value) {
        // Index 2 uses key 127, and index 9 (9 % 5 = 4) uses key 61.
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
