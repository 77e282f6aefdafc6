package com.lannevan.ui.text.adapter;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Control;

/**
 * Interface for controls that support text editing with modification listeners.
 * Provides abstraction for different editable SWT controls.
 */
public interface EditableControl {
    Control getControl();

    String getText();

    void setText(String text);

    void addModifyListener(ModifyListener listener);

    void removeModifyListener(ModifyListener listener);

    void setSelection(int start, int end);
}
