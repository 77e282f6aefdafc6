package com.lannevan.ui.events;

import com.lannevan.ui.b.k.EmbeddedSwingComposite;
import com.lannevan.ui.common.embed.HostedComposite;

import javax.swing.JComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Windowing platforms as named by {@link SWT#getPlatform()}, and the embedding of Swing content into SWT.
 */
public enum Platform {
    win32, cocoa, gtk, motif, photon, carbon, wpf;

    public static boolean toggle = false;

    /**
     * Embeds the Swing component of the hosted composite in a new SWT composite. The component is created at once,
     * so the caller can use it right after this call.
     *
     * @return the SWT composite holding the Swing component
     */
    public static Composite embed(Composite parent, Display display, HostedComposite hosted) {
        final JComponent component = hosted.createScrollPane();
        EmbeddedSwingComposite composite = new EmbeddedSwingComposite(parent, SWT.NONE) {
            @Override
            protected JComponent createSwingComponent() {
                return component;
            }
        };
        composite.refreshAwt();
        return composite;
    }

    public static Composite embedSwing(Composite parent, Display display, HostedComposite hosted) {
        return embed(parent, display, hosted);
    }
}
