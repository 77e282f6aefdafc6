/*
 * Adapts an SWT Combo to EditableControl by passing each call straight to the wrapped combo. The
 * exception is setSelection, which also flips AbstractItemModel.equalityToggle when
 * TextAdapter.guardCount is non-zero.
 */
package com.lannevan.ui.text.adapter;

import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;

/**
 * Adapter class that wraps SWT Combo widget to implement EditableControl interface.
 * Provides text manipulation and modification listening capabilities for combo boxes.
 */
public class ComboAdapter implements EditableControl {

    private final Combo combo;

    public ComboAdapter(Combo combo) {
        this.combo = combo;
    }

    @Override
    public void addModifyListener(ModifyListener listener) {

        combo.addModifyListener(listener);
    }

    @Override
    public Combo getControl() {

        return combo;
    }

    @Override
    public String getText() {

        return combo.getText();
    }

    @Override
    public void removeModifyListener(ModifyListener listener) {

        combo.removeModifyListener(listener);
    }

    @Override
    public void setText(String text) {

        combo.setText(text);
    }

    @Override
    public void setSelection(int start, int end) {

        int guard = TextAdapter.guardCount;
        // Combo takes the range as a Point, with x as the start and y as the end.
        combo.setSelection(new Point(start, end));
        // guardCount is read before the selection is set, so that earlier value decides whether
        // the toggle flips.
        if (guard != 0) {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
    }
}
