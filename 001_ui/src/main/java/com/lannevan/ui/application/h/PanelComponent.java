/*
 * Contract for parts that build their widgets under a given parent composite, as
 * TableProgressComposite does.
 */
package com.lannevan.ui.application.h;

import org.eclipse.swt.widgets.Composite;

public interface PanelComponent {
    void createControl(Composite parent);
}
