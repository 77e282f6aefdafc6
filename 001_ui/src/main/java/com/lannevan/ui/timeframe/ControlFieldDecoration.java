/*
 * Shows a field's validation state through a JFace ControlDecoration at the top left of the
 * control: an error icon when the ValidationResult is not pristine, else a warning icon when it
 * holds a warning, else nothing. It observes the ValidationResult, so each notified change redraws
 * through refreshDecoration, as do the setters inherited from BaseControlDecoration. The same
 * refresh paints the required-field background and sets the hint as the message of a Text.
 */
package com.lannevan.ui.timeframe;

import com.lannevan.ui.b.n.a.ValidatableField;
import com.lannevan.ui.colors.ThemeColor;
import com.lannevan.ui.validation.ValidationResult;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Decoration of a {@link ValidatableField}: an error or warning icon with the message as hover, the hint inside
 * the empty field and the background of an empty required field. Clicking the icon keeps the focus in the field
 * without the focus loss being handled as leaving the field.
 */
public class ControlFieldDecoration extends BaseControlDecoration implements Observer {

    private final ControlDecoration decoration;
    /**
     * Background the control had at construction, put back whenever the field is not both required
     * and empty.
     */
    private final Color background;
    private boolean visible = true;

    public ControlFieldDecoration(final Control control, ValidationResult result, boolean required,
            final ValidatableField.ForcedFocusLostCallback focusLostCallback) {
        // Passing true only enables the decoration; the icon still appears only for an error or a
        // warning.
        super(control, result, true);
        this.background = control.getBackground();
        this.decoration = new ControlDecoration(control, SWT.LEFT | SWT.TOP);
        this.decoration.setMarginWidth(2);
        // The lock keeps the focus change caused by setFocus from being handled as leaving the
        // field; the unlock is queued with asyncExec, so it runs only after the current event has
        // been handled.
        this.decoration.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                focusLostCallback.lockFocusLost();
                control.setFocus();
                control.getDisplay().asyncExec(focusLostCallback::unlockFocusLost);
            }
        });
        result.addObserver(this);
        // setRequired runs the first refresh, so icon, hint and background match the result as
        // soon as the decoration exists.
        setRequired(required);
    }

    @Override
    public void update(Observable o, Object arg) {
        refreshDecoration();
    }

    @Override
    protected void refreshDecoration() {
        Control control = getControl();
        // A disposed control can no longer be painted, so the refresh does nothing.
        if (decoration == null || control.isDisposed()) {
            return;
        }
        ValidationResult result = getValidationResult();
        control.setBackground(isRequired() && isFieldEmpty() ? ThemeColor.FIELD_BACKGROUND_REQUIRED.getColor() : background);
        if (control instanceof Text) {
            ((Text) control).setMessage(getMessage());
        }
        decoration.setShowHover(isShowHover());
        // Hiding wins over the result: with visible or showDecoration false no icon shows even for
        // an error, and an error takes precedence over a warning.
        if (!visible || !isShowDecoration()) {
            decoration.hide();
        } else if (!result.isPristine()) {
            show(FieldDecorationRegistry.DEC_ERROR, result.getMessage());
        } else if (!result.getWarning().isEmpty()) {
            show(FieldDecorationRegistry.DEC_WARNING, result.getWarning());
        } else {
            decoration.hide();
        }
    }

    private void show(String decorationId, String message) {
        decoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(decorationId).getImage());
        decoration.setDescriptionText(message);
        decoration.show();
    }

    @Override
    public void dispose() {
        // Stops observing first, so a later change to the result cannot refresh a disposed
        // decoration.
        getValidationResult().deleteObserver(this);
        decoration.dispose();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        refreshDecoration();
    }
}
