package com.lannevan.ui.timeframe;

import com.lannevan.ui.validation.ValidationResult;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the {@link ValidationResult} of a field at its control. Holds the hint text shown in an empty field and
 * whether the decoration and its hover show at all; subclasses draw the decoration in
 * {@link #refreshDecoration()}.
 */
public abstract class BaseControlDecoration {

    private final Control control;
    private final ValidationResult validationResult;
    private boolean showDecoration;
    private boolean showHover = true;
    private boolean required;
    private String hint = "";

    protected BaseControlDecoration(Control control, ValidationResult validationResult, boolean showDecoration) {
        this.control = control;
        this.validationResult = validationResult;
        this.showDecoration = showDecoration;
    }

    protected abstract void refreshDecoration();

    public abstract void dispose();

    public abstract boolean isVisible();

    public abstract void setVisible(boolean visible);

    public Control getControl() {
        return control;
    }

    public ValidationResult getValidationResult() {
        return validationResult;
    }

    /** The hint shown inside the control while it is empty. */
    public String getMessage() {
        return hint;
    }

    public void setHint(String hint) {
        String value = hint == null ? "" : hint;
        if (!value.equals(this.hint)) {
            this.hint = value;
            refreshDecoration();
            if (!control.isDisposed()) {
                control.redraw();
            }
        }
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
        refreshDecoration();
    }

    public boolean isShowDecoration() {
        return showDecoration;
    }

    public void setShowDecoration(boolean showDecoration) {
        this.showDecoration = showDecoration;
        refreshDecoration();
    }

    public boolean isShowHover() {
        return showHover;
    }

    public void setShowHover(boolean showHover) {
        this.showHover = showHover;
        refreshDecoration();
    }

    /** @return whether the text of the control is empty (controls without text count as filled) */
    protected boolean isFieldEmpty() {
        if (control instanceof Text) {
            return ((Text) control).getText().trim().isEmpty();
        }
        if (control instanceof Combo) {
            return ((Combo) control).getText().trim().isEmpty();
        }
        return false;
    }
}
