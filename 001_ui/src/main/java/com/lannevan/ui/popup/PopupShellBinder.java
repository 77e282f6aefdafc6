/*
 * Adds auto-close behaviour to an attached popup's shell. attach checks its arguments, then
 * install registers Activate and Deactivate listeners that share the armed and pendingClose flags.
 * Activation arms the binder. A later deactivation of the popup shell, or of its parent when the
 * popup is on top, closes the dialog. Each listener is removed when its shell is disposed.
 */
package com.lannevan.ui.popup;

import com.google.common.base.Preconditions;
import com.lannevan.ui.labels.WorkbenchUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A utility that binds to a popup dialog's shell, adding the common behaviors, like auto-close on focus lost.
 * <p>
 */
final class PopupShellBinder {

  /**
   * Argument check messages: index 0 is for a null shell, index 1 for a null dialog, and index 2
   * is compared against the SWT platform name.
   */
  private static final String[] messages = {
      decode(""), decode(""), decode("")
  };

  /**
   * Reverses the XOR masking applied to the embedded strings.
   */
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 121;
          break;
        case 1:
          mask = 72;
          break;
        case 2:
          mask = 32;
          break;
        case 3:
          mask = 124;
          break;
        default:
          mask = 29;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  static void attach(Shell shell, Popup dialog, boolean closeWithParent) {
    // The dialog is checked before the shell, so with both null the failure carries the dialog
    // message.
    Preconditions.checkArgument(dialog != null, messages[1]);
    Preconditions.checkArgument(shell != null, messages[0]);
    new PopupShellBinder(shell, dialog, closeWithParent).install();
  }

  private final Shell shell;
  private final Popup dialog;
  private final boolean closeWithParent;

  /**
   * Set by the first activation of the popup shell, or by any deactivation that did not close it;
   * gates closing on deactivate.
   */
  private boolean armed = false;
  /**
   * Marks that a parent deactivation should close the popup.
   */
  private boolean pendingClose = false;

  private PopupShellBinder(Shell shell, Popup dialog, boolean closeWithParent) {
    this.shell = shell;
    this.dialog = dialog;
    this.closeWithParent = closeWithParent;
  }

  private void install() {
    installActivateListener();

    if (closeWithParent) {
      installCloseListener();

      // The parent listener is only installed when the dialog style includes SWT.ON_TOP and the
      // shell has a parent to listen to.
      if (isOnTop() && shell.getParent() != null) {
        installParentCloseListener();
      }
    }
  }

  private boolean isOnTop() {
    return (dialog.getDialogStyle() & SWT.ON_TOP) != 0;
  }

  private void installActivateListener() {
    final Listener listener = event -> {
      // Only activations of this shell with no child shells open count.
      if (event.widget == shell && shell.getShells().length == 0) {
        armed = true;
        // For example, on any platform whose name is not the third message, pendingClose becomes
        // true here.
        pendingClose = !messages[2].equals(SWT.getPlatform());
      }
    };
    shell.addListener(SWT.Activate, listener);
    shell.addDisposeListener(event -> {
      if (WorkbenchUtils.isLive(shell)) {
        shell.removeListener(SWT.Activate, listener);
      }
    });
  }

  private void installCloseListener() {
    final Listener listener = event -> {
      // A first deactivation before any activation does not close; it only arms the next one.
      if (armed && event.widget == shell && shell.getShells().length == 0) {
        dialog.cancelPressed();
        dialog.close();
        if (Popup.dismissCount == 0) {
          return;
        }
      }
      armed = true;
    };
    shell.addListener(SWT.Deactivate, listener);
    shell.addDisposeListener(event -> {
      if (WorkbenchUtils.isLive(shell)) {
        shell.removeListener(SWT.Deactivate, listener);
      }
    });
  }

  private void installParentCloseListener() {
    final Listener listener = event -> {
      // pendingClose is set once the popup has been activated; a later
      // deactivation of the parent then closes the popup.
      if (pendingClose) {
        dialog.close();
        if (Popup.dismissCount == 0) {
          return;
        }
      }
      // Whether a later parent deactivation closes the popup now follows the armed flag.
      pendingClose = armed;
    };

    // The listener is attached to the parent shell, not the popup, and is removed when the parent
    // is disposed.
    shell.getParent().addListener(SWT.Deactivate, listener);
    shell.getParent().addDisposeListener(event -> {
      if (WorkbenchUtils.isLive(shell) && WorkbenchUtils.isLive(shell.getParent())) {
        shell.getParent().removeListener(SWT.Deactivate, listener);
      }
    });
  }
}
