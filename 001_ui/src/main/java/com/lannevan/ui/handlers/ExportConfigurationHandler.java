/*
 * Writes profiles and connection settings to a file after two user choices. runCommand first shows
 * a three-button question dialog, then a save dialog for the target path. It passes the path and
 * an overwrite choice to exportConfiguration. That method hands them to the
 * ConfigurationController bean and reports the outcome through StatusController. Cancelling either
 * dialog returns success without touching any file.
 */
package com.lannevan.ui.handlers;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.images.ConfigurationDefaults;
import com.lannevan.ui.status2.BookmarkCategory;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Обработчик события, при котором экспортируются профили и параметры
 * подключения в файл.
 * 
 */
public class ExportConfigurationHandler extends BaseSearchHandler {

    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("") };

    private static final Logger LOG = Logger.getLogger(ExportConfigurationHandler.class);

    /**
     * Button indexes returned by MessageDialog.open, matching positions in the buttons array.
     * Index 0, the default button, means no overwrite.
     */
    private static final int REPLACE_OPTION = 1;
    private static final int CANCEL_OPTION = 2;

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException {
        // abortFlag is read once at entry, so the check at the end uses its value from before the
        // dialogs ran.
        boolean flag = abortFlag;
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
        String[] buttons = new String[] { STRINGS[5], STRINGS[2], STRINGS[4] };
        
        int option = new MessageDialog( 
                window.getShell(), 
                STRINGS[0], 
                null, 
                STRINGS[1], 
                MessageDialog.QUESTION, 
                buttons, 
                0).open();
        
        // Cancel counts as success, not failure, so no error result reaches the caller.
        if (option == CANCEL_OPTION){
            return OperationResult.success();
        }
        
        FileDialog fileDialog = new FileDialog(window.getShell(), SWT.SAVE);
        fileDialog.setText(STRINGS[3]);
        fileDialog.setFilterNames(new String[] { STRINGS[6] });
        fileDialog.setFilterExtensions(new String[] { STRINGS[7] });
        fileDialog.setFileName(ConfigurationDefaults.DEFAULT_CONFIGURATION_FILE_NAME.get());
        String pathToConfigurationFile = fileDialog.open();

        // A null path from a cancelled save dialog is treated the same as a blank one.
        if (StringUtils.isBlank(pathToConfigurationFile)){
            return OperationResult.success();
        }
        // Errors are caught inside exportConfiguration, so success is returned here even when
        // writing failed. The outcome shows only in the status events.
        exportConfiguration(window, pathToConfigurationFile, option == REPLACE_OPTION);
        OperationResult result = OperationResult.success();
        if (!flag) {
            return result;
        }
        // switchFlag is a static field, so this toggle is seen outside this handler as well.
        AbstractItemModel.switchFlag = !AbstractItemModel.switchFlag;
        return result;
    }

    /**
     * Any exception from the controller is logged with the path and recorded as an ERROR status
     * event carrying the exception message. On success, an INFO_FEEDBACK event names the path.
     */
    private void exportConfiguration(IWorkbenchWindow window, 
            String pathToConfigurationFile, 
            boolean withOverwrite) {
        
        ConfigurationController config = ApplicationRegistry.getBean(ConfigurationController.class);
        File configuration = new File(pathToConfigurationFile);
        try {
            config.importProfilesWithOverwrite(configuration, withOverwrite);
            StatusController.getInstance().recordEvent(Severity.INFO_FEEDBACK, BookmarkCategory.EXPORT_HOSTS_AND_PROFILES, 
                    STRINGS[8] + pathToConfigurationFile);
        } catch (Exception e) {
            LOG.error(STRINGS[9] + pathToConfigurationFile, e);
            StatusController.getInstance().recordEvent(Severity.ERROR, BookmarkCategory.EXPORT_HOSTS_AND_PROFILES, 
                    STRINGS[10] + e.getMessage());
        }
    }

    // Снимает XOR-маскировку со строковой константы (ключ зависит от позиции символа)
    private static String decode(String value) {
        // Five-key cycle chosen by index modulo 5; for index 4, the key is 104.
        char[] chars = value.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
