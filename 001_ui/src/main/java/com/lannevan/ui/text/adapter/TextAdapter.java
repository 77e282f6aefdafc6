package com.lannevan.ui.text.adapter;

import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Adapter implementation for SWT Text controls that provides a unified interface
 * for text editing operations. Wraps a Text widget and implements the EditableControl
 * interface to enable text manipulation, modification listening, and selection management.
 * This class serves as a bridge between the application's text editing abstraction
 * and the underlying SWT Text widget implementation.
 */
public class TextAdapter implements EditableControl {

    private final Text textWidget;
    public static int guardCount;

    public TextAdapter(Text textWidget) {
        this.textWidget = textWidget;
    }

    @Override
    public void addModifyListener(ModifyListener listener) {

        textWidget.addModifyListener(listener);
    }

    @Override
    public Text getControl() {

        return textWidget;
    }

    @Override
    public String getText() {

        return textWidget.getText();
    }

    @Override
    public void removeModifyListener(ModifyListener listener) {

        textWidget.removeModifyListener(listener);
    }

    @Override
    public void setText(String text) {

        int guard = guardCount;
        textWidget.setText(text == null ? "" : text);
        if (AbstractItemModel.equalityToggle) {
            guardCount = ++guard;
        }
    }

    @Override
    public void setSelection(int start, int end) {

        textWidget.setSelection(start, end);
    }
}
