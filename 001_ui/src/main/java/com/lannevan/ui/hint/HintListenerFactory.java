/*
 * Attaches hover tooltips to controls. Mouse enter shows a StyledToolTip and mouse exit hides it.
 * When the control's parent is disposed, the listener is detached from the parent's remaining live
 * children.
 */
package com.lannevan.ui.hint;

import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.events.StyledToolTip;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Builds hint listeners.
 */
public class HintListenerFactory {
    public static void attach(final Control control, final StyledTextBuilder styledTextBuilder) {
        // Each control gets its own listener, which in turn owns its own tooltip built from the
        // given text.
        final HintTextListener styledToolTip = new HintTextListener(control, styledTextBuilder);
        control.addMouseTrackListener(styledToolTip);
        attachToParent(control, styledToolTip);
    }

    private static void attachToParent(final Control control, final MouseTrackAdapter styledToolTip) {
        final Composite parent = control.getParent();
        // A control without a parent, such as a top-level shell, gets no dispose cleanup.
        if (parent != null)
            addDisposeCleanup(styledToolTip, parent);
    }

    private static void addDisposeCleanup(final MouseTrackAdapter styledToolTip, final Composite parent) {
        // Runs when the parent is disposed, before its children are torn down. That is why some
        // children can still be live here.
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                // The listener is removed from each child control that is still live.
                for (final Control child : parent.getChildren())
                    if (!child.isDisposed())
                        child.removeMouseTrackListener(styledToolTip);

            }
        });
    }

    /**
     * Mouse-track listener holding one tooltip for one control. Only enter and exit are handled.
     */
    private static class HintTextListener extends MouseTrackAdapter {
        private final static int X_OFFSET = 0;

        /**
         * Passed to the tooltip as a shift of 0 pixels across and 18 down.
         */
        private final static int Y_OFFSET = 18;

        private final StyledToolTip tooltip;

        private HintTextListener(final Control control, final StyledTextBuilder styledTextBuilder) {
            this.tooltip = new StyledToolTip(control);
            tooltip.setContent(styledTextBuilder);
            tooltip.setShift(new Point(X_OFFSET, Y_OFFSET));
        }

        @Override
        public void mouseEnter(final MouseEvent e) {
            // Passes point (0, 0). Final placement is left to StyledToolTip together with the
            // shift set in the constructor.
            tooltip.show(new Point(0, 0));
        }

        @Override
        public void mouseExit(final MouseEvent e) {
            tooltip.hide();
        }
    }
}
