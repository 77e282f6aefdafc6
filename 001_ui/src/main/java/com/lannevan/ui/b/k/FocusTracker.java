package com.lannevan.ui.b.k;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * AWT side of the focus handling of an embedded Swing frame: remembers the Swing component that last had the focus,
 * gives it the focus back when the SWT composite gets it, and passes traversal out of the frame on to SWT.
 */
class FocusTracker {

    private static final String FOCUS_OWNER = "permanentFocusOwner";

    private final Frame frame;
    private SwtFocusHandler swtFocusHandler;
    private Component lastFocused;

    private final PropertyChangeListener focusListener = event -> {
        Object owner = event.getNewValue();
        if (owner instanceof Component && SwingUtilities.isDescendingFrom((Component) owner, getFrame())) {
            lastFocused = (Component) owner;
        }
    };

    FocusTracker(Frame frame) {
        this.frame = frame;
        final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.addPropertyChangeListener(FOCUS_OWNER, focusListener);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                manager.removePropertyChangeListener(FOCUS_OWNER, focusListener);
            }
        });
    }

    private Frame getFrame() {
        return frame;
    }

    void setSwtFocusHandler(SwtFocusHandler handler) {
        this.swtFocusHandler = handler;
    }

    /** Gives the focus to the component that had it last, or to the first one. Runs on the AWT thread. */
    void gainFocus() {
        Component target = lastFocused;
        if (target == null || !target.isShowing() || !target.isFocusable()) {
            target = frame.getFocusTraversalPolicy() == null ? null
                    : frame.getFocusTraversalPolicy().getDefaultComponent(frame);
        }
        if (target != null) {
            target.requestFocus();
        }
    }

    /** Moves the focus from the last (first) Swing component to the next (previous) SWT control. */
    void traverseOut(boolean forward) {
        if (swtFocusHandler != null) {
            swtFocusHandler.traverse(forward);
        }
    }

    /** An SWT shell or menu was shown: closes open Swing popup menus, which would stay above it. */
    void handleShowEvent() {
        EventQueue.invokeLater(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    }
}
