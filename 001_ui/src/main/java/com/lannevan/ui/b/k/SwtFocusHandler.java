package com.lannevan.ui.b.k;

import java.awt.EventQueue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * SWT side of the focus handling of an embedded Swing frame: hands the focus over to Swing when the composite gets
 * it and performs the traversal out of the frame.
 */
class SwtFocusHandler extends FocusAdapter {

    private final Composite composite;
    private FocusTracker focusTracker;

    SwtFocusHandler(Composite composite) {
        this.composite = composite;
        composite.addFocusListener(this);
    }

    void setFocusTracker(FocusTracker tracker) {
        this.focusTracker = tracker;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (focusTracker != null) {
            EventQueue.invokeLater(focusTracker::gainFocus);
        }
    }

    /** Moves the focus to the next or previous SWT control. May be called from any thread. */
    void traverse(final boolean forward) {
        if (composite.isDisposed()) {
            return;
        }
        composite.getDisplay().asyncExec(() -> {
            if (!composite.isDisposed()) {
                composite.traverse(forward ? SWT.TRAVERSE_TAB_NEXT : SWT.TRAVERSE_TAB_PREVIOUS);
            }
        });
    }
}
