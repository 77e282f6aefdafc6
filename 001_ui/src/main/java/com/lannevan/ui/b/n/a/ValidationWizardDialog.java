/*
 * A wizard dialog that mirrors ValidationDialog for a ValidationWizard. It observes the wizard's
 * ValidationResult from construction onward, and on each change refreshes the wizard buttons and
 * the title-area message. The result and every add or remove call go to the wizard, which must be
 * a ValidationWizard or the cast in getValidationWizard throws. Window text is cached so it can be
 * set before create().
 */
package com.lannevan.ui.b.n.a;

import com.lannevan.ui.timeframe.Binding2;
import com.lannevan.ui.validation.Validatable;
import com.lannevan.ui.validation.ValidationResult;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class ValidationWizardDialog extends WizardDialog implements Observer, Validatable {

    private boolean strictMode = false;
    private int messageType;
    private String windowTitle = "";

    public ValidationWizardDialog(final Shell parentShell, final IWizard newWizard) {
        super(parentShell, newWizard);

        // Runs inside the constructor, so the wizard passed in must already be a ValidationWizard
        // with its collection built.
        getValidationResult().addObserver(this);
    }// ValidationWizardDialog()

    @Override
    public ValidationResult getValidationResult() {
        return getValidationWizard().getValidationResult();
    }// getValidationResult()

    @Override
    public void create() {
        super.create();

        // Applies window text that was cached before the shell existed.
        setShellText(windowTitle);

        updateState();
    }// create()

    @Override
    public void update(final Observable o, final Object arg) {
        // updateButtons lets Finish follow canFinish, which reads the same result; updateState
        // then updates the message.
        updateButtons();
        updateState();
    }// update()

    public void addValidatable(final Validatable validatable) {
        getValidationWizard().addValidatable(validatable);
    }// addValidatable()

    public void addResult(final ValidationResult observable) {
        getValidationWizard().addResult(observable);
    }// addResult()

    public <T extends Observable> void addObservable(final T obj, final Binding2<T> binding) {
        getValidationWizard().addObservable(obj, binding);
    }// addObservable()

    public void removeValidatable(final Validatable validatable) {
        getValidationWizard().removeValidatable(validatable);
    }// removeValidatable()

    public void removeResult(final ValidationResult observable) {
        getValidationWizard().removeResult(observable);
    }// removeResult()

    private void updateState() {
        // Starts empty, so once errors and warnings clear the message area is blank.
        String message = "";
        int messageType = 0;
        boolean strictSatisfied, isReady;
        ValidationResult result = getValidationWizard().getValidationResult();
        if (result != null) {
            if (!result.isPristine()) {
                messageType = IMessageProvider.ERROR;
                message = result.getMessage();
            } else if (!result.getError().isEmpty()) {
                messageType = IMessageProvider.WARNING;
                message = result.getError();
            }

            strictSatisfied = !strictMode;

            // With strictMode false this reduces to result.isReady().
            isReady = result.isReady() && strictSatisfied;

            // getButton returns null when no button with OK_ID has been created.
            if (getButton(IDialogConstants.OK_ID) != null) {
                getButton(IDialogConstants.OK_ID).setEnabled(isReady);
            }
        }

        // When the type changes, the old message is first cleared under the old type.
        if (messageType != this.messageType) {
            setMessage(null, this.messageType);
        }

        setMessage(message, messageType);

        this.messageType = messageType;
    }// updateState()

    @Override
    public void updateButtons() {
        // The base implementation works on the current page, so calls made before any page is
        // shown are skipped.
        if (getCurrentPage() != null) {
            super.updateButtons();
        }
    }// updateButtons

    protected ValidationWizard getValidationWizard() {
        // Throws ClassCastException when the dialog was given some other IWizard.
        return (ValidationWizard) super.getWizard();
    }// getValidationWizard()

    public void setShellText(final String windowTitle) {
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(windowTitle);
        }
        this.windowTitle = windowTitle;
    }// setShellText()
}// class ValidationWizardDialog
