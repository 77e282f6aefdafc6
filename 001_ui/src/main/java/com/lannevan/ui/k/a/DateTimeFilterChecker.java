package com.lannevan.ui.k.a;

import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.k.c.DateTimeFilterFormatConfirmDialog;

import org.eclipse.jface.window.Window;

/**
 * Asks the user to confirm the date time filter format unless the preferred
 * format already matches or the choice has been remembered
 */
public class DateTimeFilterChecker {
    private final UserPreferencesController preferencesController = ApplicationRegistry.getBean(UserPreferencesController.class);

    public boolean isDateTimeFilterConfirmed(String dateTimeFormat)
    {
        if (!preferencesController.getPreferences().getSearchEnginePreferences().getDateTimeFilterFormat().contains("") &&
                !DateTimeFilterFormatConfirmDialog.isRememberChoice())
        {
            DateTimeFilterFormatConfirmDialog dialog = new DateTimeFilterFormatConfirmDialog(WorkbenchUtils.getActiveShell(), dateTimeFormat);
            if (dialog.open() == Window.OK)
            {
                return true;
            }
        } else
        {
            return true;
        }
        return false;
    }
}
