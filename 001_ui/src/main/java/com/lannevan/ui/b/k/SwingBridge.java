package com.lannevan.ui.b.k;

import java.awt.EventQueue;
import java.util.HashSet;
import java.util.Set;

import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

/**
 * One-time set-up of AWT/Swing for embedding in SWT: no background erasing by AWT (avoids flicker) and the system
 * look and feel, so Swing content looks like the SWT controls around it.
 */
final class SwingBridge {

    private static final Logger logger = Logger.getLogger(SwingBridge.class);
    private static final Set<Display> initialized = new HashSet<>();

    private SwingBridge() {
    }

    static synchronized void initialize(final Display display) {
        if (!initialized.add(display)) {
            return;
        }
        System.setProperty("sun.awt.noerasebackground", "true");
        EventQueue.invokeLater(() -> {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                logger.warn("System look and feel not available, keeping the default", e);
            }
        });
        display.disposeExec(() -> {
            synchronized (SwingBridge.class) {
                initialized.remove(display);
            }
        });
    }
}
