package com.lannevan.ui.colors;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

/**
 * Form colours of the controls made by {@link DefaultControlToolkit}.
 */
public class FormColorScheme extends FormColors {

    public FormColorScheme(Display display) {
        super(display);
    }
}
