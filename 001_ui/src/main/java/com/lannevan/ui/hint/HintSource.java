/*
 * Contract for a hint: its styled text, its icon, and creation of the label that shows them inside
 * a composite.
 */
package com.lannevan.ui.hint;

import com.lannevan.ui.events.StyledTextBuilder;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public interface HintSource {
    StyledTextBuilder getText();

    Image getIcon();

    void createHintLabel(Composite controlStack);
}
