package com.lannevan.ui.terminal.impl;

import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Opens the hyperlink under the mouse when the button is released.
 */
class HyperlinkMouseListener extends MouseAdapter {
  final TerminalControlImpl terminal;

  public void mouseUp(MouseEvent event) {
    IHyperlink linkHit = terminal.hyperlinkHitTest(event);
    if (linkHit != null)
      linkHit.open();
  }

  HyperlinkMouseListener(TerminalControlImpl terminal) {
    super();
    this.terminal = terminal;
  }
}
