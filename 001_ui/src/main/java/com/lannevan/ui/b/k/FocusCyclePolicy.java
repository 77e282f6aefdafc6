package com.lannevan.ui.b.k;

import java.awt.Component;
import java.awt.Container;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Swing focus order inside the embedded frame; tabbing past the last (before the first) component leaves the frame
 * for the neighbouring SWT control instead of cycling.
 */
class FocusCyclePolicy extends LayoutFocusTraversalPolicy {

    private static final long serialVersionUID = 1L;

    private final transient FocusTracker focusTracker;

    FocusCyclePolicy(FocusTracker focusTracker) {
        this.focusTracker = focusTracker;
    }

    @Override
    public Component getComponentAfter(Container root, Component component) {
        if (component == getLastComponent(root)) {
            focusTracker.traverseOut(true);
            return component;
        }
        return super.getComponentAfter(root, component);
    }

    @Override
    public Component getComponentBefore(Container root, Component component) {
        if (component == getFirstComponent(root)) {
            focusTracker.traverseOut(false);
            return component;
        }
        return super.getComponentBefore(root, component);
    }
}
