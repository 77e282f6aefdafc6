/*
 * Tab item that shows an SSH console for one model. The constructor marks the tab active, sets its
 * icon and title, and subscribes to name changes from the model to keep the title current. It then
 * builds an SSHConsole as the tab's control. If that fails, it logs the error and shows the
 * exception text in red instead. Disposal removes the title listener and disposes the console and
 * model.
 */
package com.lannevan.ui.ssh.view;

import com.lannevan.ui.d.b.TabItemSSHConsoleModel;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.listeners.PairHandler;
import com.lannevan.ui.n.d.BaseTabItem;

import java.util.Objects;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * SSH-console tab within the UI.
 */
public class SSHConsoleTab extends BaseTabItem {
  private static final Logger LOGGER = Logger.getLogger(SSHConsole.class);

  private final TabItemSSHConsoleModel model;
  /**
   * Kept so dispose can remove the same listener instance from the model.
   */
  private PairHandler<String> titleListener;
    /**
     * Stays null when console construction throws.
     */
    private SSHConsole console = null;

  public SSHConsoleTab(CTabFolder parent, TabItemSSHConsoleModel tabItemSSHConsoleModel, int style, int index) {
    super(parent, style, index);
    this.model = tabItemSSHConsoleModel;

    setActive(true);
    setImage(ImageConstants.SSH_CONSOLE);
    updateTitle(model.getName());

    subscribeTitle();

    try {
      // The tab folder is the parent, as SWT requires for a tab item's control.
      console = new SSHConsole(parent, tabItemSSHConsoleModel);
      setControl(console);
    } catch (Exception ex) {
      LOGGER.error(errorMessage, ex);
      Text text = new Text(parent, SWT.BORDER);
      text.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
      // Falls back to ex.toString() when the exception has no message.
      text.setText(Objects.toString(ex.getMessage(), ex.toString()));
      setControl(text);
    }
  }

  public void subscribeTitle() {
    titleListener = (old, updated) -> {
      // Titles are updated only while WorkbenchUtils reports this tab as live.
      if (WorkbenchUtils.isLive(SSHConsoleTab.this)) {
        updateTitle(updated);
      }
    };

    model.addListener(titleListener);
  }

  private void updateTitle(String title) {
    setText(title);
  }

  @Override
  public ItemModel getTabKind() {
    // The model itself serves as the tab kind.
    return model;
  }

  public TabItemSSHConsoleModel getConsoleModel() {
    return model;
  }

  public SSHConsole getConsole() {
    return console;
  }

  @Override
  public void setHighlighted(boolean highlighted) {
  }

  @Override
  public void dispose() {
    // The tab item goes first, then the listener and console, and last the model, which closes its
    // terminal control if it is disposable.
    super.disposeTabItem();
    model.removeListener(titleListener);
    if (console != null) {
      console.dispose();
    }
    model.disposeModel();
  }

  private static final String errorMessage = "";
}
