package com.lannevan.ui.labels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Creation and state helpers for SWT controls of forms and preference pages.
 */
public final class SwtControlUtils {

    private SwtControlUtils() {
    }

    public static Label createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text == null ? "" : text);
        return label;
    }

    /** @param text the text beside the box, or {@code null} for none */
    public static Button createCheckbox(Composite parent, String text) {
        Button button = new Button(parent, SWT.CHECK);
        if (text != null) {
            button.setText(text);
        }
        return button;
    }

    public static Button createCheckButton(Composite parent, String text) {
        return createCheckbox(parent, text);
    }

    public static Button createLabeledCheckbox(Composite parent, String text) {
        return createCheckbox(parent, text);
    }

    /** A check box whose (long) caption is also its tool tip. */
    public static Button createCaptionCheckbox(Composite parent, String caption) {
        Button button = createCheckbox(parent, caption);
        button.setToolTipText(caption);
        return button;
    }

    /** A single-line text field with a tool tip and a hint shown while it is empty. */
    public static Text createTextField(Composite parent, String toolTip, String message) {
        Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
        text.setToolTipText(toolTip);
        if (message != null) {
            text.setMessage(message);
        }
        return text;
    }

    public static void enable(Control control) {
        control.setEnabled(true);
    }

    public static void disable(Control control) {
        control.setEnabled(false);
    }

    /** Enables or disables the composite and all controls inside it. */
    public static void setEnabled(Composite composite, boolean enabled) {
        composite.setEnabled(enabled);
        for (Control child : composite.getChildren()) {
            if (child instanceof Composite) {
                setEnabled((Composite) child, enabled);
            } else {
                child.setEnabled(enabled);
            }
        }
    }

    public static void setWidthHint(Composite composite, int widthHint) {
        GridData data = gridData(composite);
        if (data != null) {
            data.widthHint = widthHint;
        }
    }

    /** Hides the control and frees its place in the grid. */
    public static void excludeFromLayout(Control control) {
        control.setVisible(false);
        updateExclusion(control);
    }

    /** Shows the control and gives it back its place in the grid. */
    public static void includeInLayout(Control control) {
        control.setVisible(true);
        updateExclusion(control);
    }

    /** Makes the grid place of the control follow its visibility. */
    public static void updateExclusion(Control control) {
        GridData data = gridData(control);
        if (data != null) {
            data.exclude = !control.getVisible();
        }
    }

    /** The grid data of a control in a grid, created when missing; {@code null} outside a grid. */
    private static GridData gridData(Control control) {
        Object data = control.getLayoutData();
        if (data instanceof GridData) {
            return (GridData) data;
        }
        if (data == null && control.getParent() != null && control.getParent().getLayout() instanceof GridLayout) {
            GridData gridData = new GridData();
            control.setLayoutData(gridData);
            return gridData;
        }
        return null;
    }
}
