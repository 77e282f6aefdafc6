package com.lannevan.ui.common.embed;

import javax.swing.JComponent;

/**
 * Swing content that is shown inside an SWT composite (see {@code Platform.embed}).
 */
public interface HostedComposite {

    /** Creates the Swing component to embed. */
    JComponent createScrollPane();
}
