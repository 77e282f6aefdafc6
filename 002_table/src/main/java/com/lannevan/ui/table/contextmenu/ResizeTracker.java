package com.lannevan.ui.table.contextmenu;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

/**
 * Tracks resize events for table components.
 */
public class ResizeTracker implements ControlListener {
    
    private final AtomicBoolean resizing = new AtomicBoolean();
    
    private final AtomicBoolean resized = new AtomicBoolean();

    /**
     * {@inheritDoc}
     */
    @Override
    public void controlResized(ControlEvent evt) {
        if (resizing.get()) {
            resized.set(true);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override public void controlMoved(ControlEvent event) {}

    /**
     * Sets the resizing state.
     *
     * @param resizing The resizing state to set
     */
    public void setResizing(boolean resizing) {
        this.resizing.set(resizing);
    }
    
    /**
     * Checks if the table has been resized.
     *
     * @return true if the table has been resized, false otherwise
     */
    public boolean getResized() {
        return resized.get();
    }
}
