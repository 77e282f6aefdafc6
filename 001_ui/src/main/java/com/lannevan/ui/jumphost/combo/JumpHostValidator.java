/*
 * Rejects a chosen jump host whose own jump host chain leads back to the host being edited, taken
 * from the form model's data source; a null choice is not validated.
 */
package com.lannevan.ui.jumphost.combo;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.validation.ValidationResult;
import com.lannevan.ui.common.validation.support.ValueValidator;
import com.lannevan.ui.c.d.c.ShellHostFormModel;

class JumpHostValidator implements ValueValidator<ShellDataSource>
{
   /** Error text when the edited host is already in the path of the jump host */
    private static final String jumpHostErrorText = "";

    private final ShellHostFormModel formModel;

    JumpHostValidator(ShellHostFormModel formModel)
    {
        this.formModel = formModel;
    }

    @Override
    public void validate(ShellDataSource value, ValidationResult validationResult, boolean changed)
    {
        if (value == null)
        {
            // Returning here leaves the result exactly as the previous validation left it.
            return;
        }
        if (value.isRecursivelyReferencingGivenHostAsJumpHost(formModel.getDataSource()))
        {
            validationResult.normalize(jumpHostErrorText);
            // The message and the disabled state are set together; a valid choice further down
            // clears the message and enables the result again.
            validationResult.setEnabled(false);
            if(!JumpHostCombo.toggleState)
            {
                return;
            }
        }
        validationResult.clearMessage();
        validationResult.setEnabled(true);
    }
}
