/*
 * Provides the registration dialog for the licence client, plus static helpers that build SWT
 * labels and bordered text fields.
 */
package com.lannevan.ui.application.f;

import com.centeractive.licenseclient.EvaluationKey;
import com.centeractive.licenseclient.ProductInformation;
import com.centeractive.licenseclient.dialog.RegistrationDialog;
import com.centeractive.licenseclient.dialog.RegistrationDialogFactory;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Label helpers of the licence and update dialogs; also gives the licence check its registration dialog.
 */
public class LabelUtil implements RegistrationDialogFactory {

    @Override
    public RegistrationDialog create(final ProductInformation product, final EvaluationKey evaluationKey) {
        // The dialog is parented on the default display's active shell at the time of the call.
        return new SWTRegistrationDialog(product, Display.getDefault().getActiveShell(), evaluationKey);
    }

    /** A wrapping label that fills the width of the parent's grid. */
    public static Label createLabel(final Composite parent, final String text) {
        final Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        // grab(true, false) takes extra horizontal space only, so the label does not grow
        // vertically beyond its wrapped text.
        GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
        return label;
    }

    public static void addLabel(final Composite parent, final String text) {
        // Works like createLabel, for callers that do not need the label back.
        createLabel(parent, text);
    }

    public static Text createText(final Composite parent, final String text, final int style) {
        // A border is always added to whatever style is given.
        final Text field = new Text(parent, style | SWT.BORDER);
        field.setText(text);
        return field;
    }
}
